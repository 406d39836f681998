/*
 * Holds one entry of the notice list. All five fields are read-only strings, and nothing in the
 * class sets or converts them.
 */
package com.cc.chenzhou.zy.bean;

/**
 * A notice of the notice list.
 */
public class RecordsBean {
    private String bt;
    private String cjsj;
    private String qcdwmc;
    private String xxlj;
    private String tzggid;

    public String getBt() {
        return bt;
    }

    public String getCjsj() {
        return cjsj;
    }

    public String getQcdwmc() {
        return qcdwmc;
    }

    public String getXxlj() {
        return xxlj;
    }

    public String getTzggid() {
        return tzggid;
    }
}
