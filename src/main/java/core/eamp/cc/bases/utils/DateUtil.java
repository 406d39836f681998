package core.eamp.cc.bases.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Times from the server come as milliseconds, read from JSON as Double.
 */
public class DateUtil {

    public static long DoubleToLong(Double d) {
        return d == null ? 0L : d.longValue();
    }

    public static Date double2Date(Double d) {
        return new Date(DoubleToLong(d));
    }

    public static Date getServceiTime(long time) {
        return new Date(time);
    }

    public static String getFormatDateTime(Date date, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static String getCurrentDate() {
        return getFormatDateTime(new Date(), "yyyy-MM-dd");
    }

    public static String getCurrentDateTime() {
        return getFormatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * @return now as yyyyMMddHHmmss, for file names
     */
    public static String getCurrentDateTime1() {
        return getFormatDateTime(new Date(), "yyyyMMddHHmmss");
    }

    public static String getHHMMSSByTime(long time) {
        return getFormatDateTime(new Date(time), "HH:mm:ss");
    }

    /**
     * @param from a time as yyyy-MM-dd HH:mm:ss
     * @param to   a time as yyyy-MM-dd HH:mm:ss
     * @return the seconds from one to the other, 0 when either can't be read
     */
    public static long getDiff(String from, String to) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            return getDiffByDate(sf.parse(from), sf.parse(to));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * @return the seconds from one date to the other
     */
    public static long getDiffByDate(Date from, Date to) {
        return (to.getTime() - from.getTime()) / 1000;
    }

    /**
     * @return the time as a chat list shows it: the hour today, "昨天" and the hour yesterday, the
     * day and hour this year, else the whole date
     */
    public static String getMessageTimestamp(Context context, long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Date date = then.getTime();
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            return getFormatDateTime(date, "yyyy-MM-dd HH:mm");
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return getFormatDateTime(date, "HH:mm");
        }
        if (days == 1) {
            return "昨天 " + getFormatDateTime(date, "HH:mm");
        }
        return getFormatDateTime(date, "MM-dd HH:mm");
    }
}
