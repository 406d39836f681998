/*
 * Phone verification step of registration. The screen reads a phone number and an SMS code. Back
 * closes the screen, and skip opens the login screen with an empty string as its data. Get-code
 * checks the phone number and then sends a request. Next sends the same kind of request. Both
 * requests ignore the response.
 */
package com.cc.chenzhou.zy.ui.activity.login.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;
import com.cc.chenzhou.zy.ui.utils.IntentUtil;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * description: 登录手机验证页
 */
public class RegisterStepFour extends BaseActivity {

    private TextView tv_skip, tv_get_smsCode;
    private EditText et_phone, et_smsCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_four);
        // initViews finds views by id, so it must run after setContentView; called earlier, every
        // lookup would return null and the listener setup would throw.
        initViews();
    }

    private void initViews() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_smsCode = (EditText) findViewById(R.id.et_smsCode);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip goes straight to login without any check and passes an empty string as the
                // carried data.
                toLogin("");
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext();
            }
        });
        findViewById(R.id.tv_get_smsCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSmsCode();
            }
        });
    }

    /**
     * Opens the login activity through IntentUtil, passing data as its payload; the only caller
     * here passes an empty string.
     */
    private void toLogin(String data) {
        IntentUtil.startActivity(this, LoginActivityNew.class, data);
    }

    //获取手机验证码
    private void getSmsCode() {
        String phone = et_phone.getText().toString().trim();
        // Trimming comes first, so input of only spaces counts as empty and shows the first
        // prompt.
        if (TextUtils.isEmpty(phone)) {
            ToastManager.getInstance(this).showToast("请输入手机号码");
            return;
        }
        // Only the length is checked, and inner spaces count: "138 0000 0000" is 13 characters and
        // is rejected, while any 11 characters pass.
        if (phone.length() != 11) {
            ToastManager.getInstance(this).showToast("请输入11位的手机号码");
            return;
        }
        // Sends a request with empty method and path strings and an empty parameter map; the
        // callback ignores the reply and returns false.
        ServerEngine.serverCallRest("", "", new HashMap<>(), null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> contents, boolean success, int reqCode, String reqStr, Map<String, Object> eParams) {
                return false;
            }
        });
    }

    private void toNext() {
        // Neither input field is read here; the request and its ignored callback match
        // getSmsCode's.
        ServerEngine.serverCallRest("", "", new HashMap<>(), null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> contents, boolean success, int reqCode, String reqStr, Map<String, Object> eParams) {
                return false;
            }
        });
    }
}
