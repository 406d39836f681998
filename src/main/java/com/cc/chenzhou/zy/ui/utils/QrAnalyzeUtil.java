/*
 * Sends scanned QR text, URL-encoded, to the server's qrScan endpoint and decodes the link it
 * returns. The link goes to the caller's callback on the activity's UI thread. If the server
 * reports success and returns data, the callback gets true and the decoded link. On failure it
 * gets false and the link from the reply's last map. A blank link is replaced by "error" in both
 * cases. The callback is stored on the instance, so a later analyzeQrCode on the same instance
 * takes over replies to earlier ones.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.app.Activity;

import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class QrAnalyzeUtil {

    /**
     * Read only when the server replies, not when the request is sent.
     */
    private AnalyzeResultCallBack mAnalyzeResultCallBack;

    private Activity mContext;
    /**
     * Not used to cache instances: getInstance returns a new instance bound to the activity
     * passed.
     */
    private static QrAnalyzeUtil mQrAnalyzeUtil;

    public QrAnalyzeUtil(Activity activity) {
        mContext = activity;
    }

    /**
     * Creates a fresh helper bound to the given activity on every call.
     */
    public static QrAnalyzeUtil getInstance(Activity activity) {
        return new QrAnalyzeUtil(activity);
    }

    public void analyzeQrCode(String qrCode, AnalyzeResultCallBack bean) {
        // The callback must be stored before the request is sent, because the reply handler reads
        // this field.
        mAnalyzeResultCallBack = bean;
        qrScan(qrCode);
    }

    private void qrScan(String qrCode) {
        Map<String, Object> paras = new HashMap<>();
        // Stays empty if encoding fails, and the empty string is then sent. UTF-8 is always
        // available on the Java platform.
        String encodeStr = "";
        try {
            encodeStr = URLEncoder.encode(qrCode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        paras.put("link", encodeStr);
        ServerEngine.serverCallRest("POST", "/app/v1/common/qrScan",
                paras, null, new ServerCallback() {
                    @Override
                    public boolean serverCallback(String s, Map<String, Object> returnMap, boolean b, int i, String s1, Map<String, Object> map) {
                        // A success with a null returnMap falls to the failure branch below. A
                        // success whose "data" is absent calls back nothing at all.
                        if (b && null != returnMap) {
                            Map<String, Object> data = (Map<String, Object>) returnMap.get("data");
                            String newAnalyze = "";
                            if (null != data) {
                                try {
                                    // Reverses the encoding done before sending, so "a%2Fb"
                                    // becomes "a/b".
                                    newAnalyze = URLDecoder.decode(StrUtils.o2s(data.get("link")), "utf-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                if (null != mAnalyzeResultCallBack) {
                                    // newAnalyze is assigned more than once, so it is copied into
                                    // a local the anonymous Runnable can capture.
                                    String finalNewAnalyze = newAnalyze;
                                    // The result is posted to the activity's UI thread so the
                                    // callback can update views directly.
                                    mContext.runOnUiThread(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    mAnalyzeResultCallBack.callBack(true, StrUtils.isBlank(finalNewAnalyze) ? "error" : finalNewAnalyze);
                                                }
                                            }
                                    );
                                }
                            }
                        } else {
                            // Failure reads the link from the callback's last map, which must be
                            // non-null here.
                            String richScan = StrUtils.o2s(map.get("link"));
                            if (null != mAnalyzeResultCallBack) {
                                String finalRichScan = richScan;
                                mContext.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                mAnalyzeResultCallBack.callBack(false, StrUtils.isBlank(finalRichScan) ? "error" : finalRichScan);
                                            }
                                        }
                                );
                            }
                        }
                        return false;
                    }
                }
        );
    }


    /**
     * isEampCode is true only when the server accepted the code. qrCode is the resolved link or
     * "error".
     */
    public interface AnalyzeResultCallBack {
        void callBack(boolean isEampCode, String qrCode);
    }

}
