/*
 * Edits one field of the signed-in user's profile and saves it to the server. The "changeType" in
 * the intent's "extra" map picks the input: "0" is a text box, "1" a single choice from a server
 * dictionary, "2" a date picker, "3" a time picker, and "4" a phone panel that opens another
 * screen. The toolbar's "完成" item checks the input and builds a one-entry map from the "property"
 * key to the new value, and modifyInfo posts it. The reply reaches mHandler, which updates the
 * locally stored login user and finishes with RESULT_OK. Phone changes come back through
 * onActivityResult instead.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.login.LoginSetPhoneActivity;
import com.cc.chenzhou.zy.ui.adapter.ListViewAdapter;
import com.cc.chenzhou.zy.ui.utils.DateUtil;
import com.google.android.material.textfield.TextInputLayout;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.LoginUserHelper;
import creator.eamp.cc.contact.db.entity.LoginUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The screen is driven by intent extras rather than by subclasses: each mode only makes its own
 * layout panel visible.
 */
public class EditInfoActivity extends BaseActivity {
    private Toolbar toolbar;
    //EDITVIEW
    private EditText editText;
    /**
     * Shows the picked date or time as text; at save it is parsed back with "yyyy-MM-dd" for mode
     * "2" or "HH:mm" for mode "3".
     */
    private TextView timeText;
    private TextInputLayout textInputLayout;
    //SELECTVIEW
    private ListView seListView;
    //数据
    private HashMap<String, Object> extra;
    //单选ADAPTER
    private ListViewAdapter listViewAdapter;
    /**
     * Message codes posted from the save callback to mHandler.
     */
    private final int EDIT_INFO_OK = 1010;
    private final int EDIT_INFO_ERR = 1011;
    /**
     * Request code shared by every phone-change screen this activity starts, matched in
     * onActivityResult.
     */
    private final int REQ_CHANGE_PHONE = 10010;
    //    extra_1=4 时显示手机号修改
    private int extra_1 = 0;
    //位置
    private int checkPoi = -1;
    //值
    private List options;

    /**
     * The layout must be set before initView, because initView looks up its views with
     * findViewById.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_info);
        initView();
    }

    /**
     * Wires the toolbar first, including the save handler, then reads the extras and reveals the
     * panel for the chosen mode.
     */
    private void initView() {
        toolbar = findViewById(R.id.toolbar_edit);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both menu items start hidden; modify_button is shown again only for changeType "0" to
        // "3".
        toolbar.inflateMenu(R.menu.person_toolbar_menu);
        toolbar.getMenu().findItem(R.id.modify_save).setVisible(false);
        toolbar.getMenu().findItem(R.id.modify_button).setVisible(false).setTitle("完成");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every path returns false, including after a successful submit; an invalid input
                // shows a toast and stops before modifyInfo.
                if (item.getItemId() == R.id.modify_button) {
                    Map<String, Object> value = new HashMap<>();
                    // Text is trimmed before both the blank check and the submit, so input made
                    // only of spaces is rejected.
                    if ("0".equals(extra.get("changeType"))||"4".equals(extra.get("changeType"))){
                        if (StrUtils.isBlank(editText.getText().toString().trim()) ){
                            ToastManager.getInstance(EditInfoActivity.this).showToast("修改内容不能为空");
                            return false;
                        }
                        // The ID-number pattern is applied only when the edited property is
                        // "certificateNum"; other text fields just need to be non-blank.
                        if ("certificateNum".equals(extra.get("property")) && !isIDCard(editText.getText().toString().trim())){
                            ToastManager.getInstance(EditInfoActivity.this).showToast("请输入正确的身份证号码");
                            return false;
                        }
                        value.put(StrUtils.o2s(extra.get("property")), editText.getText().toString().trim());
                    }else if ("1".equals(extra.get("changeType"))){
                        // checkPoi stays -1 until the user taps a row or queryDict preselects the
                        // current value.
                        if (checkPoi < 0) {
                            ToastManager.getInstance(EditInfoActivity.this).showToast("请选择修改内容");
                            return false;
                        }
                        // options stays null when the dictionary request failed, so the save then
                        // does nothing and shows no toast.
                        if (options == null){
                            return false;
                        }
                        // The option's "value" is sent, while its "name" is what the list displays
                        // and what preselection compares against.
                        Map optionsItem = (Map) options.get(checkPoi);
                        value.put(StrUtils.o2s(extra.get("property")), StrUtils.o2s(optionsItem.get("value")) );
                    }else if ("2".equals(extra.get("changeType")) ||"3".equals(extra.get("changeType"))){
                        if (StrUtils.isBlank(timeText.getText())){
                            ToastManager.getInstance(EditInfoActivity.this).showToast("请选择时间");
                            return false;
                        }
                        // The displayed text is turned into a long by DateUtil with the pattern
                        // for the mode, for example "1990-05-03" with "yyyy-MM-dd" for changeType
                        // "2".
                        value.put(StrUtils.o2s(extra.get("property")),
                                DateUtil.getLongTime(timeText.getText().toString(),
                                        "2".equals(extra.get("changeType")) ? "yyyy-MM-dd" : "HH:mm"));
                    }

                    modifyInfo(value);
                }

                return false;
            }
        });

        //获取传入的数据
        extra = (HashMap<String, Object>) getIntent().getSerializableExtra("extra");
        // A missing extra is read as 0, so the phone-only branches run only when the caller passes
        // 4 explicitly.
        extra_1 = getIntent().getIntExtra("extra_1", 0);
        seListView = findViewById(R.id.se_list);
        editText = findViewById(R.id.edit_info);
        timeText = findViewById(R.id.time_text);
        textInputLayout = findViewById(R.id.input_name);
        // A null "extra" is allowed; then only the extra_1 == 4 branch at the bottom can show
        // anything.
        if (extra != null) {
            if ("0".equals(extra.get("changeType"))) {
                //编辑框
                toolbar.getMenu().findItem(R.id.modify_button).setVisible(true);
                findViewById(R.id.edit_line).setVisibility(View.VISIBLE);
                editText.setText(StrUtils.o2s(extra.get("value")));
                // Moves the cursor to the end of the pre-filled value.
                editText.setSelection(editText.getText().length());
                toolbar.setTitle(StrUtils.o2s(extra.get("name")));

            } else if ("1".equals(extra.get("changeType"))) {
                toolbar.getMenu().findItem(R.id.modify_button).setVisible(true);
                //选择框
                findViewById(R.id.sex_select).setVisibility(View.VISIBLE);
                // The dictionary request is asynchronous; its callback fills the adapter created
                // just below and may set checkPoi.
                queryDict(StrUtils.o2s(extra.get("dictKey")));
                listViewAdapter = new ListViewAdapter<Map<String, Object>>(EditInfoActivity.this,R.layout.item_edit_se) {
                    @Override
                    public void convert(int position, View view, Map<String, Object> item) {
                        RadioButton se_select = view.findViewById(R.id.se_select);
                        TextView item_title = view.findViewById(R.id.item_title);
                        item_title.setText(StrUtils.o2s(item.get("name")));

                        // Each row's radio button mirrors checkPoi. After a tap the whole list is
                        // redrawn, so only one button ends up checked.
                        se_select.setChecked(checkPoi == position);
                    }
                };
                seListView.setAdapter(listViewAdapter);
                seListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        checkPoi = position;
                        listViewAdapter.notifyDataSetChanged();
                    }
                });
                toolbar.setTitle(StrUtils.o2s(extra.get("name")));
            } else if ("2".equals(extra.get("changeType")) || "3".equals(extra.get("changeType"))) {
                //时间选择
                toolbar.getMenu().findItem(R.id.modify_button).setVisible(true);
                findViewById(R.id.time_select).setVisibility(View.VISIBLE);
                findViewById(R.id.time_select).setOnClickListener(new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View view) {
                        // The date dialog opens on today's date, while the time dialog below opens
                        // at 00:00 in 24-hour mode.
                        Calendar calendar = Calendar.getInstance();
                        if ("2".equals(extra.get("changeType"))){
                            DatePickerDialog datePickerDialog = new DatePickerDialog(EditInfoActivity.this
                                    , new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker months are zero-based, hence the +1. For example,
                                    // the fifth day of the third month of 2024 builds "2024-3-5"
                                    // before DateUtil formats it.
                                    String sbDate = String.valueOf(view.getYear()) + "-" + (view.getMonth()+1)
                                            + "-" + view.getDayOfMonth();
                                    // The same pattern is passed as the input and output format,
                                    // matching the one getLongTime uses at save.
                                    timeText.setText(DateUtil.tranFormatDatetring(sbDate,"yyyy-MM-dd","yyyy-MM-dd"));
                                }
                            },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                            datePickerDialog.show();
                        }else {
                            TimePickerDialog timePickerDialog = new TimePickerDialog(EditInfoActivity.this
                                    , new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    // Hour and minute are joined without padding, for example
                                    // "9:5", before DateUtil formats them with "HH:mm".
                                    String sbDate = String.valueOf(hourOfDay) + ":" + String.valueOf(minute);
                                    timeText.setText(DateUtil.tranFormatDatetring(sbDate,"HH:mm","HH:mm"));
                                }
                            }
                                    ,0
                                    ,0
                                    ,true);
                            timePickerDialog.show();
                        }
                    }
                });

                ((TextView) findViewById(R.id.time_name)).setText(StrUtils.o2s(extra.get("name")));
            }
            else if ("4".equals(extra.get("changeType"))){
                // In changeType "4" the current number comes from the extra's "value", and the
                // button opens RevisePasswordActivity with type "phone" and that number under
                // "tel".
                findViewById(R.id.phone_edit_lin).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.cur_phone_text)).setText("您当前手机号:"+StrUtils.o2s(extra.get("value")));
                findViewById(R.id.change_phone).setOnClickListener(new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View view) {
                        Intent intent = new Intent();
                        intent.setType("phone");
                        intent.putExtra("tel",StrUtils.o2s(extra.get("value")));
                        intent.setClass(EditInfoActivity.this, RevisePasswordActivity.class);
                        startActivityForResult(intent,REQ_CHANGE_PHONE);
                    }
                });
            }
            else if (extra_1 == 4){
                findViewById(R.id.phone_edit_lin).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.cur_phone_text)).setText("您当前手机号");
                findViewById(R.id.change_phone).setOnClickListener(new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View view) {
                        Intent intent = new Intent();
                        intent.setClass(EditInfoActivity.this, LoginSetPhoneActivity.class);
                        startActivityForResult(intent,REQ_CHANGE_PHONE);
                    }
                });
            }
        }
        else if (extra_1 == 4){
            findViewById(R.id.phone_edit_lin).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.cur_phone_text)).setText("您当前手机号:"+(StrUtils.isBlank(DE.getGlobalVar("phone"))?"暂无":DE.getGlobalVar("phone")));
            findViewById(R.id.change_phone).setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("intentSource","me");
                    intent.setClass(EditInfoActivity.this, LoginSetPhoneActivity.class);
                    startActivityForResult(intent,REQ_CHANGE_PHONE);
                }
            });

        }
    }

    /**
     * The first alternative accepts 15 digits: a non-zero lead, 7 digits, a two-digit month and
     * day, then 3 digits. The second accepts 18 characters: a 6-digit area, a 4-digit year
     * starting 1 to 9, month, day, then 4 digits or 3 digits plus X or x.
     */
    public final String REGEX_IDCARD = "^(^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$)|(^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$)$";

    /**
     * The pattern is compiled on every call, and matches() needs the whole trimmed string to fit,
     * not just a prefix.
     */
    public boolean isIDCard(String IDCard) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile(REGEX_IDCARD);
        Matcher matcher = pattern.matcher(IDCard);
        return matcher.matches();
    }

    /**
     * Sends a POST to the user's record by id, with categoryId from the global variables as the
     * params map and the one-entry value map as the body. The spinner stays up until mHandler
     * closes it.
     */
    private void modifyInfo(Map<String,Object> value) {
        showProgress("信息提交中...");
        String url = String.format("/app/v1/saasusers/%s", DE.getUserId());
        Map<String, Object> map = new HashMap<>();
        map.put("categoryId", DE.getGlobalVar("categoryId"));
        // The callback forwards its result to mHandler, so the UI work and the local user update
        // run on the thread the handler was built on. That is the thread that constructed the
        // activity.
        ServerEngine.serverCallRest("POST", url, map, value, new ServerCallback() {
            @Override
            public boolean serverCallback(String requestCode, Map<String, Object> serverBack, boolean ok, int statusCode, String errorMsg, Map<String, Object> resHeaders) {
                if (ok && serverBack != null) {
                    Message message = Message.obtain();
                    message.what = EDIT_INFO_OK;
                    // Only the response's "data" is passed on; the handler treats a null or
                    // non-map result as a failure.
                    message.obj = serverBack.get("data");
                    mHandler.sendMessage(message);
                }else {
                    mHandler.sendEmptyMessage(EDIT_INFO_ERR);
                }
                return false;
            }
        });
    }

    /**
     * Handler.Callback with no Looper argument binds to the looper of the thread that initialises
     * this field.
     */
    private Handler mHandler = new Handler((new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The progress dialog is closed for every message, whether success, error or unknown
            // code.
            closeProgress();
            switch (msg.what){
                case EDIT_INFO_OK:{
                    if (msg.obj != null && msg.obj instanceof Map){
                        Map resBody = (Map) msg.obj;
                        //更新本地登录用户信息
                        LoginUser loginUser = LoginUserHelper.getLoginUser(DE.getUserId());
                        loginUser.putValue(StrUtils.o2s(extra.get("property")),resBody.get(StrUtils.o2s(extra.get("property"))));
                        LoginUserHelper.initLoginBean(loginUser);
                        // RESULT_OK tells the caller that the profile changed and can be reloaded.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        ToastManager.getInstance(EditInfoActivity.this).showToast("修改信息失败");
                    }
                }break;
                case EDIT_INFO_ERR:{
                    ToastManager.getInstance(EditInfoActivity.this).showToast("修改信息失败");
                }break;
                default:;break;

            }
            return false;
        }
    }));
    /**
    * 描述：查询数据字典
    * @param dictKey 字典名称
    */
    private void queryDict(String dictKey) {
        showProgress();
        List<String> codes = new ArrayList<>();
        codes.add(dictKey);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("code", codes);
        ServerEngine.serverCallRest("GET", "/udp/v1/dictionaries", params, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String requestCode, final Map<String, Object> serverBack, boolean ok, int statusCode, String errorMsg, Map<String, Object> resHeaders) {
                if (ok && serverBack != null && serverBack.get("data") instanceof Map) {
                    final Map result = (Map) serverBack.get("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both the success and failure paths close the spinner opened at the
                            // start of queryDict.
                            closeProgress();
                            //对应code
                            String dictCode = StrUtils.o2s(extra.get("dictKey"));
                            //对应值
                            String dictCodeValue = StrUtils.o2s(extra.get("value"));
                            if (result.get(dictCode) instanceof Map){
                                Map resultMap = (Map) result.get(dictCode);
                                options = (List) resultMap.get("options");
                                //进入选中数据
                                if (options!=null){
                                    // The loop does not break, so if several options share the
                                    // current name the last one is selected. For example, a
                                    // current value of "女" matching options[1] sets checkPoi to 1.
                                    for (int i = 0;i<options.size();i++){
                                        if (!StrUtils.isBlank(dictCodeValue)
                                                && dictCodeValue.equals(((Map)options.get(i)).get("name"))){
                                            checkPoi = i;
                                        }
                                    }
                                    // The list is filled only after checkPoi is set, so the first
                                    // draw already shows the current value checked.
                                    listViewAdapter.setList(options);
                                    listViewAdapter.notifyDataSetChanged();
                                }
                            }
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

    /**
     * Only REQ_CHANGE_PHONE results are handled. RESULT_OK passes success on to this screen's
     * caller and closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_CHANGE_PHONE){
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }else if (resultCode == 1110){
                ((TextView)findViewById(R.id.cur_phone_text)).setText("您当前手机号:"+(StrUtils.isBlank(DE.getGlobalVar("phone"))?"暂无":DE.getGlobalVar("phone")));
            }
        }
    }
}
