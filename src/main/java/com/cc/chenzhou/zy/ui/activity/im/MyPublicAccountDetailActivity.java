/*
 * Shows a detail screen for an app or public account, reached by a sessionId passed in the intent,
 * and builds it from a locally stored message session and a locally stored PublicAccount. onCreate
 * looks up both records, then initView binds the views and listeners and initViewData fills them;
 * initView must run first because initViewData writes to the fields it binds. The do-not-disturb
 * and pin switches send a PUT through sessionSetting, and mHandler receives the result and saves
 * it into the session. The follow switch goes through onPubAttentionSwitchClick to subCribePub,
 * which POSTs or DELETEs a favorite and updates the stored account. The applyingSavedSetting flag
 * keeps switch changes made by code from sending requests.
 */
package com.cc.chenzhou.zy.ui.activity.im;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;
import com.google.gson.Gson;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.im.dbhelper.SessionDaoHelper;
import creator.eamp.cc.im.moudle.MessageSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyPublicAccountDetailActivity extends NewBaseActivity {
    protected Toolbar toolbar;
    protected TextView applicationName;
    protected ImageView applicationIcon;
    protected TextView applicationDes;
    protected SwitchCompat messageNoticeSwitch;
    protected SwitchCompat messageIsTopSwitch;
    protected SwitchCompat pubAttentionSwitch;

    /**
     * Key taken from the intent; it is used both as a session id and as an app id for lookups and
     * request URLs.
     */
    protected String sessionId;
    protected PublicAccount mPublicAccount;

    protected MessageSession messageSession;
    /**
     * True when the intent says so or when no local session exists for sessionId; it hides the
     * session-only rows and skips reading session settings.
     */
    private boolean fromMarket;
    /**
     * Set only while initViewData applies stored values to the two session switches, so their
     * change listeners return early instead of sending a PUT back to the server.
     */
    private boolean applyingSavedSetting;


    /**
     * Distinct message codes that the server callbacks post to mHandler; only their distinctness
     * matters.
     */
    private final int SESSION_SET_OK = 0x3f8;
    private final int SESSION_SET_ERR = 0x3f9;
    private final int PUBLIC_INFO_GET_OK = 0x3fc;
    private final int PUBLIC_INFO_GET_ERR = 0x3fd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myapplication_detail);
        sessionId = getIntent().getStringExtra("sessionId");
        // On a blank id the screen keeps its layout but no view is bound and no listener is set,
        // so nothing on it responds.
        if (StrUtils.isBlank(sessionId)) {
            ToastManager.getInstance(this).showToast("无法获取应用详情！");
            return;
        }

        fromMarket = getIntent().getBooleanExtra("fromMarket", false);
        // Example: sessionId "s1" with fromMarket false and no stored session for "s1" makes
        // fromMarket true, so the screen behaves as if opened from the market.
        if (!fromMarket) {
            this.messageSession = SessionDaoHelper.querySessionById(sessionId);
            fromMarket = this.messageSession == null;
        }

        //从已经保存好的信息当中去获取这个sessionId对说要的APPID的信息
        mPublicAccount = PublicAccountHelper.getPublicById(sessionId);
        // Falls back to the session's opposite id, because the same value can name either the
        // session or the app.
        if (mPublicAccount == null && messageSession != null) {//sessionid有可能是应用id，所以这边做下兼容
            mPublicAccount = PublicAccountHelper.getPublicById(messageSession.getOppositeId());
        }
        // The screen is filled only if at least one of the two records was found; with a session
        // but no account it still opens, with the open button hidden and the follow switch
        // reverting on click.
        if (mPublicAccount == null && messageSession == null) {
            ToastManager.getInstance(this).showToast("获取该微应用信息详情失败,请退出重试！");
        } else {
            initView();
            initViewData();
        }
    }

    private void initViewData() {
        // The session title wins over the app name; with neither record the title is empty and the
        // toolbar reads just "关于".
        String title = messageSession != null ? messageSession.getTitle() : (this.mPublicAccount != null ? this.mPublicAccount.getAppName() : "");
        toolbar.setTitle("关于" + title);
        applicationName.setText(title);
        String sessionPic = messageSession != null ? messageSession.getSessionPic() : this.mPublicAccount != null ? this.mPublicAccount.getHeadImg() : "";
        GlideUtil.getInstance().loadCircleImage(this, R.drawable.icon_default_work,
                sessionPic,
                applicationIcon);
        applicationDes.setText(StrUtils.o2s(mPublicAccount != null ? this.mPublicAccount.getValue("desc") : ""));
        // The open button needs an account to jump to, and the notice, pin and history rows need a
        // session, hence these visibility rules.
        findViewById(R.id.application_btn).setVisibility(mPublicAccount == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.message_notice).setVisibility(fromMarket ? View.GONE : View.VISIBLE);
        findViewById(R.id.message_is_top).setVisibility(fromMarket ? View.GONE : View.VISIBLE);
        findViewById(R.id.history_message).setVisibility(!fromMarket ? View.VISIBLE : View.GONE);
        //获取关注
        Object oFavorite = this.mPublicAccount != null ? this.mPublicAccount.getValue("favorite") : null;
        Object oDefaultEntry = this.mPublicAccount != null ? this.mPublicAccount.getValue("defaultEntry") : null;
        // A non-Boolean or missing value counts as false, so the follow switch is on only when the
        // account is marked favorite or is a default entry.
        boolean favorite = oFavorite != null && oFavorite instanceof Boolean ? (boolean) oFavorite : false;
        boolean defaultEntry = oDefaultEntry != null && oDefaultEntry != null && oDefaultEntry instanceof Boolean ?
                (boolean) oDefaultEntry : false;

        pubAttentionSwitch.setChecked(favorite || defaultEntry);
        if (!fromMarket) {
            Gson gson = new Gson();
            String isNoTip = "false";
            String isTop = "false";

            try {
                // otherInfo is a JSON string; its mySessionSetting map holds the saved values. Any
                // parse failure, such as null or malformed JSON, leaves both settings at "false".
                Map sessionInfo = gson.fromJson(this.messageSession.getOtherInfo(), Map.class);
                Map mysetting = (Map) sessionInfo.get("mySessionSetting");
                isNoTip = mysetting != null ? StrUtils.o2s(mysetting.get("isNodisturb")) : isNoTip;
                isTop = mysetting != null ? StrUtils.o2s(mysetting.get("isTop")) : isTop;
            } catch (Exception e) {
                e.printStackTrace();
            }
            applyingSavedSetting = true;
            // Each switch is on only when the stored value, converted with StrUtils.o2s, equals
            // "true".
            messageNoticeSwitch.setChecked("true".equals(isNoTip));
            messageIsTopSwitch.setChecked("true".equals(isTop));
            applyingSavedSetting = false;
        }
    }

    private void initView() {
        // 找到toolbar并且进行填充
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("关于");
        setSupportActionBar(toolbar);
        // 这边需要设置一个返回的图标，哪怕什么都不做
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // 然后设置navagation
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        applicationName = findViewById(R.id.application_name);
        applicationIcon = findViewById(R.id.application_icon);
        applicationDes = findViewById(R.id.application_introduce_text);
        findViewById(R.id.history_message).setOnClickListener(mClickAvoidForceListener);
        findViewById(R.id.application_btn).setOnClickListener(mClickAvoidForceListener);
        messageNoticeSwitch = findViewById(R.id.set_notice_switch);
        messageNoticeSwitch.setChecked(false);
        messageNoticeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only changes made by the user reach the server; the value is sent as the string
                // "true" or "false".
                if (applyingSavedSetting) return;
                sessionSetting(checked ? "true" : "false", "isNodisturb");
            }
        });
        messageIsTopSwitch = findViewById(R.id.set_is_top_switch);
        messageIsTopSwitch.setChecked(false);
        messageIsTopSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (applyingSavedSetting) return;
                sessionSetting(checked ? "true" : "false", "isTop");
            }
        });
        pubAttentionSwitch = findViewById(R.id.pub_is_sub_switch);
        pubAttentionSwitch.setChecked(false);
        // A click listener rather than a change listener is used, so only user taps reach
        // onPubAttentionSwitchClick and reverting the switch by code sends no request.
        pubAttentionSwitch.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                onPubAttentionSwitchClick();
            }
        });
    }

    /**
     * A tap on a SwitchCompat flips its checked state before the click listener runs, so isChecked
     * here is the state the user asked for, and setChecked(!isChecked()) puts back the previous
     * state.
     */
    private void onPubAttentionSwitchClick() {
        if (this.mPublicAccount == null) {
            // 没有应用信息时无法关注，恢复开关状态
            pubAttentionSwitch.setChecked(!pubAttentionSwitch.isChecked());
            return;
        }
        Object oFavorite = this.mPublicAccount.getValue("favorite");
        Object oDefaultEntry = this.mPublicAccount.getValue("defaultEntry");
        boolean favorite = oFavorite instanceof Boolean ? (boolean) oFavorite : false;
        boolean defaultEntry = oDefaultEntry != null && oDefaultEntry instanceof Boolean ? (boolean) oDefaultEntry : false;
        // Example: a default-entry app with the switch just turned off shows a toast and is
        // switched back on, with no request sent.
        if (this.mPublicAccount != null && defaultEntry && !pubAttentionSwitch.isChecked()) {
            ToastManager.getInstance(this).showToast("默认应用不可取消关注");
            pubAttentionSwitch.setChecked(!pubAttentionSwitch.isChecked());
        } else if (this.mPublicAccount == null || !favorite) {
            subCribePub(this.mPublicAccount.getAppId(), "1");
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("要取消关注“" + this.mPublicAccount.getAppName() + "”吗？")
                    .setMessage("取消关注后此应用将不会在工作台首页显示!")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pubAttentionSwitch.setChecked(!pubAttentionSwitch.isChecked());
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            subCribePub(MyPublicAccountDetailActivity.this.mPublicAccount.getAppId(), "0");
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Fetches the app record with a GET to /app/v1/apps/{sessionId} with type=app. Only a
     * successful reply with a non-null "data" entry is posted as PUBLIC_INFO_GET_OK, so the
     * handler can build the account from it directly.
     */
    private void getPublicAccountFromService() {
        showProgress();
        Map query = new HashMap();
        query.put("type", "app");
        String url = "/app/v1/apps/" + sessionId;
        ServerEngine.serverCallRest("GET", url, query, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean successed, int code, String errorMsg, Map<String, Object> additionData) {
                if (successed && data != null && data.get("data") != null) {
                    Message msg = Message.obtain();
                    msg.obj = data;
                    msg.what = PUBLIC_INFO_GET_OK;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(PUBLIC_INFO_GET_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Sends a PUT to /im/v1/mysessions/{sessionId}/setting carrying only the key named by type. A
     * type other than isTop or isNodisturb sends an empty body. The progress indicator shown here
     * is closed by mHandler.
     */
    private void sessionSetting(String value, String type) {
        showProgress();
        String url = String.format("/im/v1/mysessions/%s/setting", this.sessionId);
        Map params = new HashMap();
        if ("isTop".equals(type)) {
            params.put("isTop", value);
        } else if ("isNodisturb".equals(type)) {
            params.put("isNodisturb", value);
        }
        ServerEngine.serverCallRest("PUT", url, null, params, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean successed, int code, String errorMsg, Map<String, Object> additionData) {
                // The outcome goes through mHandler, so the toast and the database write happen in
                // handleMessage rather than in the callback.
                Message msg = Message.obtain();
                if (successed) {
                    msg.what = SESSION_SET_OK;
                    msg.obj = data.get("data");
                    mHandler.sendMessage(msg);
                } else {
                    msg.what = SESSION_SET_ERR;
                    msg.obj = errorMsg;
                    mHandler.sendMessage(msg);
                }
                return false;
            }
        });
    }

    private OnClickAvoidForceListener mClickAvoidForceListener = new OnClickAvoidForceListener() {

        @Override
        public void onClickAvoidForce(View v) {
            // application_btn opens the account through PubJumpUtils; history_message just closes
            // this screen.
            if (v.getId() == R.id.application_btn) {
                PubJumpUtils.pubJumpTo(MyPublicAccountDetailActivity.this, mPublicAccount);
            } else if (v.getId() == R.id.history_message) {
                finish();
            }
        }
    };

    /**
     * Built during activity construction with no looper argument, so messages are handled on the
     * main thread; closeProgress runs first for every code.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgress();
            switch (msg.what) {
                case SESSION_SET_OK:
                    do {
                        ToastManager.getInstance(MyPublicAccountDetailActivity.this).showToast("设置成功");
                        Map data = (Map) msg.obj;
                        if (data != null) {
                            // The returned settings go into otherInfo's mySessionSetting (where
                            // initViewData reads them) and are saved, so reopening this screen
                            // shows the new state.
                            messageSession.setOtherInfo(messageSession.putValues(Collections.singletonMap("mySessionSetting", data), messageSession.getOtherInfo()));
                            SessionDaoHelper.insertOrReplaceMessageSession(messageSession);

                        }
                    } while (false);
                    break;
                case SESSION_SET_ERR:
                    ToastManager.getInstance(MyPublicAccountDetailActivity.this).showToast("设置失败");
                    break;
                // The new account comes from the response's "data" map and replaces
                // mPublicAccount; initViewData then redraws everything, including the follow
                // switch.
                case PUBLIC_INFO_GET_OK:
                    closeProgress();
                    Map returnData = ((Map) msg.obj);
                    PublicAccount publicAccount = new PublicAccount((Map) returnData.get("data"));
                    mPublicAccount = publicAccount;
                    initViewData();
                    break;
                case PUBLIC_INFO_GET_ERR:
                    do {
                        closeProgress();
                        ToastManager.getInstance(MyPublicAccountDetailActivity.this).showToast("查询应用详情失败！");
                    } while (false);
                    break;
            }

            return false;
        }
    });

    /**
     * 点击返回按钮需处理的事件
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * opt "0" sends a DELETE, and any other value a POST, to /app/v1/favorites. categoryId, id and
     * appId go in the query map argument, the same position getPublicAccountFromService uses for
     * its query.
     */
    public void subCribePub(String appId, String opt) {
        String url = "/app/v1/favorites";
        Map params = new HashMap();
        params.put("categoryId", DE.getGlobalVar("categoryId"));
        params.put("id", appId);
        params.put("appId", appId);
        ServerEngine.serverCallRest("0".equals(opt) ? "DELETE" : "POST", url, params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean successed, int code, String errorMsg, Map<String, Object> additionData) {
                // On failure the switch is flipped back on the UI thread via runOnUiThread. The
                // server's errorData.errorMessage is shown if present, otherwise a generic
                // message.
                if (!successed) {
                    MyPublicAccountDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pubAttentionSwitch.setChecked(!pubAttentionSwitch.isChecked());
                            if (data != null && data.get("errorData") != null) {
                                String errorMessage = (String) ((Map) data.get("errorData")).get("errorMessage");
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastManager.getInstance(MyPublicAccountDetailActivity.this).showToast(errorMessage);

                                    return;
                                }
                            }
                            ToastManager.getInstance(MyPublicAccountDetailActivity.this).showToast("操作失败，请稍后再试");
                        }
                    });

                    return false;
                }
                // The account to update is looked up by the "id" in additionData, falling back to
                // the one shown on this screen. Its favorite flag is set to match opt and saved,
                // so the next visit reads the new state.
                PublicAccount targetAccount = PublicAccountHelper.getPublicById(StrUtils.o2s(additionData.get("id")));
                if (targetAccount == null) {
                    targetAccount = mPublicAccount;
                }
                if (targetAccount != null) {
                    if ("0".equals(opt)) {
                        targetAccount.putValue("favorite", false);
                    } else {
                        targetAccount.putValue("favorite", true);
                    }
                    PublicAccountHelper.updatePublicAccount(targetAccount);
                }

                return false;
            }
        });
    }
}
