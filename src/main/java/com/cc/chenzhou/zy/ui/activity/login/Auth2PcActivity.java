/*
 * Lets the user approve a login on another device, identified by a QR-code uuid taken from the
 * launching intent. onCreate copies stored cookie values into the WebView cookie store and then
 * sends a GET to oauth2/qrcode/{uuid}. The button sends a POST to the same path. Both requests use
 * the uuid field set in onCreate, so it has to run before either of them.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngineLogic;

import java.util.Map;

public class Auth2PcActivity extends BaseActivity {

    private String uuid;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_pc);
        setImageToolbar(R.id.app_authpc_appbar, R.drawable.appbar_head_bac, false);
        // If the extra is absent, uuid stays null and String.format builds the path
        // "oauth2/qrcode/null".
        uuid = getIntent().getStringExtra("uuid");
        Toolbar mToolbar = (Toolbar) findViewById(R.id.app_authpc_toolbar);
        mToolbar.setTitle("授权登录");
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are cleared before the two values below are written, so the
        // cookie-bearing requests carry these values instead of any left over from an earlier
        // session.
        cookieManager.removeSessionCookie();
        cookieManager.setCookie("http://api.campus.example/",DE.getGlobalVar("C2_COOKIE"));
        // The access token is sent as a cookie named C2AT, next to the cookie string stored under
        // C2_COOKIE.
        cookieManager.setCookie("http://api.campus.example/", "C2AT="+ DE.getGlobalVar("C2_ACCESS_TOKEN"));
        // Flushes the cookies just set before the first request goes out in getQrcodeInfo.
        CookieSyncManager.getInstance().sync();
        btn = (Button) findViewById(R.id.app_scan_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindQrcode();
            }
        });
        getQrcodeInfo();
    }

    private void bindQrcode() {
        ServerEngineLogic.serverCallWithCookie(
                NetLibConfig.C2_AUTH_URL, "POST",
                String.format("oauth2/qrcode/%s",uuid),
                null, null,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                        // The callback may run off the main thread, so every view change is posted
                        // with runOnUiThread.
                        if(b){
                            Auth2PcActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Disabling the button stops a second POST for a code that is
                                    // already approved.
                                    btn.setClickable(false);
                                    btn.setBackgroundResource(R.color.colorHintGrayEdit);
                                    btn.setText("已登录");
                                }
                            });
                        }else {
                            // Only status 400 is handled, and it closes the screen; any other
                            // failure leaves the button active for another try.
                            if(i==400){
                                Auth2PcActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.getInstance(Auth2PcActivity.this).showToast("二维码已失效,请重新扫描");
                                        finish();
                                    }
                                });

                            }
                        }

                        return false;
                    }
                }, false);
    }

    private void getQrcodeInfo() {
        ServerEngineLogic.serverCallWithCookie(
                NetLibConfig.C2_AUTH_URL, "GET",
                String.format("oauth2/qrcode/%s",uuid),
                null, null,
                new ServerCallback() {
                    @Override
                    public boolean serverCallback(String s, Map<String, Object> map, boolean b, int i, String s1, Map<String, Object> map1) {
                        // The GET response is ignored, so this call has no visible effect on the
                        // screen.
                        return false;
                    }
                }, false);
    }
}
