/*
 * Shows a three-row settings list: a switch for all notifications, a switch for do-not-disturb,
 * and a row with start and end times for the quiet period. State lives in DE global values:
 * NOTICE_NEED holds "YES" or "NO", and the two NOTICE_TIME_BUCKET values hold "HH:mm" strings or
 * are blank when do-not-disturb is off. initData reads those values into isShowDisturb and two
 * Calendars before initView builds the adapter, which reads them while binding. Time picker
 * results write both a Calendar and its global value, and dismissing the picker rebinds the list.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.LayoutRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.RecyclerAdapter;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.ViewHolder;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.StrUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageSettingActivity extends BaseActivity {

    private List<String> mListData = new ArrayList<>();
    private MyRecyclerAdapter adapter;

    /**
     * Drives both the do-not-disturb switch and whether the time-range row is visible.
     */
    private boolean isShowDisturb = false;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Used both to parse the stored "HH:mm" values and to format picked times back into that form.
     */
    private SimpleDateFormat store_sdf = new SimpleDateFormat("HH:mm");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        initData();
        initView();
    }

    private void initData() {
        /*免打扰时间处理*/
        String startDate = DE.getGlobalVar("NOTICE_TIME_BUCKET_START");
        String endDate = DE.getGlobalVar("NOTICE_TIME_BUCKET_END");

        // The quiet period counts as enabled only when both start and end are stored and
        // non-blank.
        isShowDisturb = !StrUtils.isBlank(startDate) && !StrUtils.isBlank(endDate);

        if (isShowDisturb) {
            try {
                // The pattern holds only hour and minute, so the parsed Date keeps the time of day
                // and gets a default date; only the time is ever displayed.
                Date date = store_sdf.parse(startDate);
                startCalendar = Calendar.getInstance();
                startCalendar.setTime(date);

                date = store_sdf.parse(endDate);
                endCalendar = Calendar.getInstance();
                endCalendar.setTime(date);
            } catch (Exception e) {
                e.printStackTrace();
                // An unparsable stored time clears both values and hides the range, so the stored
                // state falls back to "off" and is not parsed again on the next open.
                DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "");
                DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "");
                isShowDisturb = false;
            }
        }

        //添加数据
        mListData.add("允许通知");
        mListData.add("免打扰");
        mListData.add("免打扰时间段");
    }

    private void initView() {
        Toolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setTitle("消息设置");
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.top_return_arrow);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSettingActivity.this.finish();
            }
        });
        //获得RecyclerView
        RecyclerView recyclerView = findViewById(R.id.setting_list);
        //设置管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置适配器
        recyclerView.setAdapter(adapter = new MyRecyclerAdapter(this, mListData, R.layout.recyclerview_setting_item));
    }

    /**
     * Reads the current time from the row's text, so "07:00" opens the picker at hour 7, minute 0;
     * the text must be "H:M" with integer parts or parseInt throws.
     */
    private void showTimeDialogStart(final boolean isStart, String oldTime) {
        //获取hour 整数值
        int hour = Integer.parseInt(oldTime.split(":")[0]);
        //获取minute 整数值
        int minute = Integer.parseInt(oldTime.split(":")[1]);

        final TimePickerDialog timePickerDialog = new TimePickerDialog(this, R.style.CommDialog,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        if (isStart) {
                            // Starts from the current moment and replaces the hour and minute; the
                            // date and seconds come from now, but only "HH:mm" is stored, for
                            // example 22:30 is saved as "22:30".
                            startCalendar = Calendar.getInstance();
                            startCalendar.setTimeInMillis(System.currentTimeMillis());
                            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
                            startCalendar.set(Calendar.MINUTE, minute);
                            String notice_time_bucket_start=store_sdf.format(startCalendar.getTime());
                            DE.setGlobalVar("NOTICE_TIME_BUCKET_START", notice_time_bucket_start);

                        } else {
                            endCalendar = Calendar.getInstance();
                            endCalendar.setTimeInMillis(System.currentTimeMillis());
                            endCalendar.set(Calendar.HOUR_OF_DAY, hour);
                            endCalendar.set(Calendar.MINUTE, minute);
                            String notice_time_bucket_end=store_sdf.format(endCalendar.getTime());
                            DE.setGlobalVar("NOTICE_TIME_BUCKET_END", notice_time_bucket_end);
                        }
                    }
                }, hour, minute, true);
        timePickerDialog.show();
        // Rebinding on dismiss makes the time row show the Calendar just set in onTimeSet.
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    //    RecyclerView Adapter 创建类
    private class MyRecyclerAdapter extends RecyclerAdapter<String> {
        MyRecyclerAdapter(Context context, List<String> list, @LayoutRes int layoutId) {
            super(context, list, layoutId);
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        //        多布局的关键代码
        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 1 use the switch layout and position 2 uses the time-range layout,
            // which is why onCreateViewHolder inflates two different layouts.
            if (position < 2) {
                return 0;
            }
            return 1;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder = null;
            switch (viewType) {
                case 0:
                    holder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_item);
                    break;
                case 1:
                    holder = ViewHolder.createViewHolder(mContext, parent, R.layout.recyclerview_setting_no_disturbing);
                    break;
            }
            setListener(parent, holder);
            return holder;
        }

        /**
         * Does nothing, because all binding for this list happens in the onBindViewHolder override
         * below.
         */
        @Override
        public void convert(ViewHolder holder, String listItem) {

        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            holder.setText(R.id.item_title, mListData.get(position));
            if (isShowDisturb) {
                if (position == 2) {
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    // Gives the time-range row a fixed height of 50 dp, undoing the zero height
                    // set when do-not-disturb was off.
                    layoutParams.height = DisplayUtil.dip2px(MessageSettingActivity.this, 50);
                    // When the Calendar is null the row falls back to "00:00" to "07:00", the same
                    // defaults stored when do-not-disturb is switched on.
                    holder.setText(R.id.set_main_disturb_start_time, startCalendar == null ? "00:00" : DateUtil.getFormatDateTime(startCalendar.getTime(), "HH:mm"));
                    holder.setOnClickListener(R.id.set_main_disturb_start_time, new OnClickAvoidForceListener() {
                        @Override
                        public void onClickAvoidForce(View view) {
                            // Passes the displayed text as the old time, so the picker opens at
                            // whatever the row currently shows.
                            showTimeDialogStart(true, StrUtils.o2s(((TextView)holder.getView(R.id.set_main_disturb_start_time)).getText()));
                        }
                    });
                    holder.setText(R.id.set_main_disturb_end_time, endCalendar == null ? "07:00" : DateUtil.getFormatDateTime(endCalendar.getTime(), "HH:mm"));
                    holder.setOnClickListener(R.id.set_main_disturb_end_time, new OnClickAvoidForceListener() {
                        @Override
                        public void onClickAvoidForce(View view) {
                            showTimeDialogStart(false, StrUtils.o2s(((TextView) holder.getView(R.id.set_main_disturb_end_time)).getText()));
                        }
                    });
                }
            } else {
                if (position == 2) {
                    ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
                    // Collapsing the row to zero height hides the time range while keeping the
                    // list at three items.
                    layoutParams.height = 0;
                }
            }

            if (position == 0 || position == 1) {
                holder.setOnClickListener(R.id.set_main_switch, new OnClickAvoidForceListener() {
                    @Override
                    public void onClickAvoidForce(View view) {
                        switch (position) {
                            case 0:
                                // Any value other than "NO", including an unset one, counts as on,
                                // so the first tap on a fresh install stores "NO".
                                String isNoticeAll = DE.getGlobalVar("NOTICE_NEED");
                                if ("NO".equals(isNoticeAll)) {
                                    DE.setGlobalVar("NOTICE_NEED", "YES");
                                } else {
                                    DE.setGlobalVar("NOTICE_NEED", "NO");
                                }
                                break;
                            case 1:
                                // Reads the switch state after the click has toggled it, so it
                                // reflects the user's new choice.
                                isShowDisturb = ((SwitchCompat) holder.getView(R.id.set_main_switch)).isChecked();
                                adapter.notifyDataSetChanged();
                                // Turning off clears both Calendars and blanks the stored times;
                                // turning on stores "00:00" and "07:00", which the row shows while
                                // the Calendars are null.
                                if (!isShowDisturb) {
                                    startCalendar = null;
                                    endCalendar = null;
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "");
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "");
                                } else {
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_START", "00:00");
                                    DE.setGlobalVar("NOTICE_TIME_BUCKET_END", "07:00");
                                }
                                break;
                        }
                    }
                });
            }

            // Sets the switch state on every bind so that recycled views show the stored setting;
            // position 0 is unchecked only when NOTICE_NEED is exactly "NO".
            switch (position) {
                case 0:
                    String isNoticeAll = DE.getGlobalVar("NOTICE_NEED");
                    if ("NO".equals(isNoticeAll)) {
                        holder.setChecked(R.id.set_main_switch, false);
                    } else {
                        holder.setChecked(R.id.set_main_switch, true);
                    }
                    break;
                case 1:
                    holder.setChecked(R.id.set_main_switch, isShowDisturb);
                    break;
            }
        }
    }

}
