/*
 * Reads and changes system toggles and settings: screen brightness and its auto mode, ringer mode,
 * screen timeout, auto-sync, Bluetooth, mobile data, GPS, haptic feedback and Wi-Fi. The getters
 * return 0, -1 or false when the context is null, and most also turn a failed lookup into that
 * value. Most setters catch and log errors, so a failed change passes silently. The
 * auto-brightness, auto-sync, Bluetooth and Wi-Fi setters also return early when
 * SystemUtils.canWriteSettings reports false, while the other setters write without that check.
 */
package app.device;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;

public class DeviceSettings {

    private final Context context;
    private final WifiManager wifiManager;
    private final BluetoothAdapter bluetoothAdapter;

    /**
     * A null context leaves wifiManager null. getDefaultAdapter returns null on devices without
     * Bluetooth, and isBluetoothEnabled checks for that.
     */
    public DeviceSettings(Context context) {
        this.context = context;
        this.wifiManager = context == null ? null : (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public int getScreenBrightnessPercent() {
        if (context == null) return 0;
        try {
            int brightnessValue = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
            // The setting is read as 0 to 255 and scaled to a rounded percent: 128 gives 12800 /
            // 255 = 50.2, plus 0.5, truncated to 50. getInt without a default throws when the
            // setting is absent, which lands in the catch and returns 0.
            return (int) ((brightnessValue * 100f) / 255f + 0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the platform ringer constant, which uses the same 0 silent, 1 vibrate, 2 normal
     * numbering that setRingerMode accepts.
     */
    public int getRingerMode() {
        // A null context gives 0, the same value as silent.
        if (context == null) return 0;

        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return am.getRingerMode();
    }

    public int getScreenTimeout() {
        if (context == null)
            return 0;
        // Returns -1 when the setting is absent and 0 when the context is null; otherwise it
        // returns the stored timeout in milliseconds.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
    }

    public boolean isAutoBrightnessEnabled() {
        if (context == null) return false;
        try {
            // With no default, an absent setting throws SettingNotFoundException, which is
            // reported as not automatic.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE) ==
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isAutoSyncEnabled() {
        try {
            if (context == null) return false;
            // Master sync is a global ContentResolver flag; the context is only checked and is
            // never used.
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception ignore) {
            return false;
        }
    }

    public boolean isBluetoothEnabled() {
        if (context == null || bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }


    public boolean isMobileDataEnabled() {
        if (context == null) return false;

        try {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getMobileDataEnabled is hidden, so it is reached via reflection
            Class<?> conMgrClass = Class.forName(conMgr.getClass().getName());
            // Any reflection failure, such as the method being absent on this build, is logged and
            // reported as false, so false covers both off and unknown.
            Method getMobileDataEnabledMethod = conMgrClass.getDeclaredMethod("getMobileDataEnabled");
            getMobileDataEnabledMethod.setAccessible(true);
            return (boolean) getMobileDataEnabledMethod.invoke(conMgr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isGpsEnabled() {
        try {
            if (context == null) return false;
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Only the GPS provider is checked; other location providers are not considered.
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isHapticFeedbackEnabled() {
        if (context == null) return false;
        try {
            // The default of 0 treats an absent setting as off; only a stored 1 counts as on.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWifiEnabled() {
        try {
            // A null wifiManager, which a null context produces, reads as off.
            return wifiManager != null && wifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public void setAutoBrightness(boolean enabled) {
        if (context == null) return;

        // Without write permission the call returns with no change and no signal to the caller.
        if (!SystemUtils.canWriteSettings(context)) return;

        try {
            if (enabled) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoSync(boolean enabled) {
        if (context == null)
            return;
        if (!SystemUtils.canWriteSettings(context))
            return;
        // Unlike the other setters, this call has no try block, so an exception from it reaches
        // the caller.
        ContentResolver.setMasterSyncAutomatically(enabled);
    }

    public void setBluetoothEnabled(boolean enabled) {
        if (context == null) return;
        if (!SystemUtils.canWriteSettings(context)) return;

        try {
            // A null bluetoothAdapter throws NullPointerException here, which the catch logs, so
            // the call becomes a no-op.
            if (enabled) bluetoothAdapter.enable();
            else bluetoothAdapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScreenBrightnessPercent(int percent) {
        if (context == null) return;
        try {
            // Manual mode is written first so that automatic brightness does not replace the fixed
            // value. The percent is not clamped: 50 maps to 127.5 + 0.5 = 128, 100 maps to 255 and
            // 150 maps to 383.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            int brightnessValue = (int) (percent * 255f / 100f + 0.5f);
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightnessValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openLocationSettings() {
        try {
            if (context == null) return;
            Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityLogged(context, gpsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        if (context == null) return;

        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRingerMode(int ringerMode) {
        if (context == null) return;

        // Only the three platform ringer constants do anything; any other value is ignored.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setScreenTimeout(int timeout) {
        try {
            if (context == null) return;
            // The value is stored as given, in milliseconds. No permission check is made, so a
            // rejected write ends in the catch.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setWifiEnabled(boolean enabled) {
        if (!SystemUtils.canWriteSettings(context))
            return;

        try {
            if (wifiManager != null)
                wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Logs the call and starts the activity unless the intent is null
    public static void startActivityLogged(Context context, Intent intent) {
        // The log line is written before the null check, so a null intent is still logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
