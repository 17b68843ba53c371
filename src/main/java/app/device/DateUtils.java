/*
 * Formats today and the two previous days as yyyy-MM-dd strings and gives the current time of day
 * as a fractional hour, all from the device clock in the default time zone.
 */
package app.device;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    public static String getTodayDate() {
        // A new SimpleDateFormat is created on each call, since that class is not safe to share
        // across threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return sdf.format(date);
    }

    public static String getYesterdayDate() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        // Calendar.add rolls over the month and year, so on March 1 this gives the last day of
        // February.
        cal.add(Calendar.DATE, -1);
        Date yesterday = cal.getTime();
        return dateFormat.format(yesterday);
    }

    public static String getDateTwoDaysAgo() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -2);
        Date twoDaysAgo = cal.getTime();
        return dateFormat.format(twoDaysAgo);
    }

    public static float getCurrentHourDecimal() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minutes = now.get(Calendar.MINUTE);
        // Dividing by 60.0f keeps the fraction: 14:45 gives 14 + 0.75 = 14.75, and results run
        // from 0.0 to 23.983.
        return hour + (minutes / 60.0f);
    }
}
