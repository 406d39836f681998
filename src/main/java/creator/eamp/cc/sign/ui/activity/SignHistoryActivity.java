/*
 * Shows a monthly sign-in calendar as a list header above one day's sign-in records, filled from
 * two REST endpoints. onCreate builds the views through initView, focuses today and requests
 * today's records. Each month change requests that month's status, whose days are re-keyed as
 * yyyy-MM-dd and passed to the calendar as marks. Network callbacks do not update views
 * themselves: each posts one of four message codes to mHandler, which updates the marks, the day
 * count, the empty-state label and the list. Tapping a location-type record opens a detail screen,
 * and a RESULT_OK return reloads the selected day.
 */
package creator.eamp.cc.sign.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.sign.R;
import creator.eamp.cc.sign.ui.adapter.SignHistoryDetailAdapter;
import creator.eamp.cc.sign.ui.views.SigninCalendar;
import creator.eamp.cc.sign.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：签到日期记录
 */
public class SignHistoryActivity extends BaseActivity{
    /**
     * Message codes: each query callback posts its request's OK or ERR code, and handleMessage
     * switches on them.
     */
    private static final int GET_STATUS_OK  = 1000;
    private static final int GET_STATUS_ERR = 1001;
    private static final int GET_DATA_OK  = 1002;
    private static final int GET_DATA_ERR = 1003;
    /**
     * Request code for the detail screen; onActivityResult reloads only when this code returns
     * with RESULT_OK.
     */
    private final    int     REQUEST_MODY_DETAIL=10010;

    private RecyclerView listView;

    private SigninCalendar calendar;
    /**
     * Calendar marks keyed by yyyy-MM-dd day string, valued with the sign-in type; cleared and
     * refilled on each successful status reply, then handed to calendar.addMarks.
     */
    private Map<String, Object> list = new HashMap<>();
    private TextView choiceMonthInfo;
    private TextView choiceDaySignState;

    private TextView tv_no_sign_history;
    private SignHistoryDetailAdapter historyAdapter;
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    /**
     * Focused day in yyyy-MM-dd form: today after onCreate, then whichever same-month day was
     * tapped, so a return from the detail screen reloads that day.
     */
    private String selectDateFormat;
    /**
     * Records backing the adapter; a GET_DATA_OK reply replaces this reference with the server's
     * list.
     */
    List<Map<String, Object>> signListDetail = new ArrayList<>();

    /** 使用handler更新UI */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_STATUS_OK:
                    // Status reply: marks are rebuilt from data.signIn, whose entries hold a
                    // yyyyMMdd day and an optional signinType.
                    if(list!=null){
                        list.clear();
                    }
                    Map<String, Object> resultStatus = (Map) ((Map) msg.obj).get("data");
                    List<Map<String, String>> listSign = (List) resultStatus.get("signIn");
                    // The cast requires daySize to arrive as a Double; it is shown through
                    // intValue, so 12.0 becomes "12".
                    Double signDays = (Double) resultStatus.get("daySize");
                    if(listSign!=null&&listSign.size()>0){
                        for(Map<String, String> itemMap: listSign){
                            String signDay = itemMap.get("day");
                            // Converts the server's yyyyMMdd day to yyyy-MM-dd, the same form as
                            // the dates the calendar hands back on clicks.
                            String daySign = getFormatDateYMDString(signDay, "yyyyMMdd", "yyyy-MM-dd");
                            Object signType = null;
                            Object object = ((Map) itemMap).get("signinType");
                            if (object != null) {
                                signType = object;
                            } else {
                                // Entries lacking signinType are marked as "normal".
                                signType = "normal";
                            }
                            list.put(daySign, signType);
                        }
                    }

                    calendar.addMarks(list);
                    if(signDays!=null){
                        choiceDaySignState.setText(String.format(getString(R.string.sign_day),signDays.intValue()+""));
                    }

                    break;
                case GET_STATUS_ERR:
                    tv_no_sign_history.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(SignHistoryActivity.this).showToast("未获取数据，请检查网络设置");
                    break;
                // Day reply: the records come from the data key; a null or empty list shows the
                // no-history label.
                case GET_DATA_OK:
                    Map<String, Object> result = (Map) msg.obj;
                    signListDetail = (List) result.get("signIn");
                    signListDetail = (List) result.get("data");
                    if(signListDetail==null || signListDetail.size()==0){
                        tv_no_sign_history.setVisibility(View.VISIBLE);
                    }else {
                        tv_no_sign_history.setVisibility(View.GONE);
                    }
                    historyAdapter.setDataList(signListDetail);
                    // The adapter sits inside the header wrapper, so the wrapper is notified and
                    // its positions keep the header at row 0.
                    headerAndFooterWrapper.notifyDataSetChanged();
                    break;
                case GET_DATA_ERR:
                    tv_no_sign_history.setVisibility(View.VISIBLE);
                    ToastManager.getInstance(SignHistoryActivity.this).showToast("获取数据失败，请检查网络设置");
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before the calendar calls below because it is what assigns calendar.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_history);
        setImageToolbar(R.id.history_appbar,R.drawable.appbar_head_bac,false);
        Toolbar toolbar = findViewById(R.id.history_toolbar);
        toolbar.setTitle("签到历史");
        toolbar.setTitleTextColor(Color.parseColor("#333333"));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View headView = LayoutInflater.from(this).inflate(R.layout.sign_history_head_view, null);
        // Must be yyyy-MM-dd: initView splits it on '-' and querySignIn parses it with that
        // pattern.
        selectDateFormat = DateUtil.getCurrentDate();
        initView(headView,selectDateFormat);
        signListDetail.clear();
        calendar.removeAllBgColor();
        calendar.setCalendarDayBgColor(selectDateFormat, R.drawable.sign_calendar_date_focused);
        querySignIn(selectDateFormat);
    }

    /**
     * The calendar and month labels live inside the header view, so they are looked up from head,
     * while the list and empty label come from the activity layout.
     */
    private void initView(View head,String currentDate) {
        historyAdapter = new SignHistoryDetailAdapter(this.getApplicationContext(), R.layout.item_sign_history_detail);
        historyAdapter.setDataList(signListDetail);
        listView = findViewById(R.id.sign_his_detail);
        listView.setLayoutManager(new LinearLayoutManager(this));
        headerAndFooterWrapper = new HeaderAndFooterWrapper(historyAdapter);
        listView.setAdapter(headerAndFooterWrapper);
        headerAndFooterWrapper.addHeaderView(head);
        headerAndFooterWrapper.notifyDataSetChanged();

        tv_no_sign_history = findViewById(R.id.tv_no_sign_history);
        // pop signin
        choiceMonthInfo = head.findViewById(R.id.tv_calendar_month);
        choiceDaySignState = head.findViewById(R.id.tv_signin_num);
        calendar = (SigninCalendar) head.findViewById(R.id.popupwindow_calendar);

        // 更新日历显示月份
        choiceMonthInfo.setText(String.format(getString(R.string.sign_date), calendar.getCalendarYear() + "",
                SigninCalendar.getCalendarMonth() + ""));

        // Starts the month status request; its reply fills list later through mHandler, so the
        // addMarks call below shows only what list holds at that moment.
        querySignInStatus();
        // 显示当前日期所在月份
        if (currentDate != null) {
            // For a YYYY-MM-DD string, year is the text before the first '-' and month the text
            // between the first and last '-', so "07" parses to 7.
            int year = Integer.parseInt(currentDate.substring(0, currentDate.indexOf("-")));
            int month = Integer.parseInt(currentDate.substring(currentDate.indexOf("-") + 1, currentDate.lastIndexOf("-")));
            choiceMonthInfo.setText(String.format(getString(R.string.sign_date), year + "",
                    month + ""));
            calendar.showCalendar(year,month);
            calendar.setCalendarDayBgColor(currentDate, R.drawable.sign_calendar_date_focused);
        }
        calendar.addMarks(list);

        // 监听所选中的日期
        calendar.setOnCalendarClickListener(new SigninCalendar.OnCalendarClickListener() {
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                // Month of the tapped cell, parsed the same way as in the currentDate block above.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));

                // A tapped cell belonging to the previous month only pages back: the difference is
                // 1, or -11 when January is shown and a December cell is tapped (1 - 12 = -11).
                if ((SigninCalendar.getCalendarMonth() - month == 1) || (SigninCalendar.getCalendarMonth() - month == -11)) {
                    calendar.lastMonth();
                } else if ((month - SigninCalendar.getCalendarMonth() == 1) || (month - SigninCalendar.getCalendarMonth() == -11)) {
                    // Next-month cell: month is one greater, or 1 while December is shown (1 - 12
                    // = -11), so the calendar pages forward instead of selecting.
                    calendar.nextMonth();
                } else {
                    // Same-month tap: empties the shown records, moves the focus mark and requests
                    // the tapped day.
                    if (signListDetail != null) {
                        signListDetail.clear();
                    }
                    // 先清除之前操作
                    calendar.removeAllBgColor();
                    calendar.setCalendarDayBgColor(dateFormat, R.drawable.sign_calendar_date_focused);

                    selectDateFormat = dateFormat;
                    querySignIn(dateFormat);
                    historyAdapter.setDataList(signListDetail);
                    headerAndFooterWrapper.notifyDataSetChanged();
                }
            }
        });

        // 监听当前月份
        calendar.setOnCalendarDateChangedListener(new SigninCalendar.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Each month change retitles the header and refetches marks for the calendar's new
                // month.
                choiceMonthInfo.setText(String.format(getString(R.string.sign_date), year + "",
                        month + ""));
                querySignInStatus();
            }
        });
        historyAdapter.setOnItemClickListener(new SignHistoryDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position 0 is the header row, so the data index is position - 1; the bare if
                // guards the whole try block.
                if(position>=1)
                try{
                    Map<String, Object> item = (Map<String, Object>)historyAdapter.getItem(position-1);
                    if(item!=null){
                        // Only location-type records open the detail screen, which receives their
                        // signinId.
                        if("location".equals(StrUtils.o2s(item.get("signinType")))){
                            String signinId= (String) item.get("signinId");
                            Intent intent=new Intent();
                            intent.putExtra("signinId",signinId);
                            intent.setClass(getApplicationContext(),SignInDetailActivity.class);
                            // Started for a result so that onActivityResult can reload the focused
                            // day.
                            startActivityForResult(intent,REQUEST_MODY_DETAIL);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /** 查询签到状态 */
    private void querySignInStatus() {
        Map<String, Object> paramsMap = new HashMap<>();
        // Start and end times are taken from indexes 0 and 1 of the month's range and are sent
        // only when that list is non-empty.
        List <String> timeList=DateUtils.getFirstAndLastDayInMonth(calendar.getCalendarYear(), SigninCalendar.getCalendarMonth());
        if(timeList!=null && timeList.size()>0){
            paramsMap.put("startTime",timeList.get(0));
            paramsMap.put("endTime",timeList.get(1));
        }
        // The reply is not applied here; the result map is handed to mHandler so all view updates
        // happen in handleMessage.
        ServerEngine.serverCallRest("GET", "/app/v1/signins/status", paramsMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams) {
                // Message.obtain takes a pooled Message; only successful replies attach the result
                // map as obj.
                Message msgS = Message.obtain();
                if (success) {
                    msgS.obj = result;
                    msgS.what = GET_STATUS_OK;
                    mHandler.sendMessage(msgS);
                } else {
                    msgS.what = GET_STATUS_ERR;
                    mHandler.sendMessage(msgS);
                }
                return false;
            }
        });
    }


    /** 查询某天的签到记录 */
    private void querySignIn(String signinDay) {
        // The progress indicator is closed in the callback on both success and failure.
        showProgress();
        Map<String, Object> paramsMap = new HashMap<>();
        // The yyyy-MM-dd day is converted to yyyyMMdd and sent both as the day query parameter and
        // as the last path segment.
        paramsMap.put("day", getFormatDateYMDString(signinDay, "yyyy-MM-dd", "yyyyMMdd"));
        paramsMap.put("userId", DE.getUserId());
        ServerEngine.serverCallRest("GET", "/app/v1/signins/day/"+getFormatDateYMDString(signinDay, "yyyy-MM-dd", "yyyyMMdd"),
                paramsMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String tag, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams) {
                closeProgress();
                Message msgS = Message.obtain();
                if (success) {
                    msgS.obj = result;
                    msgS.what = GET_DATA_OK;
                    mHandler.sendMessage(msgS);
                } else {
                    msgS.what = GET_DATA_ERR;
                    mHandler.sendMessage(msgS);
                }
                return false;
            }
        });
    }

    /**
     * 描述：将日期从一种格式转到另一种格式.
     *
     * @param beforeFormat String
     * @param afterFormat  String
     * @param dateStr      String
     * @return String
     */
    private String getFormatDateYMDString(String dateStr, String beforeFormat, String afterFormat) {
        // Parses dateStr with beforeFormat, then formats the parsed Date with afterFormat; parse
        // exceptions are caught and printed, not rethrown. Both formatters are built per call with
        // the default locale.
        SimpleDateFormat beforeSdf = new SimpleDateFormat(beforeFormat);
        SimpleDateFormat afterSdf = new SimpleDateFormat(afterFormat);
        Date nowTime = null;
        try {
            nowTime = beforeSdf.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return afterSdf.format(nowTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The focused day is reloaded only when the detail screen finishes with RESULT_OK for this
        // request code.
        if(requestCode==REQUEST_MODY_DETAIL && resultCode== Activity.RESULT_OK){
            querySignIn(selectDateFormat);
        }
    }
}
