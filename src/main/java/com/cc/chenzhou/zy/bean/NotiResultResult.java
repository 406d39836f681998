/*
 * Holds a notice detail's bt and nr strings, which are read-only.
 */
package com.cc.chenzhou.zy.bean;

public class NotiResultResult {
    private String bt;
    private String nr;

    public String getBt() {
        return bt;
    }

    public String getNr() {
        return nr;
    }
}
