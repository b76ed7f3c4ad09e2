/*
 * Formats elapsed milliseconds as minutes and seconds and timestamps as pattern text, keeping one
 * SimpleDateFormat per thread because that class is not thread-safe.
 */
package app.base;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    public static final ThreadLocal<SimpleDateFormat> formatCache = new ThreadLocal();

    public static long lastTimestamp = 0;

    /**
     * Example: 75500 ms is 75 seconds, printed as 01:15; values from 2 to 999 round up to 00:01,
     * and minutes are not capped, so 3600000 gives 60:00.
     */
    public static String formatDuration(long since) {
        if (since <= 1) {
            return "00:00";
        } else if (since < 1000) {
            return "00:01";
        } else {
            long seconds = since / 1000;
            long minutes = seconds / 60;
            long remainder = seconds % 60;
            StringBuilder sbr = new StringBuilder();
            if (minutes < 10) {
                sbr.append("0");
            }
            sbr.append(minutes).append(":");
            if (remainder < 10) {
                sbr.append("0");
            }
            sbr.append(remainder);
            return sbr.toString();
        }
    }

    public static String formatDate(long time, String dateFormat) {
        if (dateFormat == null) {
            dateFormat = "yyyy-MM-dd HH:mm:ss";
        }
        // Each thread reuses its formatter, re-patterning it only when the pattern differs; the
        // locale stays the one read at first creation.
        SimpleDateFormat formatter = formatCache.get();
        if (formatter == null) {
            formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
            formatCache.set(formatter);
        } else if (!(StringUtils.equalsSafe(formatter.toPattern(), dateFormat))) {
            formatter.applyPattern(dateFormat);
        }
        return formatter.format(new Date(time));
    }
}
