/*
 * Maps the day's course answer into a week header (topInfo) and a course list. Each course carries
 * its name, start time and building as strings. Every field has only a getter, so nothing in these
 * classes sets or converts the values.
 */
package com.cc.chenzhou.zy.bean;

import java.util.List;

/**
 * Today's courses (data of /eamp/v1/course/day).
 */
public class CourseCardBean {
    private TopInfoBean topInfo;
    private List<CoursesBean> courses;

    public TopInfoBean getTopInfo() {
        return topInfo;
    }

    public List<CoursesBean> getCourses() {
        return courses;
    }

    /**
     * week and maxWeek are kept as strings, so any comparison or arithmetic on them is left to the
     * caller.
     */
    public static class TopInfoBean {
        private String week;
        private String maxWeek;

        public String getWeek() {
            return week;
        }

        public String getMaxWeek() {
            return maxWeek;
        }
    }

    public static class CoursesBean {
        private String courseName;
        private String startTime;
        private String teachingBuildingName;

        public String getCourseName() {
            return courseName;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getTeachingBuildingName() {
            return teachingBuildingName;
        }
    }
}
