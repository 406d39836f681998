/*
 * Collects an account name and password and returns them to the calling activity as a result,
 * without submitting them itself. The caller must start it for a result and read the "account" and
 * "pwd" extras when the result is RESULT_OK. Tapping the back area closes it without calling
 * setResult, so the caller gets the default canceled result.
 */
package com.cc.chenzhou.zy.ui.activity.login.thirdparty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.ToastManager;

public class ThirdPartyBindAccountActivity extends BaseActivity {
    private LinearLayout mLayoutBack;

    private EditText mAccountET;
    private EditText mPwdET;
    private Button mBindBtn;

    private String openId;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        initViews();
    }

    /**
     * Must run after setContentView, because findViewById looks these ids up in that layout and
     * would otherwise return null.
     */
    private void initViews() {
        mAccountET = (EditText) findViewById(R.id.et_account);
        mPwdET = (EditText) findViewById(R.id.et_pwd);
        mBindBtn = (Button) findViewById(R.id.btn_bind);

        mLayoutBack = (LinearLayout) findViewById(R.id.layout_back);
        mLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBindBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes whitespace-only input count as empty, so "  " fails the check
                // below and the activity stays open showing a toast.
                String account = mAccountET.getText().toString().trim();
                String pwd = mPwdET.getText().toString().trim();
                if (account.isEmpty() || pwd.isEmpty()) {
                    showToast("账号或密码不能为空！");
                    return;
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("account", account);
                bundle.putString("pwd", pwd);
                intent.putExtras(bundle);
                // The result is set before finish so that the extras reach the caller's
                // onActivityResult.
                setResult(RESULT_OK, intent);
                ThirdPartyBindAccountActivity.this.finish();
            }
        });
    }

    private void showToast(String msg) {
        ToastManager.getInstance(ThirdPartyBindAccountActivity.this).showToast(msg);
    }
}
