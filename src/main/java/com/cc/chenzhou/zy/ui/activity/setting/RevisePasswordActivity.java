/*
 * Lets the user change either the bound phone number or the login password, and picks the mode
 * once from the launching intent. In phone mode, a format-checked number requests an SMS code, a
 * 60-second TimeCount locks the resend button, and the number plus code are posted; success closes
 * the screen with RESULT_OK. In password mode, the three fields are validated locally and the
 * change is posted. A successful change unregisters the push device, clears the stored session,
 * logs out and returns to the login screen. Network callbacks report back through the handler
 * field or runOnUiThread, so all view updates run on the UI thread.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.nets.http.ServerEngineLogic;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;


/**
 * 修改密码
 */

public class RevisePasswordActivity extends BaseActivity {
    /**
     * Password-mode fields; they stay null in phone mode, so only the password path may touch
     * them.
     */
    private EditText oldPwd;
    private EditText newPwd;
    private EditText requirePwd;
    /**
     * What codes for the handler field; RESET_OK and RESET_ERR carry the outcome of the password
     * change.
     */
    private final int RESET_OK = 1006;
    private final int RESET_ERR = 1007;
    private final int LOGIN_OUT = 1008;

    /**
     * Phone-mode views; they stay null in password mode and are used by getYZM, changePhone,
     * TimeCount and the handler.
     */
    private EditText phoneEdit;
    private EditText yzmEdit;
    private TextView yzmBtn;
    private final int MSG_RESULT_GET_YZM = 1888;
    /**
     * Current number from the "tel" extra, shown as a hint above the form; a blank value hides
     * that line instead.
     */
    private String tel;
    /**
     * Read from the intent's MIME type slot, not from an extra; "phone" selects phone mode, and
     * any other value, including null, selects password mode.
     */
    private String type;
    /**
     * Created only in phone mode and started only after an SMS code was sent successfully.
     */
    private TimeCount timeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_password);
        // initData must run first because initView reads type to decide which form to show.
        initData();
        initView();
    }

    private void initData() {
        type = getIntent().getType();
    }

    private void initView() {
        tel = getIntent().getStringExtra("tel");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_set);
        toolbar.setTitle("phone".equals(type) ? "修改手机号码" : "修改登录密码");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.system_main_text));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before the window goes away.
                hideSoftInput();
                finish();
            }
        });
        if ("phone".equals(type)) {
            // 60 000 ms in total with 1 000 ms ticks gives a 60-second resend lock, counted down
            // in whole seconds.
            timeCount = new TimeCount(60000, 1000);
            findViewById(R.id.change_phone).setVisibility(View.VISIBLE);
            if (!StrUtils.isBlank(tel)) {
                TextView curText = findViewById(R.id.cur_phone_text);
                curText.setText("您当前手机号码:" + tel);
            } else {
                findViewById(R.id.cur_phone_text).setVisibility(View.GONE);
            }
            yzmBtn = (TextView) findViewById(R.id.yzm_btn);
            phoneEdit = (EditText) findViewById(R.id.edit_new_phone);
            yzmEdit = (EditText) findViewById(R.id.yzm_edit);
            yzmBtn.setOnClickListener(new OnClickAvoidForceListener() {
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
        } else {
            findViewById(R.id.change_psw).setVisibility(View.VISIBLE);
            oldPwd = (EditText) findViewById(R.id.old_pwd);
            // The password input type masks the typed characters; the same setting is applied to
            // all three fields.
            oldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            oldPwd.requestFocus();
            // Forces the soft keyboard open so typing can start at once in the focused
            // old-password field.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            newPwd = (EditText) findViewById(R.id.new_pwd);
            newPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            requirePwd = (EditText) findViewById(R.id.require_pwd);
            requirePwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            findViewById(R.id.submit_btn).setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    submitData();
                }
            });
        }
    }

    /**
     * Validates the new number, locks the code button, then asks the server to send an SMS code
     * for the modifyPhone purpose. The outcome comes back to the handler as MSG_RESULT_GET_YZM,
     * with arg1 set to 1 only on success.
     */
    private void getYZM() {
        // Matches 11 characters: a leading 1, one character from the class, then nine digits. For
        // example, 13812345678 matches, while the ten-character 1381234567 does not.
        Pattern pattern = Pattern.compile("^1[3|4|5|6|7|8|9][0-9]{9}$");
        Matcher matcher = null;
        // matcher stays null for empty input, and the null check below keeps the format test from
        // running in that case.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            matcher = pattern.matcher(phoneEdit.getText().toString().trim());
        }
        if (StrUtils.isBlank(phoneEdit.getText().toString().trim())) {
            ToastManager.getInstance(this).showToast("请输入新手机号码!");
        } else if (null != matcher && !matcher.matches()) {
            ToastManager.getInstance(this).showToast("请输入正确的手机号码!");
        } else {
            // The button is locked before the request so repeated taps cannot send several codes.
            // It is unlocked again by the handler on failure, or by TimeCount.onFinish after a
            // success.
            yzmBtn.setClickable(false);
            yzmBtn.setEnabled(false);
            yzmBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.system_assist_text, null));
            String subUrl = String.format("/app/v1/common/smsvcode/%s/type/%s", phoneEdit.getText().toString().trim(), "modifyPhone");
            ServerEngineLogic.serverCallRest("POST", subUrl, null, null, new ServerCallback() {
                @Override
                public boolean serverCallback(String url, Map<String, Object> result, boolean success, int code, String errorMsg, Map<String, Object> callParams) {
                    Message message = Message.obtain();
                    message.what = MSG_RESULT_GET_YZM;
                    if (success) {
                        message.obj = "短信码发送成功!";
                        message.arg1 = 1;
                        // The countdown starts only when the send succeeded.
                        timeCount.start();
                    } else {
                        if (result != null) {
                            // Only the two listed errorCode values choose a text here.
                            Map<String, Object> errorMap = (Map<String, Object>) result.get("errorData");
                            String errorCode = StrUtils.o2s(errorMap.get("errorCode"));
                            if ("account_not_exsits".equals(errorCode)) {
                                message.obj = "用户不存在，请联系管理员";
                            } else if ("sms_send_fail".equals(errorCode)) {
                                message.obj = "短信码发送失败，请稍后再试";
                            }
                        } else {
                            message.obj = "操作失败，请稍后再试";
                        }
                    }
                    // arg1 stays 0 on every failure path, which tells the handler to unlock the
                    // button again.
                    handler.sendMessage(message);
                    return false;
                }
            }, false);
        }
    }

    /**
     * Checks only that both fields are filled. The number goes into the URL path trimmed, and the
     * code is sent untrimmed as vCode.
     */
    private void changePhone() {
        if (StrUtils.isBlank(phoneEdit.getText().toString())) {
            ToastManager.getInstance(this).showToast("请输入新的手机号码");
            return;
        }
        if (StrUtils.isBlank(yzmEdit.getText().toString())) {
            ToastManager.getInstance(this).showToast("请输入验证码");
            return;
        }
        // The progress shown here is closed inside the callback on either outcome.
        showProgress();
        String url = String.format("/app/v1/saasusers/phone/%s/updata", phoneEdit.getText().toString().trim());
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("vCode", yzmEdit.getText().toString());
        ServerEngine.serverCallRest("POST", url, bodyParams, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean success, int code, String errorMsg, Map<String, Object> callParams) {
                // runOnUiThread moves the progress, toast and finish work onto the UI thread,
                // whatever thread delivers the callback.
                RevisePasswordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgress();
                        if (success) {
                            // RESULT_OK tells an activity that started this one for a result that
                            // the number changed.
                            RevisePasswordActivity.this.setResult(RESULT_OK);
                            finish();
                        } else {
                            // Shows the server's errorMessage when errorData is a map; otherwise a
                            // fixed failure text.
                            if (null != result && result.get("errorData") instanceof Map) {
                                Map<String, Object> errorData = (Map<String, Object>) result.get("errorData");
                                ToastManager.getInstance(RevisePasswordActivity.this).showToast(StrUtils.o2s(errorData.get("errorMessage")));
                            } else {
                                ToastManager.getInstance(RevisePasswordActivity.this).showToast("修改手机号码失败");
                            }
                        }
                    }
                });
                return false;
            }
        });
    }

    /**
     * Drives the resend label. Each tick keeps the button disabled and shows the seconds left; the
     * finish restores the label, colour and clickability.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            yzmBtn.setClickable(true);
            yzmBtn.setEnabled(true);
            yzmBtn.setText("获取验证码");
            yzmBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.login_selector_yzm, null));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            yzmBtn.setClickable(false);
            yzmBtn.setEnabled(false);
            // Integer division truncates, e.g. 59 400 ms left shows 59s后重发.
            yzmBtn.setText(millisUntilFinished / 1000 + "s后重发");
        }
    }

    /**
     * Checks run in order and stop at the first failure: old password present, new one at least 6
     * characters, confirmation present, both equal, then isCorrectPassword. Only then is the
     * change posted, and the outcome is routed to the handler as RESET_OK or RESET_ERR.
     */
    private void submitData() {
        String oPwd = oldPwd.getText().toString().trim();
        String nPwd = newPwd.getText().toString().trim();
        String rPwd = requirePwd.getText().toString().trim();
        if (StrUtils.isBlank(oPwd)) {
            ToastManager.getInstance(this).showToast("请输入原始密码");
            return;
        }
        if (StrUtils.isBlank(nPwd) || nPwd.length() < 6) {
            ToastManager.getInstance(this).showToast("请输入6位及以上新密码");
            return;
        }
        if (StrUtils.isBlank(rPwd)) {
            ToastManager.getInstance(this).showToast("请确认新密码");
            return;
        }
        if (!nPwd.equals(rPwd)) {
            ToastManager.getInstance(this).showToast("两次输入的新密码不一致");
            return;
        }
        if (!isCorrectPassword(nPwd)) {
            ToastManager.getInstance(this).showToast("请输入6~12位字母和数字");
            return;
        }
        // The keyboard is hidden before the request, so it is gone when the success path leaves
        // this screen.
        hideSoftInput();
        Map<String, Object> bodyParams = new HashMap<>();
        bodyParams.put("newPwd", nPwd);
        bodyParams.put("oldPwd", oPwd);
        ServerEngine.serverCallRest("POST", "/app/v1/users/loginModifyPwd", null, bodyParams, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean success, int code, String errorMsg, Map<String, Object> callParams) {
                Message message = Message.obtain();
                if (success) {
                    handler.sendEmptyMessage(RESET_OK);
                } else {
                    // Prefers the server's errorMessage inside errorData and falls back to the
                    // callback's errorMsg.
                    if (result != null && result.get("errorData") != null && result.get("errorData") instanceof Map) {
                        Map<String, Object> errorData = (Map<String, Object>) result.get("errorData");
                        Object errorMessage = errorData.get("errorMessage");
                        message.obj = errorMessage;
                    } else {
                        message.obj = errorMsg;
                    }
                    message.what = RESET_ERR;
                    handler.sendMessage(message);
                }
                return false;
            }
        });
    }

    //字母、数字
    private boolean isCorrectPassword(String password) throws PatternSyntaxException {
        // 定义验证规则
        String regex = "^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]{6,20})$";
        // 定义Pattern对象，按照定义好的规则来编译
        Pattern p = Pattern.compile(regex);
        // 定以Matcher对象
        Matcher m = p.matcher(password);
        // Requires at least one digit and one ASCII letter, allows only letters and digits, and
        // takes 6 to 20 of them in total. For example, abc123 passes, 123456 fails for lack of a
        // letter, and abc-123 fails because of the hyphen.
        return m.matches();
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//隐藏软键盘
        // Nothing is hidden when no view holds focus, because the window token comes from the
        // focused view.
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so messages sent from
     * network callbacks are handled there. Every message first closes any progress indicator.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgress();
            switch (msg.what) {
                case RESET_OK:
                    ToastManager.getInstance(getApplicationContext()).showToast("修改密码成功！");
                    // Must run before the user id is cleared, because unRegistDevice reads
                    // DE.getUserId() for the device deletion.
                    unRegistDevice();//注销推送设备并退出登录
                    // Clears the stored user, customer and access token, so the login screen
                    // starts without a session.
                    DE.setUserId("");
                    DE.setGlobalVar("customerId","");
                    DE.setGlobalVar("C2_ACCESS_TOKEN","");
                    // 取消授权
                    C2AuthUtils.getInstance(RevisePasswordActivity.this).c2LogOut(null);
                    Intent intent = new Intent();
                    intent.setClass(RevisePasswordActivity.this, LoginActivityNew.class);
                    // CLEAR_TOP removes the activities above an existing login screen in the task;
                    // finish then closes this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                case RESET_ERR:
                    ToastManager.getInstance(getApplicationContext()).showToast(StrUtils.o2s(msg.obj));
                    break;
                case MSG_RESULT_GET_YZM:
                    closeProgress();
                    ToastManager.getInstance(RevisePasswordActivity.this).showToast(msg.obj);
                    // arg1 == 1 marks a sent code: focus moves to the code field while TimeCount
                    // keeps the button locked. Otherwise the button is unlocked at once, since no
                    // countdown was started.
                    if (msg.arg1 == 1) {
                        yzmEdit.requestFocus();
                    } else {
                        yzmBtn.setClickable(true);
                        yzmBtn.setEnabled(true);
                        yzmBtn.setTextColor(ResourcesCompat.getColorStateList(getResources(), R.color.colorPrimaryEdit, null));
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    /**
     * 删除推送设备信息并退出登录
     */
    private void unRegistDevice() {
        // Uses the first push-token global var and falls back to the second when the first is
        // blank.
        String token = DE.getGlobalVar("HMS_PUSH_TOKONE");
        if (StrUtils.isBlank(token)) {
            token = DE.getGlobalVar("XIAOMI_PUSH_TOKONE");
        }
        // 使用DELETE方法删除device信息
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", DE.getUserId());
        params.put("deviceToken", token);
        // Both requests here pass null callbacks, so their results are not examined.
        ServerEngine.serverCallRest("DELETE", "/im/v1/device", params, null, null);
        // 退出登录
        Map<String, Object> pointParams = new HashMap<>();
        // The terminal is identified by the application's UUID.
        pointParams.put("terminalId", BaseApplication.getInstance().getUUID()); // 终端硬件唯一标识
        ServerEngine.serverCallRest("POST", "/app/v1/logins/logout", null, pointParams, null);
    }

}
