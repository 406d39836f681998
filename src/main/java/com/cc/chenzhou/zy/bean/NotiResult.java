package com.cc.chenzhou.zy.bean;

/**
 * A notice's detail (data of /project/v1/tzgg/tzggxx/queryById).
 */
public class NotiResult {
    private NotiResultResult result;

    public NotiResultResult getResult() {
        return result;
    }
}
