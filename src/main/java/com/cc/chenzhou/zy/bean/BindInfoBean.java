/*
 * Holds one third-party binding, its unionid and authType, as read-only strings listed inside
 * BindInfo.
 */
package com.cc.chenzhou.zy.bean;

public class BindInfoBean {
    private String unionid;
    private String authType;

    public String getUnionid() {
        return unionid;
    }

    public String getAuthType() {
        return authType;
    }
}
