/*
 * Backs a bottom sheet card that explains one value: icon, title, value text and description.
 * showCard fills and shows it, and the show methods turn ids, counts or a history session into
 * that call. The update methods change only a card already showing, so live values can be pushed
 * without reopening it. Subclasses reuse the same sheet and views through the protected fields.
 */
package helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import app.device.FontProvider;
import app.device.SystemUtils;
import card.BatteryCardRenderer;
import model.BatteryHistoryItem;
import torsazo.fastcharging.fastcharge.quickcharge.R;

/**
 * The battery history screen's detail card: a sheet with an icon, a title, the value it explains
 * and a line about it. While it shows, the screen keeps its value current through the update
 * methods.
 */
public class ChargeStatusHelper {
    protected final Activity activity;
    protected final Dialog dialog;
    protected final ImageView icon;
    protected final TextView title;
    protected final TextView value;
    protected final TextView description;

    /**
     * The card views are looked up once; every show and update reuses them, so the sheet layout
     * must contain all these ids.
     */
    public ChargeStatusHelper(Activity activity, FontProvider fontProvider) {
        this.activity = activity;
        dialog = BatteryCardRenderer.newSheet(activity);
        icon = dialog.findViewById(R.id.card_icon);
        title = dialog.findViewById(R.id.card_title);
        value = dialog.findViewById(R.id.card_value);
        description = dialog.findViewById(R.id.card_description);
        fontProvider.applyBoldTypeface(title);
        fontProvider.applyBoldTypeface(value);
        fontProvider.applyCondensedTypeface(description);
        // The close button goes through dismiss, which ignores a card that is not showing.
        dialog.findViewById(R.id.card_close).setOnClickListener(view -> dismiss());
    }

    protected void showCard(int iconRes, String titleText, String valueText, int color, String descriptionText) {
        icon.setImageResource(iconRes);
        title.setText(titleText);
        value.setText(valueText);
        value.setTextColor(color);
        description.setText(descriptionText);
        // Always hidden here; a subclass that wants the extra action must make it visible after
        // this call.
        dialog.findViewById(R.id.card_more).setVisibility(View.GONE);
        dialog.show();
    }

    public void showDetail(int iconRes, int titleRes, String valueText, int color, int descriptionRes) {
        showCard(iconRes, activity.getString(titleRes), valueText, color, activity.getString(descriptionRes));
    }

    public void showCountDetail(int normal, int healthy, int over) {
        // The format string receives healthy, normal and over, in that order, regardless of the
        // parameter order.
        showCard(R.drawable.shape_status_healthy, activity.getString(R.string.sessions),
                String.format(Locale.getDefault(), activity.getString(R.string.session_counts), healthy, normal, over),
                Color.WHITE, activity.getString(R.string.session_counts_description));
    }

    /**
     * One field of a history session, by the mode of the column tapped: 12 when it ended, 13 its
     * status, 14 its charging mode, 15 its levels, 16 how long it lasted.
     */
    public void showHistoryDetail(int mode, BatteryHistoryItem item) {
        // Indexed by chargingStatus: 0 healthy, 1 normal, 2 overcharge.
        String[] statuses = {activity.getString(R.string.healthy), activity.getString(R.string.normal), activity.getString(R.string.overcharge)};
        switch (mode) {
            case 12:
                showCard(R.drawable.dot_battery_history, activity.getString(R.string.charging_history), SystemUtils.formatDateTime(item.timeEnd), Color.WHITE, activity.getString(R.string.history_time_description));
                break;
            case 13:
                // The status is clamped to 0..2, so 5 shows overcharge and -1 shows healthy
                // instead of throwing.
                showCard(R.drawable.shape_status_healthy, activity.getString(R.string.status), statuses[Math.min(Math.max(item.chargingStatus, 0), 2)], Color.WHITE, activity.getString(R.string.session_counts_description));
                break;
            case 14:
                showCard(R.drawable.ic_plug_ac, activity.getString(R.string.charging_mode), item.chargingMode, Color.WHITE, activity.getString(R.string.history_mode_description));
                break;
            case 15:
                // Levels show as start and end percents, for example 20% → 85%.
                showCard(R.drawable.bd_ic_battery, activity.getString(R.string.level), String.format(Locale.getDefault(), "%d%% → %d%%", item.levelStart, item.levelEnd), Color.WHITE, activity.getString(R.string.history_levels_description));
                break;
            default:
                // Every mode not listed above, not just 16, shows the duration.
                showCard(R.drawable.ic_charging, activity.getString(R.string.duration), SystemUtils.formatDuration(item.chargingDuration), Color.WHITE, activity.getString(R.string.history_duration_description));
                break;
        }
    }

    public void updateText(String text) {
        // Ignored while the card is closed, so a live feed can call this every tick.
        if (isShowing()) value.setText(text);
    }

    public void updateTextWithColor(String text, int color) {
        if (isShowing()) {
            value.setText(text);
            value.setTextColor(color);
        }
    }

    public void updateIconAndValue(int iconRes, String text) {
        if (isShowing()) {
            icon.setImageResource(iconRes);
            value.setText(text);
        }
    }

    public void updateStatus(int iconRes, String text, int color, int descriptionRes) {
        if (isShowing()) {
            icon.setImageResource(iconRes);
            // updateTextWithColor checks isShowing again; it holds, since nothing here closes the
            // dialog.
            updateTextWithColor(text, color);
            // Takes a string resource id, unlike the other updates, which take text.
            description.setText(descriptionRes);
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Closes the card; false when none was showing.
     */
    public boolean dismiss() {
        // Lets a back handler know whether it consumed the press.
        if (!isShowing()) {
            return false;
        }
        dialog.dismiss();
        return true;
    }
}
