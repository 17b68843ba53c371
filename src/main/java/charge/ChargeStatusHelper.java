/*
 * Builds its own sheet from BatteryCardRenderer.newSheet and hides the icon. It then fills the
 * title, value, description and details for mode 13, 14, or any other value, which is treated as
 * screen-off. The details button dismisses this sheet before running the listener, so the full
 * session card opens by itself. Refresh calls do nothing once the sheet has been closed.
 */
package charge;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.device.FontProvider;
import app.device.SystemUtils;
import card.BatteryCardRenderer;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The monitor's session view for one part of the session: all of it (mode 13), the screen-on part
 * (14) or the screen-off part (15, with the time spent in deep idle), with its time, the level it
 * gained or used and the rate. Its details button hands over to the full session card through the
 * detail listener.
 */
public class ChargeStatusHelper {
    private final Activity activity;
    private final Dialog dialog;
    private final TextView title, value, description, details;
    /**
     * Optional; when it is null, the details button only closes the sheet.
     */
    private Runnable detailListener;

    public ChargeStatusHelper(Activity activity, FontProvider fonts) {
        this.activity = activity;
        dialog = BatteryCardRenderer.newSheet(activity);
        dialog.findViewById(R.id.card_icon).setVisibility(View.GONE);
        title = dialog.findViewById(R.id.card_title);
        value = dialog.findViewById(R.id.card_value);
        description = dialog.findViewById(R.id.card_description);
        details = dialog.findViewById(R.id.card_details);
        fonts.applyBoldFont(title);
        fonts.applyBoldFont(value);
        fonts.applyRegularFont(description);
        fonts.applyRegularFont(details);
        dialog.findViewById(R.id.card_close).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.card_more).setOnClickListener(v -> {
            dialog.dismiss();
            if (detailListener != null) detailListener.run();
        });
    }

    public void setOnDetailListener(Runnable listener) {
        detailListener = listener;
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * A first show opens the view; later calls only refresh it while it shows.
     */
    public void show(boolean firstShow, int mode, int plugged, String elapsed, String screenOnText, String screenOffText,
                     int chargedLevel, double levelRate, int levelUsedScreenOff, double levelRateScreenOff,
                     int levelUsedScreenOn, double levelRateScreenOn, long screenOffTime, long idleTime) {
        // A call that is not a first show returns early while the sheet is closed; a first show
        // always proceeds.
        if (!firstShow && !isShowing()) return;
        // Any mode other than 13 or 14 takes the screen-off branch.
        if (mode == 13) {
            title.setText(plugged > 0 ? R.string.monitor_session_charging : R.string.monitor_session_unplugged);
            value.setText(elapsed);
            description.setText(R.string.monitor_part_whole);
            // All three parts use the same details format: the level change and its rate.
            details.setText(activity.getString(R.string.monitor_part_details, chargedLevel, levelRate));
        } else if (mode == 14) {
            title.setText(R.string.monitor_screen_on);
            value.setText(screenOnText);
            description.setText(R.string.monitor_part_screen_on);
            details.setText(activity.getString(R.string.monitor_part_details, levelUsedScreenOn, levelRateScreenOn));
        } else {
            title.setText(R.string.monitor_screen_off);
            value.setText(screenOffText);
            description.setText(R.string.monitor_part_screen_off);
            // The screen-off part adds a second line with the deep-idle time formatted as a
            // duration.
            details.setText(activity.getString(R.string.monitor_part_details, levelUsedScreenOff, levelRateScreenOff)
                    + "\n" + activity.getString(R.string.monitor_part_idle, SystemUtils.formatDuration(idleTime)));
        }
        if (!isShowing()) dialog.show();
    }
}
