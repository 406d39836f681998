/*
 * Wraps a day's schedule as a list of entries, each with a startTime and a scheduleContent string.
 * Nothing here sorts or filters the entries.
 */
package com.cc.chenzhou.zy.bean;

import java.util.List;

/**
 * A day's schedule (the whole answer of /app/v1/schedules/day).
 */
public class ScheduleCardBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String startTime;
        private String scheduleContent;

        public String getStartTime() {
            return startTime;
        }

        public String getScheduleContent() {
            return scheduleContent;
        }
    }
}
