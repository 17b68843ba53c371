/*
 * Reads the current battery state without keeping a receiver: registering a null receiver for the
 * sticky ACTION_BATTERY_CHANGED returns its last intent.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryUtils {

    /**
     * Reads the sticky battery broadcast: charging or full counts as charging.
     */
    public static boolean isCharging(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // With no sticky intent the status is -1, which matches neither state, so the result is
        // false.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }
}
