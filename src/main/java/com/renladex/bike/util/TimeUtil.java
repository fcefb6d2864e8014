/*
 * Formats points in time and durations for display: Joda DateTime values are printed with a
 * pattern, compact or ISO timestamp strings are reparsed and reformatted, and second counts or
 * start/end pairs become localized hour and minute strings. The string formatters return an empty
 * string when parsing or the pattern fails.
 */
package com.renladex.bike.util;

import android.content.Context;

import com.renladex.bike.R;
import com.renladex.bike.html.GoBikeHtml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

public class TimeUtil {
    public static final String FORMAT_PATTERN_1 = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_PATTERN_2 = "yyyy-MM-dd HH:mm";

    /**
     * An invalid pattern makes toString throw IllegalArgumentException, which is swallowed so the
     * caller gets "".
     */
    public static String getFormattedTime(DateTime dateTime, String pattern){
        String result= "";
        try {
            result =dateTime.toString(pattern);
        } catch (IllegalArgumentException e) {}
        return result;
    }

    public static String Convert(String inputDate, String format) {
        String result = "";
        try
        {
            // Input must be 14 digits: a four-digit year, then month, day, hour, minute and second
            // with two digits each; unparseable input is printed and yields "".
            String inputDateFormat = "yyyyMMddHHmmss";

            SimpleDateFormat inSdf = new SimpleDateFormat(inputDateFormat);
            Date parsedDate = inSdf.parse(inputDate);

            SimpleDateFormat outSdf = new SimpleDateFormat(format);
            String outDate = outSdf.format(parsedDate);
            result = outDate;
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return result;
    }

    public static String getFormattedTimeISO(String dateTime, String pattern){
        String result = "";
        try {
            DateTime dateTime1 = DateTime.parse(dateTime, new DateTimeFormatterBuilder()
                    .append(ISODateTimeFormat.dateTimeParser())
                    .toFormatter());
            result = getFormattedTime(dateTime1, pattern);
        } catch (IllegalArgumentException e) {
        }
        return result;
    }

    public static long getMillis(DateTime dateTime) {
        if (dateTime == null) return 0;
        return dateTime.getMillis();
    }

    /**
     * Whole minutes are compared, so 3599 gives 59 and false while 3600 gives true.
     */
    public static boolean moreThanHour(int sec) {
        return sec/60 >= 60;
    }

    public static String formatTime(Context context, int sec) {
        int min = sec/60;
        // Both branches truncate: 5399 seconds is 89 minutes, shown with the hour string and 1.
        return min >= 60 ? context.getString(R.string.per_hour, min/60) : context.getString(R.string.per_min, min);
    }
    /**
     * A ride's length as the finish screen shows it: whole minutes rounded up, then "45 min",
     * "2 h" or "1 h 11 min".
     */
    public static CharSequence formatDuration(Context context, DateTime start, DateTime end) {
        // Null times count as 0 ms, an end before start counts as 0, and partial minutes round up:
        // 4,230,000 ms is 70.5 minutes, so 71, giving hour 1 and min 11. A zero duration gives 0
        // and 0 and falls to the combined format.
        int m = (int) Math.ceil(Math.max(0, getMillis(end) - getMillis(start)) / 60000d);
        int hour = m / 60;
        int min = m % 60;
        if (hour == 0 && min > 0) {
            return GoBikeHtml.fromHtml(context, R.string.bike_finsih_bike_time_only_min, min);
        } else if (min == 0 && hour > 0) {
            return GoBikeHtml.fromHtml(context, R.string.bike_finsih_bike_time_only_hour, hour);
        }
        return GoBikeHtml.fromHtml(context, R.string.bike_finsih_bike_time, hour, min);
    }

    public static int getHour(int sec){
        return sec / 3600;// 小时
    }
    public static int getMin(int sec){
        // Total minutes, not the remainder after hours: 3725 gives 62 here, while getHour gives 1
        // and getSec gives 5.
        return sec / 60;// 分钟
    }
    public static int getSec(int sec){
        return sec % 3600 % 60;// 秒
    }
    public static int getDay(int sec){
        return getHour(sec) / 24;// 天
    }

}
