/*
 * Changes the user's phone number in two steps: getYZM asks the server to send an SMS code to the
 * new number, and changePhone submits the number with the code. Both requests report back through
 * one callback factory, answer. answer closes the progress dialog and shows the server's error
 * text, or on a submit that succeeds stores the new phone and finishes with a result code.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.ServerEngineLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * 更换手机号：新号码收短信验证码后提交，成功后保存全局 phone。
 * 从"我的"进入（intentSource=me）返回 1110，调用方重读 phone；否则返回 RESULT_OK。
 */
public class LoginSetPhoneActivity extends BaseActivity {
    /**
     * This value is returned instead of RESULT_OK only when the intentSource extra is me.
     */
    private static final int RESULT_PHONE_CHANGED = 1110;
    private EditText phoneEdit;
    private EditText yzmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        Toolbar toolbar = findViewById(R.id.toolbar_set);
        toolbar.setTitle("修改手机号码");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The screen reuses the password layout and shows its change_phone section. The current
        // number falls back to a placeholder when the phone global is blank.
        findViewById(R.id.change_phone).setVisibility(View.VISIBLE);
        String phone = DE.getGlobalVar("phone");
        ((TextView) findViewById(R.id.cur_phone_text)).setText("您当前手机号码:" + (StrUtils.isBlank(phone) ? "暂无" : phone));
        phoneEdit = findViewById(R.id.edit_new_phone);
        yzmEdit = findViewById(R.id.yzm_edit);
        findViewById(R.id.yzm_btn).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                getYZM();
            }
        });
        findViewById(R.id.submit_btn).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                changePhone();
            }
        });
    }

    private void getYZM() {
        String phone = phoneEdit.getText().toString().trim();
        // The pattern accepts exactly 11 digits that start with 1 followed by 3 to 9. A number
        // starting 12, or one with 10 digits, is refused before any request is sent.
        if (!phone.matches("^1[3-9][0-9]{9}$")) {
            ToastManager.getInstance(this).showToast("请输入正确的手机号码!");
            return;
        }
        // Passing null as newPhone makes the callback only show the sent-code toast; it does not
        // save anything or finish the screen.
        ServerEngineLogic.serverCallRest("POST", "/app/v1/common/smsvcode/" + phone + "/type/modifyPhone", null, null,
                answer("短信码发送成功!", null), false);
    }

    private void changePhone() {
        final String phone = phoneEdit.getText().toString().trim();
        // Submitting checks only that both fields are non-blank. The number format is checked only
        // in getYZM.
        if (StrUtils.isBlank(phone) || StrUtils.isBlank(yzmEdit.getText().toString())) {
            ToastManager.getInstance(this).showToast("请输入新的手机号码和验证码");
            return;
        }
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("vCode", yzmEdit.getText().toString().trim());
        // The code goes in the vCode body parameter and the number in the path. Passing the phone
        // to answer makes a successful submit save the number and close the screen.
        ServerEngine.serverCallRest("POST", "/app/v1/saasusers/phone/" + phone + "/updata", params, null, answer(null, phone));
    }

    /** 成功时提示 okText；有 newPhone 时保存并返回。失败时提示服务端的 errorMessage。 */
    private ServerCallback answer(final String okText, final String newPhone) {
        // The server call may answer off the main thread, so every UI change is posted with
        // runOnUiThread. closeProgress also runs after a code request, which opened no dialog.
        return new ServerCallback() {
            @Override
            public boolean serverCallback(String url, final Map<String, Object> result, final boolean success, int code, String msg, Map<String, Object> extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                        // A failure shows errorData.errorMessage when errorData is a map, and
                        // otherwise a generic failure text.
                        if (!success) {
                            Object error = result == null ? null : result.get("errorData");
                            ToastManager.getInstance(LoginSetPhoneActivity.this).showToast(error instanceof Map
                                    ? StrUtils.o2s(((Map) error).get("errorMessage")) : "操作失败，请稍后再试");
                        } else if (newPhone == null) {
                            ToastManager.getInstance(LoginSetPhoneActivity.this).showToast(okText);
                        } else {
                            DE.setGlobalVar("phone", newPhone);
                            // Callers opened from me receive 1110 and reload the phone themselves.
                            // All other callers receive RESULT_OK.
                            setResult("me".equals(getIntent().getStringExtra("intentSource")) ? RESULT_PHONE_CHANGED : RESULT_OK);
                            finish();
                        }
                    }
                });
                return false;
            }
        };
    }
}
