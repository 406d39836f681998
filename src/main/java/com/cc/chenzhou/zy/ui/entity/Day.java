/*
 * Holds one calendar day with morning and afternoon flags and that day's schedule entries as maps;
 * the list starts empty and setDaySchduleList replaces it outright.
 */
package com.cc.chenzhou.zy.ui.entity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class Day {
    /* **************************************
     *
     *      属性
     *
     * **************************************
     */
    public boolean afternoon;
    public boolean morning;
    public List<Map<String,Object>> daySchduleList= new ArrayList<>();
    public Calendar mCalendar;  //基准日期
    public Day(Calendar calendar) {
        mCalendar = calendar;
    }

    public List<Map<String, Object>> getDaySchduleList() {
        return daySchduleList;
    }

    public void setDaySchduleList(List<Map<String, Object>> daySchduleList) {
        this.daySchduleList = daySchduleList;
    }
}
