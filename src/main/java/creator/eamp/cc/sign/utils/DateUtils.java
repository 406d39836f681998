/*
 * Returns a year and month's first and last days as yyyyMMdd strings, using a Calendar that holds
 * only those date fields.
 */
package creator.eamp.cc.sign.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateUtils {

    /**
     * 某月的第一天和最后一天（yyyyMMdd），month 从 1 起
     */
    public static List<String> getFirstAndLastDayInMonth(int year, int month) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time of day and the other fields, so each formatted day
        // depends only on the fields set below.
        calendar.clear();
        // Calendar months count from 0, so month 4 becomes index 3; an out-of-range month rolls
        // into a neighbouring year.
        calendar.set(year, month - 1, 1);
        List<String> days = new ArrayList<>();
        days.add(format.format(calendar.getTime()));
        // getActualMaximum gives that month's real length, for example 30 for month 4, or 28 or 29
        // for month 2.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        days.add(format.format(calendar.getTime()));
        return days;
    }
}
