/*
 * Builds the seven days of the Monday-to-Sunday week that holds a given date, each as a Day
 * wrapping its own Calendar copy.
 */
package com.cc.chenzhou.zy.ui.utils;

import com.cc.chenzhou.zy.ui.entity.Day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarUtils {
    public static List<Day> getWeekDay(Calendar calendar, Calendar items) {
        List<Day> mDayList = new ArrayList<>();
        int mWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is 1 in Calendar, so it becomes 8 to place it at the end of the week rather than
        // the start.
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {//周日
            mWeek = 8;
        }
        for (int i = 1; i <= 7; i++) {
            // The offset is index minus mWeek plus 2. For a Wednesday (4) it runs -2 to 4, Monday
            // to Sunday. For a Sunday (8) it runs -6 to 0.
            mDayList.add(new Day(getCalendar(calendar, (mDayList.size() - mWeek + 2))));
        }
        return mDayList;
    }

    public static Calendar getCalendar(Calendar items, int dayNum) {
        Calendar c = Calendar.getInstance();
        // The date is copied into a fresh Calendar, so the caller's Calendar is not moved by add.
        c.setTime(items.getTime());
        c.add(Calendar.DAY_OF_MONTH, dayNum);
        return c;
    }
}
