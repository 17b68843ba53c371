/*
 * Drives a panel of device-setting tiles: Wi-Fi, cellular, Bluetooth, auto sync, ringer mode,
 * brightness, screen timeout and GPS. Every tile uses one click listener, which changes the
 * setting through DeviceSettings and updates the tile's look. refreshControls redraws every tile
 * from the current device state and is the only place the cellular and GPS tiles get their look. A
 * tile shown as on uses the enable background and full alpha; a tile shown as off uses the disable
 * background and 0.7 alpha. Changes need write-settings permission, and the ringer tile also needs
 * notification-policy access; without them a permission dialog is shown instead.
 */
package app.charging2;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import torsazo.fastcharging.fastcharge.quickcharge.R;

import com.safedk.android.utils.Logger;

import app.device.AppDialogs;
import app.device.DeviceSettings;
import app.device.SystemUtils;
import app.device.FontProvider;

public class SettingsPanel {

    private final Activity activity;
    /**
     * Reads and writes the device settings shown on the tiles; it is created once per panel from
     * the activity.
     */
    private final DeviceSettings batteryPrefs;

    private FrameLayout wifiFrame;
    private FrameLayout cellularFrame;
    private FrameLayout bluetoothFrame;
    private FrameLayout autoSyncFrame;
    private FrameLayout modeFrame;
    private FrameLayout timeoutFrame;
    private FrameLayout gpsFrame;

    private ImageView wifiIcon;
    private ImageView cellularIcon;
    private ImageView bluetoothIcon;
    private ImageView autoSyncIcon;
    private ImageView modeIcon;
    private ImageView brightnessIcon;
    private ImageView timeoutWarningIcon;
    private ImageView gpsIcon;

    private TextView timeoutLabel;

    /**
     * Handles every tile and prints and drops any exception, so a refused system change leaves the
     * panel as it was.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The permission check runs before the switch, so even the cellular and GPS tiles,
                // which only open system screens, need write-settings permission.
                if (!SystemUtils.canWriteSettings(activity)) {
                    new AppDialogs(activity).showPermissionDialog(true, null, false);
                    return;
                }
                switch (v.getId()) {
                    case R.id.cellular_container:
                        // Opens the system data-roaming settings screen and toggles nothing; the
                        // tile's look changes only on the next refreshControls.
                        Intent i = new Intent();
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setAction(Settings.ACTION_DATA_ROAMING_SETTINGS);
                        startActivitySafely(activity, i);
                        break;

                    case R.id.gps_container:
                        // Starting the location settings is left to DeviceSettings; the GPS tile's
                        // look is updated only by refreshControls.
                        batteryPrefs.openLocationSettings();
                        break;

                    case R.id.wifi_container:
                        // The look is chosen from the state before the toggle, so the tile already
                        // shows the new state. If Wi-Fi is on, the tile turns grey and then Wi-Fi
                        // is turned off.
                        if (batteryPrefs.isWifiEnabled()) {
                            wifiFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                            wifiIcon.setAlpha(0.7f);
                        } else {
                            wifiFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                            wifiIcon.setAlpha(1f);
                        }
                        batteryPrefs.setWifiEnabled(!batteryPrefs.isWifiEnabled());
                        break;

                    case R.id.mode_container:
                        // Changing the ringer mode also needs notification-policy access; without
                        // it, a dialog with different arguments is shown.
                        if (!SystemUtils.hasNotificationPolicyAccess(activity)) {
                            new AppDialogs(activity).showPermissionDialog(false, null, true);
                            return;
                        }

                        // Cycles silent -> vibrate -> normal -> silent; the icon shows the new mode
                        switch (batteryPrefs.getRingerMode()) {
                            case AudioManager.RINGER_MODE_SILENT:
                                modeIcon.setImageResource(R.drawable.ic_normal);
                                modeIcon.setAlpha(1f);
                                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                                batteryPrefs.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                break;

                            case AudioManager.RINGER_MODE_VIBRATE:
                                modeIcon.setImageResource(R.drawable.ic_vibrate);
                                modeIcon.setAlpha(1f);
                                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                                batteryPrefs.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                break;

                            case AudioManager.RINGER_MODE_NORMAL:
                                modeIcon.setImageResource(R.drawable.ic_silent_disable);
                                modeIcon.setAlpha(0.7f);
                                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                                batteryPrefs.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                break;
                        }
                        break;

                    case R.id.brightness_container:
                        // Each click moves one step: auto → 80%, then above 70 → 50%, above 40 →
                        // 25%, and 40 or below → back to auto. For example, 60% is above 40 but
                        // not above 70, so it becomes 25%.
                        if (batteryPrefs.isAutoBrightnessEnabled()) {
                            batteryPrefs.setScreenBrightnessPercent(80);
                            brightnessIcon.setImageResource(R.drawable.ic_auto_brightness);
                        } else {
                            if (batteryPrefs.getScreenBrightnessPercent() > 70) {
                                batteryPrefs.setScreenBrightnessPercent(50);
                                brightnessIcon.setImageResource(R.drawable.ic_med);
                            } else if (batteryPrefs.getScreenBrightnessPercent() > 40) {
                                batteryPrefs.setScreenBrightnessPercent(25);
                                brightnessIcon.setImageResource(R.drawable.ic_low);
                            } else {
                                batteryPrefs.setAutoBrightness(true);
                                brightnessIcon.setImageResource(R.drawable.ic_auto);
                            }
                        }
                        break;

                    case R.id.bt_container:
                        // Same before-toggle pattern as Wi-Fi: the tile shows the opposite of the
                        // current Bluetooth state, and then the state is flipped.
                        if (batteryPrefs.isBluetoothEnabled()) {
                            bluetoothFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                            bluetoothIcon.setAlpha(0.7f);
                        } else {
                            bluetoothFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                            bluetoothIcon.setAlpha(1f);
                        }
                        batteryPrefs.setBluetoothEnabled(!batteryPrefs.isBluetoothEnabled());
                        break;

                    // Auto sync follows the same pattern: the look is set from the state before
                    // the toggle, then the setting is flipped.
                    case R.id.auto_sync_container:
                        if (batteryPrefs.isAutoSyncEnabled()) {
                            autoSyncFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                            autoSyncIcon.setAlpha(0.7f);
                        } else {
                            autoSyncFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                            autoSyncIcon.setAlpha(1f);
                        }
                        batteryPrefs.setAutoSync(!batteryPrefs.isAutoSyncEnabled());
                        break;

                    case R.id.timeout_container:
                        // Any click puts the tile in its normal look, which clears the warning
                        // state that refreshControls shows for timeouts under one second.
                        timeoutFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                        timeoutWarningIcon.setVisibility(View.GONE);
                        timeoutLabel.setVisibility(View.VISIBLE);
                        int timeout = batteryPrefs.getScreenTimeout();
                        String timeoutText = "15s";
                        // The timeout steps 15s → 30s → 1m → 2m → 5m → 10m → 30m and then wraps to
                        // 15s; the label shows the value just written.
                        switch (timeout) {
                            case 15000:
                                batteryPrefs.setScreenTimeout(30000);
                                timeoutText = "30s";
                                break;

                            case 30000:
                                batteryPrefs.setScreenTimeout(60000);
                                timeoutText = "1m";
                                break;


                            case 60000:
                                batteryPrefs.setScreenTimeout(120000);
                                timeoutText = "2m";
                                break;

                            case 120000:
                                batteryPrefs.setScreenTimeout(300000);
                                timeoutText = "5m";
                                break;

                            case 300000:
                                timeoutText = "10m";
                                batteryPrefs.setScreenTimeout(600000);
                                break;

                            case 600000:
                                batteryPrefs.setScreenTimeout(1800000);
                                timeoutText = "30m";
                                break;

                            case 1800000:
                                batteryPrefs.setScreenTimeout(15000);
                                timeoutText = "15s";
                                break;

                            // Any value outside the cycle, such as 45000 ms, resets to 15 seconds,
                            // so the next click moves on to 30s.
                            default:
                                batteryPrefs.setScreenTimeout(15000);
                                timeoutText = "15s";
                                break;
                        }
                        timeoutLabel.setText(timeoutText);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Writes a fixed debug line, then starts the intent from the activity; a null intent is
        // ignored.
        public static void startActivitySafely(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null)
                return;
            activity.startActivity(intent);
        }
    };

    /**
     * The views are bound during construction, so the layout holding all the tile ids must already
     * be set on the activity.
     */
    public SettingsPanel(Activity activity) {
        this.activity = activity;
        batteryPrefs = new DeviceSettings(activity);
        bindViews();
    }

    /**
     * timeoutWarningIcon is bound to tv_unit.
     */
    private void bindViews() {
        // Each lookup is cast to a fixed view type, so a layout with a different type under the
        // same id throws here.
        wifiFrame = (FrameLayout) activity.findViewById(R.id.wifi_container);
        cellularFrame = (FrameLayout) activity.findViewById(R.id.cellular_container);
        bluetoothFrame = (FrameLayout) activity.findViewById(R.id.bt_container);
        autoSyncFrame = (FrameLayout) activity.findViewById(R.id.auto_sync_container);
        modeFrame = (FrameLayout) activity.findViewById(R.id.mode_container);
        // brightnessFrame is kept only for its listener; the brightness tile's state is shown
        // through brightnessIcon.
        FrameLayout brightnessFrame = (FrameLayout) activity.findViewById(R.id.brightness_container);
        timeoutFrame = (FrameLayout) activity.findViewById(R.id.timeout_container);
        gpsFrame = (FrameLayout) activity.findViewById(R.id.gps_container);

        wifiIcon = (ImageView) activity.findViewById(R.id.wifi_toggle);
        cellularIcon = (ImageView) activity.findViewById(R.id.cellular_toggle);
        bluetoothIcon = (ImageView) activity.findViewById(R.id.bt_toggle);
        autoSyncIcon = (ImageView) activity.findViewById(R.id.auto_sync_toggle);
        modeIcon = (ImageView) activity.findViewById(R.id.mode_icon);
        brightnessIcon = (ImageView) activity.findViewById(R.id.brightness_icon);
        timeoutWarningIcon = (ImageView) activity.findViewById(R.id.tv_unit);
        gpsIcon = (ImageView) activity.findViewById(R.id.gps_toggle);


        timeoutLabel = (TextView) activity.findViewById(R.id.timeout_label);

        // All eight tiles share the one listener, which tells them apart by view id.
        wifiFrame.setOnClickListener(clickListener);
        cellularFrame.setOnClickListener(clickListener);
        bluetoothFrame.setOnClickListener(clickListener);
        autoSyncFrame.setOnClickListener(clickListener);
        modeFrame.setOnClickListener(clickListener);
        brightnessFrame.setOnClickListener(clickListener);
        timeoutFrame.setOnClickListener(clickListener);
        gpsFrame.setOnClickListener(clickListener);
    }

    /**
     * Sets the tile captions again from string resources.
     */
    public void updateLabels() {
        ((TextView) activity.findViewById(R.id.battery_charging_smart)).setText(R.string.smart_charging);
        ((TextView) activity.findViewById(R.id.battery_charging_roaming)).setText(R.string.cellular);
        ((TextView) activity.findViewById(R.id.battery_charging_auto_sync)).setText(R.string.auto_sync);
        ((TextView) activity.findViewById(R.id.battery_charging_mode)).setText(R.string.mode);
        ((TextView) activity.findViewById(R.id.battery_charging_auto_lock)).setText(R.string.auto_lock);
        ((TextView) activity.findViewById(R.id.battery_charging_bluetooth)).setText(R.string.bluetooth);
        ((TextView) activity.findViewById(R.id.battery_charging_wifi)).setText(R.string.wifi);
    }

    /**
     * Redraws every tile from the current device state, without changing any setting. Clicks
     * update tiles on their own, so this is needed for the cellular and GPS tiles and for changes
     * made outside the panel.
     */
    public void refreshControls() {
        if (batteryPrefs.isWifiEnabled()) {
            wifiFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
            wifiIcon.setAlpha(1f);
        } else {
            wifiFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
            wifiIcon.setAlpha(0.7f);
        }

        // Asks for a layout pass after the background change; the other tiles do the same after
        // their update.
        wifiFrame.requestLayout();

        // Mobile data state is read only here, because the cellular click just opens the system
        // screen.
        if (batteryPrefs.isMobileDataEnabled()) {
            cellularFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
            cellularIcon.setAlpha(1f);
        } else {
            cellularFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
            cellularIcon.setAlpha(0.7f);
        }

        cellularFrame.requestLayout();

        if (batteryPrefs.isBluetoothEnabled()) {
            bluetoothFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
            bluetoothIcon.setAlpha(1f);
        } else {
            bluetoothFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
            bluetoothIcon.setAlpha(0.7f);
        }

        bluetoothFrame.requestLayout();

        if (batteryPrefs.isAutoSyncEnabled()) {
            autoSyncFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
            autoSyncIcon.setAlpha(1f);
        } else {
            autoSyncFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
            autoSyncIcon.setAlpha(0.7f);
        }

        autoSyncFrame.requestLayout();

        // The tile starts in its normal look with the label showing; only the under-one-second
        // case below switches to the warning look.
        timeoutFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
        timeoutWarningIcon.setVisibility(View.GONE);
        timeoutLabel.setVisibility(View.VISIBLE);

        String timeoutText = "";
        int timeout = batteryPrefs.getScreenTimeout();
        // Known timeouts get fixed labels; other values are formatted in the default branch.
        switch (timeout) {
            case 15000:
                timeoutText = "15s";
                break;

            case 30000:
                timeoutText = "30s";
                break;


            case 60000:
                timeoutText = "1m";
                break;

            case 120000:
                timeoutText = "2m";
                break;

            case 300000:
                timeoutText = "5m";
                break;

            case 600000:
                timeoutText = "10m";
                break;

            case 1800000:
                timeoutText = "30m";
                break;

            default:
                if (timeout >= 60000) {
                    // Integer division drops the remainder, so 90000 ms shows as "1m" and 45000 ms
                    // falls through to show "45s".
                    timeoutText = timeout / 60000 + "m";
                } else if (timeout >= 1000) {
                    timeoutText = timeout / 1000 + "s";
                } else {
                    // Below one second, the tile shows the warning icon and hides the label; the
                    // label text stays empty.
                    timeoutFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                    timeoutWarningIcon.setVisibility(View.VISIBLE);
                    timeoutLabel.setVisibility(View.GONE);
                }
                break;
        }
        timeoutLabel.setText(timeoutText);

        // Uses the same icon and look for each ringer mode as the click handler sets when it
        // switches to that mode, so a refresh matches the last click.
        switch (batteryPrefs.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                modeIcon.setImageResource(R.drawable.ic_silent_disable);
                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
                modeIcon.setAlpha(0.7f);
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                modeIcon.setImageResource(R.drawable.ic_normal);
                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                modeIcon.setAlpha(1f);
                break;

            case AudioManager.RINGER_MODE_NORMAL:
                modeIcon.setImageResource(R.drawable.ic_vibrate);
                modeFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
                modeIcon.setAlpha(1f);
                break;
        }
        modeFrame.requestLayout();

        // Uses the same 70 and 40 thresholds as the click cycle, so 80% shows the icon the click
        // set when it chose 80%.
        if (batteryPrefs.isAutoBrightnessEnabled()) {
            brightnessIcon.setImageResource(R.drawable.ic_auto);
        } else {
            if (batteryPrefs.getScreenBrightnessPercent() > 70) {
                brightnessIcon.setImageResource(R.drawable.ic_auto_brightness);
            } else if (batteryPrefs.getScreenBrightnessPercent() > 40) {
                brightnessIcon.setImageResource(R.drawable.ic_med);
            } else {
                brightnessIcon.setImageResource(R.drawable.ic_low);
            }
        }

        // GPS is the only tile whose look changes here and nowhere in the click handler.
        if (batteryPrefs.isGpsEnabled()) {
            gpsIcon.setAlpha(1f);
            gpsFrame.setBackgroundResource(R.drawable.bg_settings_item_enable);
        } else {
            gpsIcon.setAlpha(0.7f);
            gpsFrame.setBackgroundResource(R.drawable.bg_settings_item_disable);
        }

        gpsFrame.requestLayout();
    }

    /**
     * Gives the captions and the smart-charging unit the condensed typeface, and the timeout label
     * the bold typeface.
     */
    public void styleLabels(FontProvider fontProvider) {
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_smart));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_roaming));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_auto_sync));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_mode));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_auto_lock));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_bluetooth));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_wifi));
        fontProvider.applyCondensedTypeface((TextView) activity.findViewById(R.id.battery_charging_smart_unit));
        fontProvider.applyBoldTypeface((TextView) activity.findViewById(R.id.timeout_label));
    }
}
