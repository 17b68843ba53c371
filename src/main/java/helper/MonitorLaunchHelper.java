/*
 * Shows the sheet for one history session, titled with the session's end time, with its levels as
 * the value and its duration as the description. It adds the extra action button, which closes the
 * card and opens the battery monitor.
 */
package helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import app.device.FontProvider;
import app.device.SystemUtils;
import model.BatteryHistoryItem;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import torsazo.fastcharging.fastcharge.quickcharge.batterymonitor.ActivityBatteryMonitor;

/**
 * The card of a tapped history session: its levels and duration, with a button to the full
 * battery monitor.
 */
public class MonitorLaunchHelper extends ChargeStatusHelper {

    public MonitorLaunchHelper(Activity activity, FontProvider fontProvider) {
        super(activity, fontProvider);
    }

    public void showItem(BatteryHistoryItem item) {
        // Unlike the parent's history detail, the end time is the title and the duration is the
        // description.
        showCard(R.drawable.bd_ic_battery, SystemUtils.formatDateTime(item.timeEnd),
                String.format(Locale.getDefault(), "%d%% → %d%%", item.levelStart, item.levelEnd), Color.WHITE,
                SystemUtils.formatDuration(item.chargingDuration));
        ((TextView) dialog.findViewById(R.id.card_more_text)).setText(R.string.battery_monitor_title);
        View action = dialog.findViewById(R.id.card_more);
        // Must follow showCard, which hides this button on every show.
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(view -> {
            // The card is closed before the monitor starts, so it is not left open behind it.
            dismiss();
            Intent intent = new Intent(activity, ActivityBatteryMonitor.class);
            // Passes false for EXTRA_IS_CAN_CALL_BACK_HOME when opening the monitor from here.
            intent.putExtra("EXTRA_IS_CAN_CALL_BACK_HOME", false);
            activity.startActivity(intent);
        });
    }
}
