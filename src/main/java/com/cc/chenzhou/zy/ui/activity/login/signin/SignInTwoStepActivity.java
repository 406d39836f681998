/*
 * Collects the second registration step (name, ID number, sex, ethnicity and birth date) and
 * forwards it with the previous step's data to the photo-upload screen. On creation it builds the
 * views and registers a receiver that finishes the screen on a finish broadcast. It also fetches
 * the sex and nation dictionaries, whose name-to-code maps feed the two choice dialogs. Typing an
 * ID number of 14 or more characters fills the birth date through a text watcher, and the date
 * picker then opens on that date. The next button validates the fields in a fixed order and merges
 * them into the "params" map received from the previous screen.
 */
package com.cc.chenzhou.zy.ui.activity.login.signin;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.utils.DateUtil;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 第二步
 */
public class SignInTwoStepActivity extends NewBaseActivity {

    /**
     * nameEdit holds the name; loginId holds the ID number that drives birth-date parsing.
     */
    private EditText nameEdit,loginId;
    /**
     * sexName and nationName show the chosen display names, and timeName holds the birth date
     * string that nextStep later converts.
     */
    private TextView modelName,sexName,timeName,nationName;
    /**
     * Maps each sex display name to its server code; queryDict fills it, and it is read when a
     * choice is made or preselected.
     */
    private Map<String, Object> sexKey = new HashMap<String, Object>();
    /**
     * Sex display names in server order; a list index equals the dialog item index, so the list
     * must stay in step with sexKey.
     */
    private List<String> sexList = new ArrayList<String>();
    /**
     * The same name-to-code map, for the nation dictionary.
     */
    private Map<String, Object> nationKey = new HashMap<String, Object>();
    /**
     * Nation display names in server order, indexed the same way as the nation dialog items.
     */
    private List<String> nationList = new ArrayList<String>();
    /**
     * Holds the codes, not the names, chosen under "sex" and "nation"; a missing key means nothing
     * has been chosen yet, which both nextStep and the dialog preselection test.
     */
    private HashMap<String,Object> paramsKey = new HashMap<String, Object>();

    /**
     * Accepts a 15-character form (first digit 1-9, with a two-digit month 00-12 and day 00-31 in
     * the middle) or an 18-character form whose last character may be X or x; anything else fails
     * isIDCard.
     */
    public final String REGEX_IDCARD = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";
    /**
     * Birth date parts as strings taken from the ID number, e.g. "1990", "03", "07"; they are
     * empty until setBornDataFromIDCode runs and are then used as the date picker's starting date.
     */
    private String bornYear,bornMonth,bornDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in_two_step);
        // initView must run before anything writes to the text views, since the text watcher and
        // setBornDataFromIDCode write to timeName.
        initView();
        /*注册广播*/
        IntentFilter filter = new IntentFilter("SAAS_BROADCAST_FINISH_SIGN");
        // The receiver field is created during instance initialization, so it already exists here;
        // it stays registered until onDestroy.
        SignInTwoStepActivity.this.registerReceiver(myBroadcastReceiver,filter);
        // The dictionaries load asynchronously, and until they arrive the sex and nation rows
        // ignore taps because their lists are empty.
        queryDict();
    }

    /**
     * Fetches the "sex" and "nation" dictionaries in one GET request and fills the name lists and
     * name-to-code maps from the response's "data" object.
     */
    private void queryDict() {
        showProgress();
        List<String> dictCodes = new ArrayList<String>();
        dictCodes.add("sex");
        dictCodes.add("nation");
        Map<String, Object> params = new HashMap<String, Object>();
        // Both dictionary codes are sent as a single list under the "dictcode" key.
        params.put("dictcode", dictCodes);
        ServerEngine.serverCallRest("GET", "/app/v1/register/querydict", params, null, new ServerCallback() {

            @Override
            public boolean serverCallback(String URL, Map<String, Object> mapUri, boolean succ, int code, String message, Map<String, Object> map) {

                // Only a successful call whose "data" is a map is parsed; a missing or non-list
                // "sex" or "nation" entry leaves that list empty.
                if (succ && mapUri != null && mapUri.get("data") instanceof Map) {
                    Map<String, Object> dictMap = (Map<String, Object>) mapUri.get("data");

                    if (dictMap.get("sex") instanceof List) {

                        List<Map<String, Object>> items = (List<Map<String, Object>>) dictMap.get("sex");
                        for (Map<String, Object> map1 : items) {

                            // A duplicate name overwrites the earlier code in the map while the
                            // list keeps both entries, so both dialog rows map to the later code.
                            sexKey.put(StrUtils.o2s(map1.get("name")), StrUtils.o2s(map1.get("value")));
                            sexList.add(StrUtils.o2s(map1.get("name")));
                        }
                    }
                    if (dictMap.get("nation") instanceof List) {
                        List<Map<String, Object>> items = (List<Map<String, Object>>) dictMap.get("nation");
                        for (Map<String, Object> map2 : items) {
                            nationKey.put(StrUtils.o2s(map2.get("name")), StrUtils.o2s(map2.get("value")));
                            nationList.add(StrUtils.o2s(map2.get("name")));
                        }
                    }
                    // Both branches close the progress through runOnUiThread, so the dialog is
                    // closed on the main thread whichever thread delivers the callback.
                    SignInTwoStepActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                        }
                    });
                } else {
                    SignInTwoStepActivity.this.runOnUiThread(new Runnable() {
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

    /**
     * Wires the toolbar and form fields, plus the click handlers for the birth date, sex, nation
     * and next controls.
     */
    private void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        nameEdit = (EditText) findViewById(R.id.login_inputname);
        loginId = (EditText) findViewById(R.id.login_inputid);
        modelName = (TextView) findViewById(R.id.model_name);
        sexName = (TextView) findViewById(R.id.sex_name);
        timeName = (TextView) findViewById(R.id.time_name);
        nationName = (TextView) findViewById(R.id.nation_name);
        // Every edit of the ID number reparses the birth date once the text reaches 14 characters.
        loginId.addTextChangedListener(new IdCodeTextWatcher());
        nameEdit.setSingleLine(true);
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        // Keeps the soft keyboard shown so the focused name field can be typed into at once; the
        // pickers below hide it explicitly before opening.
        this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        /*选择生日*/
        findViewById(R.id.input_date).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Without an ID-derived date the picker opens on today. With one it opens on
                // bornYear/bornMonth/bornDay, with the month minus 1 because DatePickerDialog
                // counts months from 0, so "03" opens on March.
                Calendar cal = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(SignInTwoStepActivity.this, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picked date is written unpadded (e.g. 1990-3-7), whereas the
                        // ID-number path writes 1990-03-07. bornYear and the other parts are not
                        // updated, so reopening the picker still starts from the ID-derived date.
                        String y = String.valueOf(view.getYear());
                        String m = String.valueOf(view.getMonth() + 1);
                        String d = String.valueOf(view.getDayOfMonth());
                        timeName.setText(y + "-" + m + "-" + d);
                    }

                }, TextUtils.isEmpty(bornYear) ? cal.get(Calendar.YEAR) : Integer.parseInt(bornYear),
                        TextUtils.isEmpty(bornMonth) ? cal.get(Calendar.MONTH) : Integer.parseInt(bornMonth)-1,
                        TextUtils.isEmpty(bornDay) ? cal.get(Calendar.DAY_OF_MONTH) : Integer.parseInt(bornDay));
                datePickerDialog.show();
            }
        });
        //下一步
        findViewById(R.id.btn_login).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                nextStep();
            }
        });

        /*选择性别*/
        findViewById(R.id.sex_select).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // With an empty list (dictionary not loaded or request failed) the tap does
                // nothing.
                if (sexList.size() > 0) {
                    String[] items = new String[sexList.size()];
                    sexList.toArray(items);
                    // A value of -1 tells the dialog to preselect nothing; otherwise the row whose
                    // code equals the stored sex code is checked.
                    int checkedItem = -1;
                    for (int i = 0; i < sexList.size(); i++) {
                        if (paramsKey.get("sex") != null && paramsKey.get("sex").equals(sexKey.get(sexList.get(i)))) {
                            checkedItem = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(SignInTwoStepActivity.this);
                    builder2.setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Stores the code rather than the display name, so nextStep sends the
                            // server value while sexName shows the readable name.
                            paramsKey.put("sex", sexKey.get(sexList.get(i)));
                            sexName.setText(sexList.get(i));
                            dialogInterface.dismiss();
                        }
                    });
                    builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog editDialog2 = builder2.create();
                    editDialog2.setTitle("性别");
                    editDialog2.show();
                }
            }
        });
        /*选择民族*/
        findViewById(R.id.nation_select).setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Follows the same flow as the sex picker, using the nation list, the nation map
                // and the "nation" key.
                if (nationList.size() > 0) {
                    String[] items2 = new String[nationList.size()];
                    nationList.toArray(items2);
                    int checkedItem = -1;
                    for (int i = 0; i < nationList.size(); i++) {
                        if (paramsKey.get("nation") != null && paramsKey.get("nation").equals(nationKey.get(nationList.get(i)))) {
                            checkedItem = i;
                            break;
                        }
                    }
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(SignInTwoStepActivity.this);
                    builder2.setSingleChoiceItems(items2, checkedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            paramsKey.put("nation", nationKey.get(nationList.get(i)));
                            nationName.setText(nationList.get(i));
                            dialogInterface.dismiss();

                        }
                    });
                    builder2.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog editDialog2 = builder2.create();
                    editDialog2.setTitle("民族");
                    editDialog2.show();
                }
            }
        });
    }

    /**
     * Checks name, ID presence, ID format, sex, nation and birth date in that order, stopping at
     * the first problem with a toast. Only when all pass does it build and forward the parameters.
     */
    private void nextStep() {
        if (StrUtils.isBlank(nameEdit.getText().toString().trim())) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请输入姓名");
            return;
        }
        if (StrUtils.isBlank(loginId.getText().toString().trim())) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请输入身份证号码");
            return;
        }
        // The trimmed number must match REGEX_IDCARD, so an entry that only filled the birth date
        // can still be rejected here.
        if (!isIDCard(loginId.getText().toString().trim())) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请输入正确的身份证号码");
            return;
        }
        // paramsKey holds a value only after a dialog choice, so this catches a picker that was
        // never used.
        if (StrUtils.isBlank(paramsKey.get("sex"))) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请选择性别");
            return;
        }
        if (StrUtils.isBlank(paramsKey.get("nation"))) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请选择民族");
            return;
        }
        if (StrUtils.isBlank(timeName.getText().toString().trim())) {
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("请选择出生日期");
            return;
        }
        // Reads the map passed in by the previous step. If it is absent a warning shows but an
        // empty map is used, so the flow continues with only this step's fields.
        HashMap<String, Object> intentParams = (HashMap<String, Object>) SignInTwoStepActivity.this.getIntent().getSerializableExtra("params");
        if (intentParams == null) {
            intentParams = new HashMap<String, Object>();
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("数据异常，请重新注册");
        }
        if (intentParams != null) {
            intentParams.put("name", nameEdit.getText().toString().trim());
            // DateUtil converts the timeName string using the "yyyy-MM-dd" pattern before it is
            // sent.
            intentParams.put("birthday", DateUtil.getLongTime(timeName.getText().toString().trim(), "yyyy-MM-dd"));
            intentParams.put("certificateNum", loginId.getText().toString().trim());
            intentParams.put("sex", StrUtils.o2s(paramsKey.get("sex")));
            intentParams.put("nation", StrUtils.o2s(paramsKey.get("nation")));

            Intent intent = new Intent(this, SignInUploadImgActivity.class);
            // A new HashMap copy goes into the intent, so later changes to intentParams here do
            // not reach the map handed to the next screen.
            intent.putExtra("params", new HashMap<>(intentParams));
            startActivity(intent);
        } else
            ToastManager.getInstance(SignInTwoStepActivity.this).showToast("数据异常，请重新注册");
    }

    //判断传入的身份证号码是否正确
    public boolean isIDCard(String idCard) throws PatternSyntaxException {
        // The pattern is compiled anew on each call, and matches() requires the whole string to
        // fit.
        return Pattern.compile(REGEX_IDCARD).matcher(idCard).matches();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        SignInTwoStepActivity.this.unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Finishes this screen when a broadcast with the action "SAAS_BROADCAST_FINISH_SIGN" arrives,
     * so any sender of that action can close this step while it is still in the back stack.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if ("SAAS_BROADCAST_FINISH_SIGN".equals(action)) {
                finish();
            }
        }
    };

    /**
     * Reads the 18-digit layout (a 15-digit number first gets "19" before its two-digit year):
     * characters 6-9 are the year, 10-11 the month, 12-13 the day. For
     * example, "...19900307..." gives 1990, 03, 07 and shows "1990-03-07". Integer.parseInt throws
     * if those positions are not digits.
     */
    public void setBornDataFromIDCode(String idCode) {
        // Blank input leaves the born fields and timeName unchanged.
        if (!TextUtils.isEmpty(idCode)) {

            Calendar cal = Calendar.getInstance();
            int curDay = cal.get(Calendar.DAY_OF_MONTH);
            int curMonth = cal.get(Calendar.MONTH) + 1;
            int curYear = cal.get(Calendar.YEAR);
            // A 15-character number gets "19" inserted after the six-character prefix, so the same
            // offsets work for both lengths.
            if (idCode.length() == 15) {
                idCode = idCode.substring(0, 6) + "19" + idCode.substring(6);
            }
            bornYear = idCode.substring(6, 10);
            bornMonth = idCode.substring(10, 12);
            bornDay = idCode.substring(12, 14);

            // Out-of-range parts fall back to today's values: a year after the current one becomes
            // the current year, and a month such as "13" becomes the current month number without
            // padding, e.g. "3".
            if(Integer.parseInt(bornYear) > curYear){
                bornYear = curYear  + "";
            }else {
                bornYear = idCode.substring(6, 10);
            }

            if(Integer.parseInt(bornMonth) > 12){
                bornMonth = curMonth  + "";
            }else {
                bornMonth = idCode.substring(10, 12);
            }

            // Only a day above 31 is replaced by today's day; values up to 31 pass through as
            // typed.
            if(Integer.parseInt(bornDay) > 31){
                bornDay = curDay  + "";
            }else {
                bornDay = idCode.substring(12, 14);
            }

            // Overwrites any date picked earlier, so editing the ID after using the picker resets
            // the shown birth date.
            timeName.setText(bornYear + "-" + bornMonth + "-" + bornDay);

        }
    }

    /**
     * Listens on the ID field and reparses the birth date after each change.
     */
    class IdCodeTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String idCode = s.toString().trim();
            // At 14 characters, offsets 6-13 exist, so the substrings in setBornDataFromIDCode
            // stay in range; shorter input is ignored.
            if(idCode.length() >= 14){
                setBornDataFromIDCode(idCode);
            }
        }
    }
}
