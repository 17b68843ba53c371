/*
 * Static helpers with no state of their own. The ad and billing checks delegate to shared
 * singletons, and the rest are pure functions over lists of numbers and over times. The list
 * helpers take raw ArrayLists and cast each element to Number, so any other element type throws
 * ClassCastException. Empty lists give zeros rather than failing.
 */
package util;

import android.app.Activity;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ads.AdManager;
import torsazo.fastcharging.fastcharge.quickcharge.ads.billing.BillingDataSource;

/**
 * Battery sums and conversions of the BaseActivity screens, and their ad-free check.
 */
public class BatteryUtils {

    /**
     * Ad-free once the purchase that removes the ads is recorded.
     */
    public static boolean isAdFree(Context context) {
        return !BillingDataSource.BillingDataSourceConstants.isShowAds(context);
    }

    /**
     * While false, the app-open ad skips the next return to the app (the screen opened a system
     * settings page, or was opened from outside the app).
     */
    public static void setResumeAdEnabled(boolean enabled) {
        // The flag is stored inverted: enabling sets external-link-opened to false.
        core.AdController.getInstance().session.setExternalLinkOpened(!enabled);
    }

    /**
     * Some devices report the current with its sign inverted. The monitor's check learns that
     * from its own readings (a positive current while unplugged), so it runs on every device.
     */
    public static boolean needsOppositeCheck() {
        return true;
    }

    /**
     * Three low/high pairs of the values: over all of them, over their earlier half and over their
     * later half. An empty list gives zeros.
     */
    public static float[] computeStats(java.util.ArrayList values) {
        // With an odd count the later half gets the extra value: five values split 2 and 3.
        int half = values.size() / 2;
        float[] all = floatMinMax(values);
        // Copies of subList views, since floatMinMax takes an ArrayList; with one value the
        // earlier half is empty and reports zeros.
        float[] earlier = floatMinMax(new java.util.ArrayList(values.subList(0, half)));
        float[] later = floatMinMax(new java.util.ArrayList(values.subList(half, values.size())));
        return new float[]{all[0], all[1], earlier[0], earlier[1], later[0], later[1]};
    }

    /**
     * The number of values and their mean (0 for none).
     */
    public static float[] countAndMean(java.util.ArrayList values) {
        float sum = 0f;
        for (Object value : values) sum += ((Number) value).floatValue();
        // The count is returned as a float beside the mean: [2, 3] gives {2, 2.5}.
        return new float[]{values.size(), values.isEmpty() ? 0f : sum / values.size()};
    }

    public static float minOf(float a, float b, float c) {
        return Math.min(a, Math.min(b, c));
    }

    public static float maxOf(float a, float b, float c) {
        return Math.max(a, Math.max(b, c));
    }

    /**
     * Lowest and highest of the numbers, as whole numbers; {0, 0} for none.
     */
    public static long[] minMax(java.util.ArrayList values) {
        if (values.isEmpty()) return new long[]{0L, 0L};
        // Starting from the opposite extremes makes the first value replace both bounds.
        long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
        for (Object value : values) {
            // longValue drops fractions, so 2.9 counts as 2.
            long v = ((Number) value).longValue();
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new long[]{min, max};
    }

    /**
     * minMax over the last 30 numbers, the window the monitor's charts show.
     */
    public static long[] minMaxRecent(java.util.ArrayList values) {
        // With fewer than 30 values the window starts at 0 and takes them all.
        return minMax(new java.util.ArrayList(values.subList(Math.max(0, values.size() - 30), values.size())));
    }

    public static float[] floatMinMax(java.util.ArrayList values) {
        if (values.isEmpty()) return new float[]{0f, 0f};
        // The starting bound is -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive
        // float and would beat every negative value.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (Object value : values) {
            float v = ((Number) value).floatValue();
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        return new float[]{min, max};
    }

    /**
     * The scale for a current of this size in mA: the next multiple of 500 at or above it.
     */
    public static float axisLimit(long magnitude) {
        // A value already on a multiple stays: 1200 gives 1500, 1500 gives 1500 and 0 gives 0.
        return (float) (Math.ceil(magnitude / 500.0) * 500.0);
    }

    /**
     * Mean of the numbers, truncated; 0 for none.
     */
    public static long average(java.util.ArrayList values) {
        if (values.isEmpty()) return 0L;
        long sum = 0L;
        for (Object value : values) sum += ((Number) value).longValue();
        // Integer division truncates: 1 and 2 sum to 3, and 3 / 2 gives 1. A sum of extreme values
        // can overflow.
        return sum / values.size();
    }

    /**
     * The amount spread over the time, per hour: 10 over 30 minutes gives 20. No time gives 0.
     */
    public static double ratePerHour(long amount, long millis) {
        return millis <= 0L ? 0.0 : amount * 3600000.0 / millis;
    }

    /**
     * For example, 100 °F gives 37.8 °C.
     */
    public static float fahrenheitToCelsius(float fahrenheit) {
        return (fahrenheit - 32f) / 1.8f;
    }

    /**
     * Notes each screen opened, for the ad statistics.
     */
    public static void onScreenCreated(Activity activity) {
        // Logged under the activity class's simple name.
        AdManager.getInstance().logEvent(activity.getClass().getSimpleName());
    }

    public static String formatDay(long time) {
        // A new formatter on each call, in the device locale, so day and month names follow the
        // user's language.
        return new SimpleDateFormat("EEE, MMM dd", Locale.getDefault()).format(new Date(time));
    }

    public static String formatFullDate(long time) {
        // 24-hour time first, then the full weekday name and the four-digit year.
        return new SimpleDateFormat("HH:mm, EEEE, MMM dd yyyy", Locale.getDefault()).format(new Date(time));
    }
}
