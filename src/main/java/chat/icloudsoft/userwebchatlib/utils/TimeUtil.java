/*
 * Converts between formatted time strings and epoch milliseconds, using the device's default
 * locale and time zone in both directions.
 */
package chat.icloudsoft.userwebchatlib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

    /**
     * 按pattern解析成毫秒，解析失败返回0
     */
    public static long stringToLong(String time, String pattern) {
        try {
            // A string that does not match the pattern yields 0, which is the same value as the
            // epoch itself.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
