package com.cc.chenzhou.zy.bean;

/**
 * A web page's request to sign in for a task.
 */
public class TaskBean {
    private String taskId;
    private String callback;
    private String taskDayId;

    public String getTaskId() {
        return taskId;
    }

    public String getCallback() {
        return callback;
    }

    public String getTaskDayId() {
        return taskDayId;
    }
}
