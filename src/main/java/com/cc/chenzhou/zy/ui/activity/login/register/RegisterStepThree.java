/*
 * Password step: collects a password and its confirmation and requires both to be non-blank and
 * equal before opening RegisterStepFour. Back closes the screen.
 */
package com.cc.chenzhou.zy.ui.activity.login.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.IntentUtil;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;

public class RegisterStepThree extends BaseActivity {
    private EditText et_pwd, et_confirm_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_three);
        initViews();
    }

    private void initViews() {
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        et_confirm_pwd = (EditText) findViewById(R.id.et_pwd_confirm);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toNext();
            }
        });
    }

    /**
     * The checks run in order and return at the first failure, so at most one toast appears: empty
     * password first, then empty confirmation, then mismatch.
     */
    private void toNext() {
        String pwd = et_pwd.getText().toString().trim();
        // Both values are trimmed before comparing, so "abc " and "abc" count as the same
        // password.
        String confirm_pwd = et_confirm_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)){
            ToastManager.getInstance(this).showToast("请输入密码");
            return;
        }
        if (TextUtils.isEmpty(confirm_pwd)){
            ToastManager.getInstance(this).showToast("请输入确认密码");
            return;
        }
        if (!confirm_pwd.equals(pwd)){
            ToastManager.getInstance(this).showToast("两次输入密码不一致");
            return;
        }
        // Step four is started without extras, so nothing entered on this screen is carried
        // forward.
        IntentUtil.startActivity(this, RegisterStepFour.class);
    }
}
