/*
 * Formats and parses dates with static helpers, each building its own SimpleDateFormat, so no
 * formatter state is shared between calls. The parse and format helpers catch failures, print the
 * stack trace and return a fallback ("" or 0) instead of throwing. getWeekAllDay builds on
 * getTimeInterval by expanding its two week endpoints, Sunday and Saturday, into every day between
 * them.
 */
package com.cc.chenzhou.zy.ui.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateUtil extends core.eamp.cc.bases.utils.DateUtil {


    /**
     * 按指定格式获取当前时间
     *
     * @param toFormat
     * @return
     */

    public static String getCurrentTimeByFormat(String toFormat) {
        // The pattern is checked when the formatter is built, which is outside the try, so a bad
        // pattern throws to the caller and only formatting errors give the empty result.
        SimpleDateFormat
                toSdf = new SimpleDateFormat(toFormat, Locale.getDefault());
        String tranString = "";
        try {
            tranString = toSdf.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tranString;
    }

    /**
     * 转换时间字符串
     *
     * @param time
     * @param fromFormat
     * @param toFormat
     * @return
     */
    public static String tranFormatDatetring(String time, String fromFormat,
                                             String toFormat) {
        SimpleDateFormat fromSdf = new SimpleDateFormat(fromFormat,
                Locale.getDefault());
        SimpleDateFormat toSdf = new SimpleDateFormat(toFormat,
                Locale.getDefault());

        String tranString = "";
        try {
            // A time that does not match fromFormat, or a null time, lands in the catch and yields
            // the empty string; for example "09:30" read with "HH:mm" and written with "HH" gives
            // "09".
            Date d = fromSdf.parse(time);
            tranString = toSdf.format(d);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tranString;
    }

    /**
     * 获取time的时间戳
     *
     * @param time
     * @param fromFormat
     * @return
     */
    public static long getLongTime(String time, String fromFormat) {
        SimpleDateFormat fromSdf = new SimpleDateFormat(fromFormat,
                Locale.getDefault());

        Long timeLong = Long.valueOf("0");
        try {
            Date d = fromSdf.parse(time);
            // Milliseconds since the epoch for the time read in the default time zone; a parse
            // failure leaves the 0 set above.
            timeLong = d.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeLong;
    }
    /*
     * 根据时间动态显示问候
     * return String
     */
    public static String getTime() {
        String time = "";
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH");
        String hourText = df.format(date);
        // HH yields 0 to 23, so hours 0 through 6 match no branch and return the empty string;
        // 7–12 give the morning greeting, 13 noon, 14–18 afternoon and 19–23 evening.
        int hour = Integer.parseInt(hourText);
        if (hour > 6 && hour <= 12) {
            time = "上午好";
        }
        if (hour > 12 && hour <= 13) {
            time = "中午好";
        }
        if (hour > 13 && hour <= 18) {
            time = "下午好";
        }
        if (hour > 18 && hour <= 24) {
            time = "晚上好";
        }
        return time;
    }



    /**
     * 获取一周起止日期
     *
     * @return List<Date>
     */
    public static  List<Date> getTimeInterval() {
        List<Date> days = new ArrayList<Date>();

        new SimpleDateFormat("dd");

        Calendar cal = Calendar.getInstance();
        Date date = new Date();

        cal.setTime(date);

        cal.setFirstDayOfWeek(Calendar.SUNDAY);//设置一个星期的第一天为星期天
        int day = cal.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天
        // With Sunday as first day, DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so adding 1
        // minus day steps back to this week's Sunday: on a Wednesday day is 4 and the date moves
        // back 3 days.
        cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-day);//根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
        days.add(cal.getTime());
        // Saturday is six days after Sunday; both dates keep the current time of day, which lets
        // getWeekAllDay stop exactly on the end date.
        cal.add(Calendar.DATE, 6);
        days.add(cal.getTime());


        return days;

    }

    /**
     * 获取一周所有日期
     *
     * @return
     */
    public static  List<Date> getWeekAllDay() {
        List<Date> dateList = getTimeInterval();
        List<Date> lDate = null;
        // Without two endpoints the method returns null rather than an empty list.
        if(null!= dateList && dateList.size()>=2) {
            Date dBegin = dateList.get(0);
            Date dEnd = dateList.get(1);
            new ArrayList<>();
            lDate = new ArrayList<>();
            lDate.add(dBegin);// 把开始时间加入集合
            Calendar cal = Calendar.getInstance();
            // 使用给定的 Date 设置此 Calendar 的时间 这里开始时间
            cal.setTime(dBegin);
            Calendar calEnd = Calendar.getInstance();
            calEnd.setTime(dEnd);
            // Start and end share the same time of day, so the loop stops once cal equals dEnd,
            // giving seven dates from Sunday to Saturday.
            while (dEnd.after(cal.getTime())) {
                // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
                cal.add(Calendar.DAY_OF_MONTH, 1);
                lDate.add(cal.getTime());
            }

        }return lDate;

    }


    /**格式化时间
     * @param format
     * @return
     */
    public static String  getToday(String format) {//可根据需要自行截取数据显示
        // No try here, so an invalid pattern throws; the default-locale constructor makes month or
        // weekday names follow the device setting.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = new Date();
        return sdf.format(date);
    }

}
