/*
 * Stateless timing calculation: the PreferenceStore given to the constructor is not kept, so
 * estimate depends only on its arguments and on SystemUtils.getMillisPerPercent.
 */
package util;

import android.os.BatteryManager;

import app.device.SystemUtils;
import torsazo.fastcharging.fastcharge.quickcharge.data.PreferenceStore;

/**
 * Time left in milliseconds: to a full charge while plugged in, else until the battery is empty.
 * It works as the charging results panel does: the system's estimate while charging when it has
 * one, otherwise a time per percent (SystemUtils.getMillisPerPercent) times the percents left.
 */
public class ChargeTimeEstimator {

    public ChargeTimeEstimator(PreferenceStore preferences) {
    }

    public long estimate(int level, double capacity, long chargeTimeRemaining, int plugged, int status) {
        boolean full = status == BatteryManager.BATTERY_STATUS_FULL;
        // A negative chargeTimeRemaining is treated as no system estimate, so it falls through to
        // the per-percent path.
        if (plugged > 0 && chargeTimeRemaining >= 0) {
            return chargeTimeRemaining;
        }
        long perPercent = SystemUtils.getMillisPerPercent(plugged, capacity, full);
        // Plugged counts up to 101, so level 57 gives 44 steps and even 100 percent not yet full
        // gives one; full gives 0; unplugged counts the level itself, so 57 gives 57 steps.
        return perPercent * (plugged > 0 ? (full ? 0 : 101 - level) : level);
    }
}
