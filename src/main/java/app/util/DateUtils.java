/*
 * Shared date helpers that format epoch times and millisecond durations, compare a date with
 * today, and check expiry against the current clock.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");

    static {
        // Duration formatting needs GMT, because in a local zone new Date(duration) would be
        // shifted by the zone offset. For example, 3,725,000 ms prints "01:02:05".
        TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT0:00"));
    }

    public static boolean isSameDay(Date date) {
        Date now = new Date();
        return date.getDate() == now.getDate() &&
                date.getMonth() == now.getMonth() &&
                date.getYear() == now.getYear();
    }

    public static String formatTime(int duration) {
        Date date = new Date(duration);
        return TIME_FORMAT.format(date);
    }

    public static String formatMinutes(int ms) {
        // Integer division floors the result, so 150,000 ms gives 2.
        int m = ms / (1000 * 60);
        return m + "分钟";
    }

    public static String formatDateTime(long time) {
        Date date = new Date(time);
        return DATE_TIME_FORMAT.format(date);
    }

    public static int currentSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static boolean isExpired(long lastTime, long duration) {
        long now = System.currentTimeMillis();
        // A lastTime of zero or less counts as never set and is never expired.
        return lastTime > 0L && lastTime + duration < now;
    }
}
