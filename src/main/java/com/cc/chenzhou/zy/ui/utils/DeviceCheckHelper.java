/*
 * Reports this device and app version to the server when the app is woken, but only while a user
 * is logged in.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.os.Build;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.Map;

public class DeviceCheckHelper {

    public void loginDeviceCheck(String isLogin) {
        if(DE.isLogin()){
            Map<String, Object> params = new HashMap<>();
            // The application's UUID serves as the terminal id, so the server can tell this
            // install apart from others.
            String imei = BaseApplication.getInstance().getUUID();
            params.put("terminalId", (Object) imei);
            //此处写死android 因为当前是Android端
            params.put("terminalType", (Object) "android");
            params.put("appversion", (Object) BaseApplication.getInstance().getAppVersion());
            params.put("brand", (Object) Build.BRAND);
            params.put("model", (Object) Build.MODEL);
            params.put("osRelease", (Object) Build.VERSION.RELEASE);
            // isLogin is passed through unchanged from the caller as a request field.
            params.put("isLogin", (Object) isLogin);
            // A POST sent with the fields in the body and no query map. The callback ignores the
            // reply, so nothing here depends on the result.
            ServerEngine.serverCallRest("POST", "/app/v1/logins/awakenapp", null, params, new ServerCallback() {
                public boolean serverCallback(String url, Map<String, Object> p, boolean result, int messageCode, String message, Map<String, Object> returnMap) {
                    return false;
                }
            });
        }
    }
}
