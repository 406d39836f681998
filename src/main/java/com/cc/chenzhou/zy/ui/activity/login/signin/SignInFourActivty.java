/*
 * Final step of a sign-up flow: it takes the fields gathered on earlier screens from the "params"
 * intent extra and loads option dictionaries from the server. The user picks a level, a political
 * status and a uniform model from single-choice dialogs and types a class number. That number is
 * checked with the server and confirmed before the combined data is posted for registration.
 * queryDict fills the name/value maps and ordered name lists, the pickers write the chosen values
 * into `key`, and queryClass fills `classData`. register then reads all of these and reports back
 * through `mHandler`, so queryClass must succeed before register can send usable class and unit
 * ids.
 */
package com.cc.chenzhou.zy.ui.activity.login.signin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.login.LoginActivityNew;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SignInFourActivty extends BaseActivity {
    private TextView dutyText, poliText, levelText, readarmyText, classText;

    /**
     * Filled only when the dictionary response happens to contain a "duties" list; the submitted
     * duties value is read from dutyText, not from this pair.
     */
    private Map<String, Object> dutyKey = new HashMap<>();
    private List<String> dutyList = new ArrayList<>();
    /**
     * Each map goes from display name to server value, and the paired list keeps the names in
     * server order so a dialog index maps back to a value. A duplicate name keeps only its last
     * value in the map but appears twice in the list.
     */
    private Map<String, Object> political = new HashMap<>();
    private List<String> politicalList = new ArrayList<>();
    private Map<String, Object> level = new HashMap<>();
    private List<String> levelList = new ArrayList<>();
    private Map<String, Object> readarmy = new HashMap<>();
    private List<String> readarmyList = new ArrayList<>();
    /**
     * Holds the chosen server values under "level", "political" and "readarmy"; it stays empty
     * until the user picks, which the submit button checks.
     */
    private Map<String, Object> key = new HashMap<>();
    /**
     * Replaced by a successful queryClass; register reads "classId" and "unitId" from it, so
     * before a successful lookup those ids come out of an empty map.
     */
    private Map<String, Object> classData = new HashMap<>();

    /**
     * Message codes that register's server callback sends to mHandler.
     */
    private final int REGISTER_SUCCESS = 10001;
    private final int REGISTER_FAIL = 10002;

    /**
     * Fields collected on earlier steps; register adds this screen's values and sends the whole
     * map as the request body.
     */
    private HashMap<String, Object> params = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_four_signin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the extra is missing, an empty map is used and a toast asks the user to register
        // again, but the screen still loads; fields from earlier steps such as "phone" and "vcode"
        // are then absent.
        params = (HashMap<String, Object>)getIntent().getSerializableExtra("params");
        if (params == null) {
            params = new HashMap<>();
            ToastManager.getInstance(this).showToast("数据异常，请重新注册");
        }
        // The views are wired before the dictionaries arrive; until queryDict fills the lists,
        // each picker click does nothing because of its size check.
        initView();
        queryDict();
    }

    private void initView() {
        classText = findViewById(R.id.time_class);
        dutyText = findViewById(R.id.time_duty);
        poliText = findViewById(R.id.time_poli);
        levelText = findViewById(R.id.time_level);
        readarmyText = findViewById(R.id.model_name);

        findViewById(R.id.level_re).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                // With no level options loaded, no dialog opens.
                if (levelList.size() > 0) {
                    String[] names = new String[levelList.size()];
                    levelList.toArray(names);
                    // Finds the row to pre-check by comparing the stored value with each name's
                    // value; s stays -1, meaning no row is checked, when nothing was chosen. For
                    // example, with levelList ["A","B"], level {"A":"1","B":"2"} and key level
                    // "2", s becomes 1.
                    int s = -1;
                    for (int i = 0; i < levelList.size(); i ++) {
                        if (key.get("level") != null && key.get("level").equals(level.get(levelList.get(i)))) {
                            s = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInFourActivty.this);
                    builder.setSingleChoiceItems(names, s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stores the server value for submission but shows the display name,
                            // so the text view and `key` stay in step.
                            key.put("level", level.get(levelList.get(i)));
                            levelText.setText(levelList.get(i));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("级别");
                    alertDialog.show();
                }
            }
        });
        // Same pattern as the level picker, storing the chosen value under "political".
        findViewById(R.id.poli_re).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                if (politicalList.size() > 0) {
                    String[] names = new String[politicalList.size()];
                    politicalList.toArray(names);
                    int s = -1;
                    for (int i = 0; i < politicalList.size(); i ++) {
                        // The null check keeps equals from being called on a missing choice; with
                        // no choice, nothing is pre-checked.
                        if (key.get("political") != null && key.get("political").equals(political.get(politicalList.get(i)))) {
                            s = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInFourActivty.this);
                    builder.setSingleChoiceItems(names, s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            key.put("political", political.get(politicalList.get(i)));
                            poliText.setText(politicalList.get(i));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("政治面貌");
                    alertDialog.show();
                }
            }
        });
        // Same pattern again, storing the uniform model value under "readarmy" and showing the
        // name in readarmyText.
        findViewById(R.id.model_select).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                if (readarmyList.size() > 0) {
                    String[] names = new String[readarmyList.size()];
                    readarmyList.toArray(names);
                    int s = -1;
                    for (int i = 0; i < readarmyList.size(); i ++) {
                        if (key.get("readarmy") != null && key.get("readarmy").equals(readarmy.get(readarmyList.get(i)))) {
                            s = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignInFourActivty.this);
                    builder.setSingleChoiceItems(names, s, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            key.put("readarmy", readarmy.get(readarmyList.get(i)));
                            readarmyText.setText(readarmyList.get(i));
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle("红军服型号");
                    alertDialog.show();
                }
            }
        });

        findViewById(R.id.btn_login).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                // Checks run in a fixed order and stop at the first gap, so only one toast shows
                // at a time: level, political status, uniform model, then the class number.
                if (StrUtils.isBlank(key.get("level"))) {
                    ToastManager.getInstance(SignInFourActivty.this).showToast("请选择级别");
                    return;
                }
                if (StrUtils.isBlank(key.get("political"))) {
                    ToastManager.getInstance(SignInFourActivty.this).showToast("请选择政治面貌");
                    return;
                }
                if (StrUtils.isBlank(key.get("readarmy"))) {
                    ToastManager.getInstance(SignInFourActivty.this).showToast("请选择红军服型号");
                    return;
                }
                if (StrUtils.isBlank(classText.getText().toString())) {
                    ToastManager.getInstance(SignInFourActivty.this).showToast("请填写班次号");
                    return;
                }
                // The class number is first looked up on the server; registration happens only
                // after the user confirms the returned class name.
                queryClass(classText.getText().toString());
            }
        });
    }

    /**
     * Looks up the class by its code with a GET request. On success with a map payload, it stores
     * that payload in classData and shows a confirm dialog naming the class, whose confirm button
     * calls register. On failure, it shows a toast built from the server's error message or a
     * generic one.
     */
    private void queryClass(String classCode) {
        showProgress();
        Map<String, Object> params = new HashMap<>();
        params.put("classCode", classCode);
        ServerEngine.serverCallRest("GET", "/app/v1/register/queryclass", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int status, String msg, Map<String, Object> header) {
                if (success) {
                    // Progress and dialog work is posted with runOnUiThread, so it runs on the
                    // main thread whatever thread the callback arrives on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            // If the success payload is not a map, the progress closes with no
                            // dialog and no message, and classData keeps its old contents.
                            if (data.get("data") instanceof Map) {
                                classData = (Map<String, Object>)data.get("data");
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignInFourActivty.this);
                                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        register();
                                    }
                                });
                                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.setTitle("请核对班次信息");
                                alertDialog.setMessage("您的班次为" + StrUtils.o2s(classData.get("className")) + ",请确认");
                                alertDialog.show();
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            String text = "班级信息确认失败";
                            // The server's errorMessage, when present and not blank, replaces the
                            // default text, with a hint to check the class number appended;
                            // otherwise the default text is shown.
                            if (data != null && data.get("errorData") instanceof Map) {
                                Map<String, Object> errorData = (Map<String, Object>)data.get("errorData");
                                if (!StrUtils.isBlank(errorData.get("errorMessage"))) {
                                    text = StrUtils.o2s(errorData.get("errorMessage")) + "，请确认您的班次号是否正确";
                                }
                                ToastManager.getInstance(SignInFourActivty.this).showToast(text);
                            } else {
                                ToastManager.getInstance(SignInFourActivty.this).showToast("班级信息确认失败");
                            }
                        }
                    });
                }

                return false;
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it takes the main looper.
     * register's server callback reaches the UI only through this handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case REGISTER_SUCCESS:
                    // Each case closes the progress shown by register before acting.
                    closeProgress();
                    // Sends the finish broadcast action so that receivers registered for it can
                    // react, then hands the phone number to the login screen through a global
                    // variable.
                    Intent intent = new Intent("SAAS_BROADCAST_FINISH_SIGN");
                    sendBroadcast(intent);
                    DE.setGlobalVar("LOGIN_PHONE_AND_ACCOUNT", StrUtils.o2s(params.get("phone")));
                    Intent intentLogin = new Intent(SignInFourActivty.this, LoginActivityNew.class);
                    // CLEAR_TOP, together with the "register" type, opens the login screen from
                    // this completed sign-up; this activity then finishes.
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intentLogin.setType("register");
                    startActivity(intentLogin);
                    finish();
                    break;
                case REGISTER_FAIL:
                    closeProgress();
                    // The toast appears only when register attached a string, which its callback
                    // always does for this code.
                    if (message.obj instanceof String) {
                        ToastManager.getInstance(SignInFourActivty.this).showToast(String.valueOf(message.obj));
                    }
                    break;
            }
            return false;
        }
    });


    /**
     * Copies this screen's choices and the class lookup results into `params`, then POSTs it as
     * the body, with the verification code sent separately as a request parameter. The outcome
     * goes to mHandler as REGISTER_SUCCESS or REGISTER_FAIL, and mHandler closes the progress.
     */
    private void register() {
        showProgress();
        if (params != null) {
            // A missing classId or unitId becomes whatever StrUtils.o2s returns for null, not an
            // absent key.
            params.put("classId", StrUtils.o2s(classData.get("classId")));
            params.put("unitId", StrUtils.o2s(classData.get("unitId")));
            params.put("userLevel", StrUtils.o2s(key.get("level")));
            // Duties are taken as raw text from the view rather than through a dictionary value.
            params.put("duties", dutyText.getText().toString());
            params.put("politicalOutlook", StrUtils.o2s(key.get("political")));
            params.put("redArmyClotheModel", StrUtils.o2s(key.get("readarmy")));
            // The avatar is sent under a new key with the same value as "headImgUrl" from the
            // earlier step.
            params.put("avatar", params.get("headImgUrl"));
            Map<String, Object> params2 = new HashMap<>();
            // Only the verification code goes in the request parameters; everything else,
            // including "vcode" itself, stays in the body map.
            params2.put("vcode", StrUtils.o2s(params.get("vcode")));
            ServerEngine.serverCallRest("POST", "/app/v1/register/bind", params2, params, new ServerCallback() {
                @Override
                public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String message, Map<String, Object> header) {
                    if (success) {
                        mHandler.sendEmptyMessage(REGISTER_SUCCESS);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = REGISTER_FAIL;
                        // The server's errorMessage is used when it is not blank; a missing data
                        // map, a non-map errorData or a blank message all fall back to the same
                        // generic text.
                        if (data != null) {
                            Object errorData = data.get("errorData");
                            String error = errorData instanceof Map
                                    ? StrUtils.o2s(((Map<String, Object>) errorData).get("errorMessage")) : "";
                            if (!StrUtils.isBlank(error)) {
                                msg.obj = error;
                            } else {
                                msg.obj = "操作失败，请稍后再试";
                            }
                        } else {
                            msg.obj = "操作失败，请稍后再试";
                        }
                        mHandler.sendMessage(msg);
                    }
                    return false;
                }
            });

        } else {
            ToastManager.getInstance(this).showToast("数据异常，请重新注册");
        }
    }

    /**
     * Requests the political, level and readarmy dictionaries in one GET, passing the codes as a
     * list. Each returned list of name/value entries fills a name-to-value map and a name list.
     * The progress is closed whether or not the call succeeds.
     */
    private void queryDict() {
        showProgress();
        List<String> params = new ArrayList<>();
        params.add("political");
        params.add("level");
        params.add("readarmy");
        Map<String, Object> params2 = new HashMap<>();
        params2.put("dictcode", params);
        ServerEngine.serverCallRest("GET", "/app/v1/register/querydict", params2, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean success, int code, String message, Map<String, Object> header) {
                // On failure or an unexpected payload, nothing is filled, so every picker stays
                // inert and submission can never pass validation.
                if (success && data != null && data.get("data") instanceof Map) {
                    Map<String, Object> data2 = (Map<String, Object>)data.get("data");
                    if (data2.get("level") instanceof List) {
                        // Entries are appended to lists that already hold values, so calling this
                        // method a second time would add duplicate names to the dialogs.
                        for (Map<String, Object> m : (List<Map<String, Object>>)data2.get("level")) {
                            level.put(StrUtils.o2s(m.get("name")), StrUtils.o2s(m.get("value")));
                            levelList.add(StrUtils.o2s(m.get("name")));
                        }
                    }
                    if (data2.get("duties") instanceof List) {
                        for (Map<String, Object> m : (List<Map<String, Object>>)data2.get("duties")) {
                            dutyKey.put(StrUtils.o2s(m.get("name")), StrUtils.o2s(m.get("value")));
                            dutyList.add(StrUtils.o2s(m.get("name")));
                        }
                    }
                    if (data2.get("political") instanceof List) {
                        for (Map<String, Object> m : (List<Map<String, Object>>)data2.get("political")) {
                            political.put(StrUtils.o2s(m.get("name")), StrUtils.o2s(m.get("value")));
                            politicalList.add(StrUtils.o2s(m.get("name")));
                        }
                    }
                    if (data2.get("readarmy") instanceof List) {
                        for (Map<String, Object> m : (List<Map<String, Object>>)data2.get("readarmy")) {
                            readarmy.put(StrUtils.o2s(m.get("name")), StrUtils.o2s(m.get("value")));
                            readarmyList.add(StrUtils.o2s(m.get("name")));
                        }
                    }
                    // Only the progress close is posted to the main thread; the maps and lists are
                    // filled inside the callback itself.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                        }
                    });
                }
                return false;
            }
        });
    }

}
