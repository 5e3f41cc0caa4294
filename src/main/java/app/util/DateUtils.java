/*
 * Converts between Date and fixed-pattern strings and computes minute differences. Five shared
 * SimpleDateFormat instances back the format and parse helpers, all with Locale.US so that digits
 * do not change with the device locale. parseWith turns any parse failure into null, and
 * reformatCompactDate relies on that null to fall back to its input.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期处理工具类
 */
public class DateUtils {
    public static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    public static SimpleDateFormat fullTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    private static String formatWith(SimpleDateFormat simpleDateFormat, Date date) {
        return simpleDateFormat.format(date);
    }

    /**
     * Signed difference a - b in whole minutes, truncated toward zero: 10:05:59 minus 10:00:00
     * gives 5, and the reverse gives -5.
     */
    public static int minutesBetween(Date a, Date b) {
        long diff = a.getTime() - b.getTime();
        return (int) (diff / 60000);
    }

    public static Date addMinutes(Date date, int minutes) {
        // minutes is widened to long by the 60000L factor before multiplying, so large minute
        // counts do not overflow int.
        return new Date(date.getTime() + minutes * 60000L);
    }

    /**
     * Day of the week of a compact date ("yyyyMMdd"): 0 is Sunday, 6 is Saturday.
     */
    public static int weekdayOf(String str) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseCompactDate(str));
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives
        // the 0 to 6 range.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Date parseCompactDate(String str) {
        return parseWith(compactDateFormat, str);
    }

    public static Date parseMinuteDate(String str) {
        return parseWith(minuteFormat, str);
    }

    /**
     * Same as minutesBetween but independent of order: the absolute gap is truncated, so 90
     * seconds in either direction gives 1.
     */
    public static int absMinutesBetween(Date a, Date b) {
        long diff = Math.abs(a.getTime() - b.getTime());
        return (int) (diff / 60000);
    }

    /**
     * Returns null on a parse failure.
     */
    private static Date parseWith(SimpleDateFormat simpleDateFormat, String str) {
        Date parsed;
        try {
            parsed = simpleDateFormat.parse(str);
        } catch (Exception e) {
            e.printStackTrace();
            parsed = null;
        }
        return parsed;
    }

    /**
     * Builds a new formatter on each call, so any pattern can be used without touching the shared
     * instances.
     */
    public static String formatWithPattern(Date date, String pattern) {
        return formatWith(new SimpleDateFormat(pattern, Locale.US), date);
    }

    public static String formatTime(Date date) {
        return formatWith(timeFormat, date);
    }

    public static String formatCompactDate(Date date) {
        return formatWith(compactDateFormat, date);
    }

    public static String formatMinute(Date date) {
        return formatWith(minuteFormat, date);
    }

    public static String formatFullTimestamp(Date date) {
        return formatWith(fullTimestampFormat, date);
    }

    public static String formatDate(Date date) {
        return formatWith(dateFormat, date);
    }

    /**
     * A string that is no yyyyMMdd date is returned as it is.
     */
    public static String reformatCompactDate(String str) {
        Date date = parseCompactDate(str);
        // A parsable yyyyMMdd input comes back in the yyyy-MM-dd pattern.
        return date != null ? formatDate(date) : str;
    }
}
