/*
 * Holds app-wide values that other code reads and writes: tuning and state numbers, colors parsed
 * once when the class loads, drawable ids, and small integer codes for power sources, charge
 * states, history days and charge modes. The fields are plain non-final statics, so every reader
 * sees whatever value was stored last.
 */
package app.device;

import android.graphics.Color;

import torsazo.fastcharging.fastcharge.quickcharge.R;

public class AppConstants{
    /**
     * CHARGE_MODE starts at 0, the same value as MODE_FAST.
     */
    public static int   CHARGE_MODE      = 0              ;
    public static int   USER_BATTERY_MIN = 0              ;
    public static int   USER_BATTERY_MAX = 0              ;
    public static int   USER_LOOP_SIZE   = 0              ;
    public static float USER_MULTIPLIER  = 0.0f           ;
    public static float USER_OFFSET      = 0.0f           ;
    public static double AIGM_OFFSET     = 0.0d           ;
    public static int   CHARGE_TEMP      = 0              ;
    /**
     * The product is computed in int as 12 * 60 * 1000 = 720000 and then widened to long, which is
     * twelve minutes.
     */
    public static long  WAVE_DURATION_MS = 12 * 60 * 1000;

    /**
     * Color.parseColor runs when the class is first loaded. COLOR_FAST, COLOR_BATTERY and
     * COLOR_PAUSE parse the same strings as COLOR_GREEN, COLOR_ORANGE and COLOR_RED.
     */
    public static int COLOR_FAST   = Color.parseColor("#37c880");
    public static int COLOR_WATER  = Color.parseColor("#0099ff");
    public static int COLOR_BATTERY= Color.parseColor("#ff9900");
    public static int COLOR_PAUSE  = Color.parseColor("#E95E57");
    public static int ACTION_PAUSE = R.drawable.ic_round_pause_24;

    public static int POWER_NONE    = 0;
    public static int POWER_THERMAL = 1;
    public static int POWER_SLOW    = 2;
    public static int POWER_FAST    = 3;

    /**
     * The latest battery broadcast; the temperature is in °C.
     */
    public static int   BATTERY_LEVEL       = 0;
    public static int   BATTERY_PLUGGED     = 0;
    public static int   BATTERY_STATUS      = 0;
    public static int   BATTERY_HEALTH      = 0;
    public static float BATTERY_TEMPERATURE = 0.0f;
    public static float BATTERY_VOLTAGE     = 0.0f;
    /** Milliseconds per battery percent, for the time-left estimates. */
    public static long  MS_PER_PERCENT      = 0;
    public static int   RATE_RATIO          = 0;

    /** Tags of BATTERY_HISTORY_TABLE rows. */
    public static int CHARGE_STATE_UNKNOWN = 0;
    public static int CHARGE_STATE_IDLE = 1;
    public static int CHARGE_STATE_CHARGING = 2;
    public static int CHARGE_STATE_FULL = 3;

    /** Day keys of BATTERY_HISTORY_TABLE rows: today, yesterday, two days ago. */
    public static int DAY_TODAY        = 0;
    /**
     * Each day key equals the number of days DateUtils subtracts: 0 in getTodayDate, 1 in
     * getYesterdayDate and 2 in getDateTwoDaysAgo.
     */
    public static int DAY_YESTERDAY    = 1;
    public static int DAY_TWO_DAYS_AGO = 2;

    public static int COLOR_GREEN  = Color.parseColor("#37c880");
    public static int COLOR_ORANGE = Color.parseColor("#ff9900");
    public static int COLOR_RED    = Color.parseColor("#E95E57");
    /** The fill under the battery level charts. */
    public static int CHART_FILL_DRAWABLE = R.drawable.bg_chart_fill;

    public static int MODE_FAST     = 0;
    public static int MODE_OPT      = 1;
    public static int MODE_SYNC     = 2;
}
