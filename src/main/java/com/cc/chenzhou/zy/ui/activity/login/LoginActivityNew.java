/*
 * Signs a user in and fills the local session before the main screen opens. A click passes the
 * trimmed account and password to login. login runs authorize on a worker thread to get a C2 code,
 * trades the code for tokens through C2AuthUtils on the UI thread, then runs loadUser on a new
 * worker thread. loadUser makes blocking REST calls in a fixed order and writes DE globals only
 * after every call has returned data. Any failure becomes a toast through data and fail, which
 * also close the progress dialog.
 */
package com.cc.chenzhou.zy.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cc.chenzhou.zy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.c2.C2AuthUtils;
import core.eamp.cc.nets.c2.ReqCallBack;
import core.eamp.cc.nets.config.NetLibConfig;
import core.eamp.cc.nets.http.ServerEngine;
import core.eamp.cc.push.MqttServiceHelp;
import creator.eamp.cc.contact.db.dbhelper.ContactDaoHelper;
import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * 登录：账号和密码换得授权码和令牌（C2），再取用户所在单位、登录用户和通讯录，然后进入主界面。
 * 已登录的用户直接进入主界面。
 */
public class LoginActivityNew extends BaseActivity {
    /**
     * The main screen is named by a string and started with setClassName, so this constant must
     * follow any rename of MainActivity.
     */
    private static final String MAIN_ACTIVITY = "com.cc.chenzhou.zy.ui.activity.main.MainActivity";
    private EditText etAccount;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A user who is already logged in never sees the form: the layout is not even inflated, so
        // the view fields stay null on this path.
        if (DE.isLogin()) {
            startMain();
            return;
        }
        setContentView(R.layout.activity_login_new);
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        // Pre-fills the account from the LOGIN_PHONE_AND_ACCOUNT global. Nothing in this class
        // writes that value.
        etAccount.setText(DE.getGlobalVar("LOGIN_PHONE_AND_ACCOUNT"));
        findViewById(R.id.btn_login).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                login(etAccount.getText().toString().trim(), etPassword.getText().toString().trim());
            }
        });
    }

    private void login(final String account, final String password) {
        // Both values are already trimmed by the caller, so input made only of spaces is refused
        // here without any network call.
        if (account.isEmpty() || password.isEmpty()) {
            ToastManager.getInstance(this).showToast("请输入账号和密码");
            return;
        }
        showProgress("正在登录...");
        // authorize calls OkHttp's execute, which blocks, and Android forbids network calls on the
        // main thread, so this work runs on a worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String code;
                try {
                    code = authorize(account, password);
                } catch (Exception e) {
                    fail(e.getMessage());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The token exchange is started from the UI thread. Its success handler
                        // stores the three tokens before starting loadUser, so the later REST
                        // calls run after the tokens are set.
                        C2AuthUtils.getInstance(LoginActivityNew.this).c2GetAccessToken(code, new ReqCallBack() {
                            @Override
                            public void onReqSuccess(Map result) {
                                DE.setGlobalVar("C2_ACCESS_TOKEN", StrUtils.o2s(result.get("access_token")));
                                DE.setGlobalVar("C2_REFRESH_TOKEN", StrUtils.o2s(result.get("refresh_token")));
                                DE.setGlobalVar("SSO_TOKEN", StrUtils.o2s(result.get("sso_token")));
                                // loadUser makes blocking serverSyncCallRest calls, so it gets its
                                // own thread instead of running in the callback.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadUser();
                                    }
                                }).start();
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                fail(errorMsg);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * 授权页的工作：账号和密码换得授权码，服务器给的 cookie 留作 C2_COOKIE。
     */
    private String authorize(String account, String password) throws Exception {
        // Credentials travel as query parameters of a GET to C2_AUTH_URL + oauth2/authorize, with
        // the client id and redirect URI taken from NetLibConfig.
        HttpUrl url = HttpUrl.parse(NetLibConfig.C2_AUTH_URL + "oauth2/authorize").newBuilder()
                .addQueryParameter("client_id", NetLibConfig.C2_AUTH_CLIENT_ID)
                .addQueryParameter("response_type", "code")
                .addQueryParameter("redirect_uri", NetLibConfig.C2_REDICT_URI)
                .addQueryParameter("username", account)
                .addQueryParameter("password", password).build();
        Response response = new OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        Map answer = ServerEngine.decodeCmd(response.body().string());
        // A call counts as a success only if the HTTP status is successful and the decoded answer
        // has a non-blank code. Otherwise the server's errorMessage, or the default text when none
        // is given, becomes the exception's message, and login shows it through fail.
        if (!response.isSuccessful() || answer == null || StrUtils.isBlank(answer.get("code"))) {
            throw new Exception(answer == null || StrUtils.isBlank(answer.get("errorMessage")) ? "登录失败，请稍后再试" : StrUtils.o2s(answer.get("errorMessage")));
        }
        // The cookie is saved only on success, after the checks above, so a failed attempt leaves
        // C2_COOKIE as it was.
        DE.setGlobalVar("C2_COOKIE", StrUtils.o2s(response.header("Set-Cookie")));
        return StrUtils.o2s(answer.get("code"));
    }

    /**
     * 与切换角色相同的顺序：选定单位，取登录用户，存通讯录，最后写全局变量。
     */
    private void loadUser() {
        // When this call fails, data has already shown a toast and returned null. The inner check
        // therefore adds the no-unit message only for a list that is non-null but empty.
        List categories = (List) data(ServerEngine.serverSyncCallRest("GET", "/app/v1/saascategorys/all/category", null, null, false));
        if (categories == null || categories.isEmpty()) {
            if (categories != null) {
                fail("当前用户不属于任何单位");
            }
            return;
        }
        // The first unit in the list is chosen. For example, with categories [{categoryId: A},
        // {categoryId: B}], unit A is selected and sent on to every later call as categoryId.
        String categoryId = StrUtils.o2s(((Map) categories.get(0)).get("categoryId"));
        Map category = (Map) data(ServerEngine.serverSyncCallRest("POST", "/app/v1/saascategorys/choice/category/" + categoryId, null, null, false));
        Map<String, Object> params = new HashMap<>();
        params.put("categoryId", categoryId);
        // The user lookup takes the same categoryId as a parameter, so it runs after the unit has
        // been chosen on the server.
        Map<String, Object> user = (Map<String, Object>) data(ServerEngine.serverSyncCallRest("GET", "/app/v1/saasusers/login/user", params, null, false));
        if (category == null || user == null) {
            return;
        }
        // The user id and the local login record are written before the contacts are fetched. If
        // the contact call fails, the id is reset to an empty string below.
        DE.setUserId(StrUtils.o2s(user.get("id")));
        LoginUserHelper.initLoginInfo2DB(user);
        List contacts = (List) data(ServerEngine.serverSyncCallRest("GET", "/app/v1/saasusers", params, null, false));
        if (contacts == null) {
            DE.setUserId("");
            return;
        }
        ContactDaoHelper.initLocalDBContacts(contacts, false, null);
        // These globals are written only after the unit, the user and the contacts have all
        // returned data. A failure earlier in loadUser leaves them unset by this attempt.
        DE.setGlobalVar("categoryId", categoryId);
        DE.setGlobalVar("companyName", StrUtils.o2s(category.get("name")));
        DE.setGlobalVar("companyId", StrUtils.o2s(category.get("companyId")));
        DE.setGlobalVar("dbsRole", StrUtils.o2s(category.get("dbsRole")));
        DE.setGlobalVar("phone", StrUtils.o2s(user.get("phone")));
        DE.setGlobalVar("userName", StrUtils.o2s(user.get("name")));
        DE.setGlobalVar("roles", StrUtils.o2s(user.get("roles")));
        DE.setGlobalVar("orgNames", StrUtils.o2s(user.get("fullpath")));
        DE.setGlobalVar("workNo", StrUtils.o2s(user.get("workNo")));
        DE.setGlobalVar("avatar", StrUtils.o2s(user.get("avatar")));
        // The progress dialog and navigation belong to the UI, so they are posted back to the main
        // thread from this worker.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgress();
                startMain();
            }
        });
    }

    /**
     * @return the answer's data; on a failure the server's message is shown and null returned
     */
    private Object data(Map<String, Object> answer) {
        // A present data key is returned even when its value is null, and no toast is shown in
        // that case.
        if (answer != null && answer.containsKey("data")) {
            return answer.get("data");
        }
        Object error = answer == null ? null : answer.get("errorData");
        // For example, an answer of {errorData: {errorMessage: X}} shows X. A missing errorData
        // passes an empty string, which fail replaces with the default login-failed text.
        fail(error instanceof Map ? StrUtils.o2s(((Map) error).get("errorMessage")) : "");
        return null;
    }

    /**
     * Can be called from any thread, because it posts itself to the UI thread. It always closes
     * the progress dialog before showing the toast.
     */
    private void fail(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeProgress();
                ToastManager.getInstance(LoginActivityNew.this).showToast(StrUtils.isBlank(message) ? "登录失败，请稍后再试" : message);
            }
        });
    }

    /**
     * Starts the push services each time the main screen is opened from here, whether after a
     * fresh login or for an already logged-in user.
     */
    private void startMain() {
        // 登录后启动推送
        MqttServiceHelp.startAllService(this);
        Intent intent = new Intent();
        intent.setClassName(this, MAIN_ACTIVITY);
        // The intent carries the type login along with the class name. finish then removes this
        // screen, so Back does not return to the form.
        intent.setType("login");
        startActivity(intent);
        finish();
    }
}
