/*
 * Static helpers for an Android app: checks on special permissions and access (overlay, write
 * settings, notification policy, usage stats), text formatting of timestamps and durations, and a
 * few device queries (battery capacity by reflection, screen width, network, running services,
 * installed packages). The class holds no state, so its methods can be called in any order. The
 * only method that calls another is checkWriteSettings, which opens the settings screen only after
 * canWriteSettings says no. getMillisPerPercent turns a plug type and a capacity, such as the one
 * getBatteryCapacity reads, into a fixed time per battery percent.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import model.BatteryHistoryEntry;

public class SystemUtils {


    public static boolean hasOverlayPermission(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true; // on api below 23, overlay permission is provided on install
        } else {
            return Settings.canDrawOverlays(context);
        }
    }

    public static String formatDateTime(long timeMillis)
    {
        // Each formatting method builds its own SimpleDateFormat, so calls from different threads
        // share no formatter state; output uses the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss | EEEE, yyyy MMM dd");
        return format.format(new Date(timeMillis));
    }

    public static String formatDayTime(long timeMillis)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE, HH:mm:ss");
        return format.format(new Date(timeMillis));
    }

    public static String formatTime(long timeMillis)
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(timeMillis));
    }

    public static String formatHoursMinutes(long millis) {
        // Minutes are the remainder after whole hours: 5400000 ms is 1 hour and 90 minutes, so 90
        // - 60 gives "1h 30m"; seconds are dropped.
        return String.format(Locale.getDefault(), "%dh %dm",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
        );
    }

    @SuppressLint("PrivateApi")
    public static double getBatteryCapacity(Context context) {
        // If construction fails, powerProfile stays null, the invoke below throws, and the catch
        // leaves the result at 0.
        Object powerProfile = null;
        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        try {
            powerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A result of 0 means the capacity could not be read, so callers get 0 rather than an
        // exception.
        double batteryCapacity = 0;
        try {
            batteryCapacity = (double) Class
                    .forName(POWER_PROFILE_CLASS)
                    .getMethod("getAveragePower", String.class)
                    .invoke(powerProfile, "battery.capacity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return batteryCapacity;
    }

    public static String joinInts(int[] arr) {
        // Digits are concatenated with no separator, so {1, 23, 4} gives "1234" and an empty array
        // gives "".
        String str = "";
        for (int k : arr) {
            str += k;
        }
        return str;
    }

    /**
     * Sorts entries in ascending order of their time field using Float.compare, which orders NaN
     * after every other value.
     */
    public static class FloatFieldComparator implements Comparator<BatteryHistoryEntry> {
        public int compare(BatteryHistoryEntry a, BatteryHistoryEntry b) {
            return Float.compare(a.time, b.time);
        }
    }

    public static int getScreenWidth(Context context) {
        // The context must be an Activity, or the cast on the next line throws ClassCastException.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        return displayMetrics.widthPixels;
    }

    public static boolean isPackageInstalled(String packageName, Activity context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags of 0 ask for no extra data; a missing package surfaces only as
            // NameNotFoundException, which becomes false.
            pm.getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean canShowOverlay(Context context) {
        // Below API 23 the permission is granted at install, so this returns true without asking
        // the system.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // The result is true whenever the system reports an active network at all.
        return activeNetworkInfo != null;
    }

    public static boolean hasNotificationPolicyAccess(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Below API 23, or with no NotificationManager, the method falls through to true; any
            // exception while asking counts as no access.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null) {
                return notificationManager.isNotificationPolicyAccessGranted();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isSameDay(long dateL, long thresholdL, long endpoint) {

        // All three instants must fall on the same calendar date in the default time zone; 23:59
        // and 00:01 on the next day give false.
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateFormat.format(new Date(dateL));
        String threshold = dateFormat.format(new Date(thresholdL));
        String end = dateFormat.format(new Date(endpoint));

        return date.equals(threshold) && threshold.equals(end);
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Class names are compared as strings, and the list holds only the services the system
        // lets this caller see.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (service.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean canWriteSettings(Context context) {
        boolean result = true;
        // Below API 23 the result stays true without asking the system.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = Settings.System.canWrite(context);
        }
        return result;
    }

    /**
     * Whether the app may write system settings; when it may not, the system screen that grants
     * it is opened.
     */
    public static boolean checkWriteSettings(Context context) {
        if (canWriteSettings(context)) {
            return true;
        }
        // The package URI opens the write-settings screen for this app itself, and NEW_TASK lets a
        // non-Activity context start it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    public static boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, so MODE_DEFAULT and MODE_IGNORED both give false.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * Opens the link in the app that handles it; false when none could.
     */
    public static boolean openUrl(String url, Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NEW_TASK is needed when the context is not an Activity; if no app handles the link,
            // startActivity throws and false is returned.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String formatDuration(long totalMilliseconds) {
        // 3725000 ms gives 5 s and 2 min as remainders and 1 h, which formats as "1h 02m 05s";
        // hours are not wrapped at 24.
        long seconds = (totalMilliseconds / 1000) % 60;
        long minutes = (totalMilliseconds / (1000 * 60)) % 60;
        long hours = totalMilliseconds / (1000 * 60 * 60);

        return  String.format(Locale.getDefault(), "%dh %02dm %02ds", hours, minutes, seconds);
    }

    public static void tintStatusBar(Window window, int color) {
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    // Picks the milliseconds per percent, stepped by plug type and battery capacity (mAh).
    public static int getMillisPerPercent(int plugged, double capacity, boolean isFull) {
        // A full battery overrides the plug type, so it always uses this highest band whatever
        // the plug type is. Capacity bands step by 200 up to 3900, and anything above falls through
        // to the last value: plug type 1 at 3400 returns 90000.
        if (plugged == 0 || isFull) {
            // Each band includes its upper bound, so exactly 3100 mAh still gets 660000.
            if (capacity <= 3100) {
                return 660000;
            } else if (capacity <= 3300) {
                return 720000;
            } else if (capacity <= 3500) {
                return 780000;
            } else if (capacity <= 3700) {
                return 840000;
            } else if (capacity <= 3900) {
                return 900000;
            }
            return 960000;
        }

        // AC uses the smallest values of the plug types below, from 80000 up to 105000 in steps of
        // 5000.
        if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
            if (capacity <= 3100) {
                return 80000;
            } else if (capacity <= 3300) {
                return 85000;
            } else if (capacity <= 3500) {
                return 90000;
            } else if (capacity <= 3700) {
                return 95000;
            } else if (capacity <= 3900) {
                return 100000;
            }
            return 105000;
        }

        // USB steps the same way from 160000: 3600 mAh falls in the 3500 to 3700 band and returns
        // 175000.
        if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
            if (capacity <= 3100) {
                return 160000;
            } else if (capacity <= 3300) {
                return 165000;
            } else if (capacity <= 3500) {
                return 170000;
            } else if (capacity <= 3700) {
                return 175000;
            } else if (capacity <= 3900) {
                return 180000;
            }
            return 185000;

        }
        // Wireless sits between AC and USB; any capacity above 3900, such as 4000, returns 145000.
        if (plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            if (capacity <= 3100) {
                return 120000;
            } else if (capacity <= 3300) {
                return 125000;
            } else if (capacity <= 3500) {
                return 130000;
            } else if (capacity <= 3700) {
                return 135000;
            } else if (capacity <= 3900) {
                return 140000;
            }
            return 145000;

        }
        // Any plug type other than 0, 1, 2 or 4 while not full gets this flat 600000, whatever
        // the capacity.
        return 600 * 1000;
    }

    public static double celsiusToFahrenheit(float temp) {
        // The math is done in float and then widened to double: 25 gives 77.0.
        return temp * 1.8F + 32.0F;
    }
}
