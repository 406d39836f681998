package com.cc.chenzhou.zy.bean;

/**
 * The unread count of one app.
 */
public class UnReadNotice {
    private String code;
    private int unReadNum;

    public String getCode() {
        return code;
    }

    public int getUnReadNum() {
        return unReadNum;
    }
}
