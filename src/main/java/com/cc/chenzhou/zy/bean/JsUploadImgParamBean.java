package com.cc.chenzhou.zy.bean;

/**
 * A web page's request to upload pictures.
 */
public class JsUploadImgParamBean {
    private int imgCount;
    private String callback;

    public int getImgCount() {
        return imgCount;
    }

    public String getCallback() {
        return callback;
    }
}
