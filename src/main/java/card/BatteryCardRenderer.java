/*
 * Drives one reusable bottom-sheet dialog whose views are looked up once in the constructor. show
 * opens a card for a numeric mode and clears the details. The monitor then calls the update
 * methods to change the value, title, icon or details, and updateCharts picks which history to
 * render from the stored mode. showStatusDetail handles the session card (mode 12) on its own,
 * using the time of its previous call to tell the monitor's one-second refresh apart from a fresh
 * request. The only state besides the views is that mode and that timestamp.
 */
package card;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import app.device.FontProvider;
import app.device.SystemUtils;
import torsazo.fastcharging.fastcharge.quickcharge.R;
import util.BatteryUtils;

/**
 * The battery monitor's detail card: a bottom sheet with an icon, a title, the live value in its
 * colour and a description, and for some cards the stored history or the session figures. The
 * monitor opens it with the mode of the card and keeps it up to date while it shows.
 */
public class BatteryCardRenderer {
    private final Activity activity;
    private final Dialog dialog;
    private final ImageView icon;
    private final TextView title, value, description, details;
    /**
     * Stays -1 until the first show, so updateCharts matches no branch and renders nothing before
     * then.
     */
    private int mode = -1;
    /**
     * Uptime in milliseconds of the previous showStatusDetail call; starting at 0 makes the first
     * call look like a fresh request unless uptime is still under 1.5 s.
     */
    private long lastStatusCall;

    public BatteryCardRenderer(Activity activity, FontProvider fonts) {
        this.activity = activity;
        dialog = newSheet(activity);
        icon = dialog.findViewById(R.id.card_icon);
        title = dialog.findViewById(R.id.card_title);
        value = dialog.findViewById(R.id.card_value);
        description = dialog.findViewById(R.id.card_description);
        details = dialog.findViewById(R.id.card_details);
        fonts.applyBoldFont(title);
        fonts.applyBoldFont(value);
        fonts.applyRegularFont(description);
        fonts.applyRegularFont(details);
        // This card hides the more button and never uses it.
        dialog.findViewById(R.id.card_more).setVisibility(View.GONE);
        dialog.findViewById(R.id.card_close).setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * The card sheet (dialog_monitor_card) along the bottom of the screen, for the monitor's and
     * the battery history's cards.
     */
    public static Dialog newSheet(Activity activity) {
        Dialog sheet = new Dialog(activity);
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet.setContentView(R.layout.dialog_monitor_card);
        // The transparent window background lets the layout's own shape show; the sheet spans the
        // full width, wraps its height and sits at the bottom.
        sheet.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sheet.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sheet.getWindow().setGravity(Gravity.BOTTOM);
        return sheet;
    }

    /**
     * Opens the card of the mode; iconRes 0 shows no icon.
     */
    public void show(int mode, int iconRes, int titleRes, String value, int colorRes, int descriptionRes) {
        this.mode = mode;
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) icon.setImageResource(iconRes);
        title.setText(titleRes);
        updateValue(value, colorRes);
        description.setText(descriptionRes);
        // Details are cleared and hidden on every show, so text from an earlier card never carries
        // over; setDetails shows them again.
        details.setText("");
        details.setVisibility(View.GONE);
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void updateValue(String text, int colorRes) {
        value.setText(text);
        // colorRes is a colour resource id resolved against the activity, not a colour value.
        value.setTextColor(ContextCompat.getColor(activity, colorRes));
    }

    public void updateText(String text) {
        value.setText(text);
    }

    public void updateTitle(int titleRes) {
        title.setText(titleRes);
    }

    public void updateIconAndValue(int iconRes, String text) {
        icon.setImageResource(iconRes);
        value.setText(text);
    }

    /**
     * The charge-current card lists the range and number of the readings taken so far.
     */
    public void updateSamples(ArrayList samples) {
        // minMax gives the low at index 0 and the high at index 1; for example, readings 900, 1200
        // and 1050 give a range of 900 to 1200 over 3 samples.
        long[] range = BatteryUtils.minMax(samples);
        setDetails(activity.getString(R.string.monitor_samples, range[0], range[1], samples.size()));
    }

    /**
     * The temperature, voltage and current cards (and the power card, with the current) add what
     * the stored history holds: its range, the ranges of its earlier and later half, and its
     * mean over its number of readings.
     */
    public void updateCharts(float[] temperatureStats, float[] voltageStats, float[] currentStats, float[] temperatureCountMean,
                             float[] voltageCountMean, float[] currentCountMean, boolean useCelsius) {
        // The stored mode picks the history: 6 temperature, 7 voltage, 8 and 10 current. Any other
        // mode leaves the details as they were.
        if (mode == 6) {
            // Cloned so the Fahrenheit conversion does not change the caller's arrays. For
            // example, 30.0 °C becomes 86.0 °F; in countAndMean only the mean at index 1 is
            // converted, not the count.
            float[] stats = temperatureStats.clone();
            float[] countAndMean = temperatureCountMean.clone();
            if (!useCelsius) {
                for (int i = 0; i < stats.length; i++) stats[i] = (float) SystemUtils.celsiusToFahrenheit(stats[i]);
                countAndMean[1] = (float) SystemUtils.celsiusToFahrenheit(countAndMean[1]);
            }
            setDetails(history(stats, countAndMean, useCelsius ? "%.1f °C" : "%.1f °F"));
        } else if (mode == 7) {
            setDetails(history(voltageStats, voltageCountMean, "%.2f V"));
        } else if (mode == 8 || mode == 10) {
            setDetails(history(currentStats, currentCountMean, "%.0f mA"));
        }
    }

    private String history(float[] stats, float[] countAndMean, String format) {
        // countAndMean holds the reading count at index 0 and the mean at index 1; a zero count
        // shows the no-history text instead of empty ranges.
        if (countAndMean[0] == 0) return activity.getString(R.string.monitor_history_none);
        // The six stats values are formatted in array order, followed by the mean; the count is
        // truncated to an int.
        return activity.getString(R.string.monitor_history, formatNumber(format, stats[0]), formatNumber(format, stats[1]), formatNumber(format, stats[2]),
                formatNumber(format, stats[3]), formatNumber(format, stats[4]), formatNumber(format, stats[5]), formatNumber(format, countAndMean[1]), (int) countAndMean[0]);
    }

    private static String formatNumber(String format, float number) {
        // Uses the default locale, so the decimal separator follows the device; for example, "%.2f
        // V" with 4.2 gives "4.20 V" or "4,20 V".
        return String.format(Locale.getDefault(), format, number);
    }

    /**
     * The session card. The monitor refreshes it every second with firstShow false while it is the
     * chosen card, so a call outside that refresh (none in the last 1.5 s) or a first show opens
     * it, and a card the user closed stays closed while the refresh runs on.
     */
    public void showStatusDetail(boolean firstShow, int plugged, String elapsed, String screenOnText, String screenOffText,
                                 int chargedLevel, long chargedCapacity, double levelRate, double capacityRate,
                                 int levelUsedScreenOff, long capacityUsedScreenOff, double levelRateScreenOff,
                                 double capacityRateScreenOff, int levelUsedScreenOn, long capacityUsedScreenOn,
                                 double levelRateScreenOn, double capacityRateScreenOn, long screenOffTime, long idleTime,
                                 int idleLevel, long idleCapacity) {
        long now = SystemClock.uptimeMillis();
        // For example, calls at 10000 and 11000 ms are 1000 ms apart, so the second counts as a
        // refresh; a call 5 s after the previous one does not.
        boolean refreshing = now - lastStatusCall <= 1500;
        lastStatusCall = now;
        boolean open = isShowing() && mode == 12;
        // A refresh for a session card that is not open, because the user closed it or another
        // card is showing, is dropped; a first show or a fresh request continues.
        if (!firstShow && !open && refreshing) return;
        mode = 12;
        icon.setVisibility(View.GONE);
        title.setText(plugged > 0 ? R.string.monitor_session_charging : R.string.monitor_session_unplugged);
        value.setText(elapsed);
        value.setTextColor(ContextCompat.getColor(activity, R.color.monitor_value));
        description.setText(R.string.monitor_session_description);
        setDetails(activity.getString(R.string.monitor_session_details,
                chargedLevel, chargedCapacity, levelRate, capacityRate,
                screenOnText, levelUsedScreenOn, capacityUsedScreenOn, levelRateScreenOn, capacityRateScreenOn,
                screenOffText, levelUsedScreenOff, capacityUsedScreenOff, levelRateScreenOff, capacityRateScreenOff,
                SystemUtils.formatDuration(idleTime), idleLevel, idleCapacity));
        // The sheet is shown only when not already open, so a refresh updates the text in place.
        if (!open) dialog.show();
    }

    private void setDetails(String text) {
        details.setText(text);
        details.setVisibility(View.VISIBLE);
    }
}
