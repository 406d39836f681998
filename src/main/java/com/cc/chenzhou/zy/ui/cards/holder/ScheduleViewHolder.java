/*
 * Binds the schedule card: a header with a create button, a seven-column weekday row, a
 * seven-column date grid with single selection, and a list of schedule entries. The constructor
 * wires the views and layout managers once through bindViews. setValue builds fresh adapters on
 * every bind from the header map, the date list and the schedule list. Tapping a date rewrites the
 * selected flag across the whole dateList and redraws the grid.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.DateCardBean;
import com.cc.chenzhou.zy.bean.ScheduleCardBean;
import com.cc.chenzhou.zy.listener.RvItemClickListener;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.ScheduleListAdapter;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.ScheduleDateRvAdapter;

import core.eamp.cc.bases.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScheduleViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private TextView tvCreate;
    private TextView tv_no_schedules;
    private TextView tvName;
    private ImageView ivIcon;
    /**
     * Weekday labels starting from Sunday; their order sets the column order of the week row above
     * the date grid.
     */
    private String[] week = {
            "日", "一", "二", "三", "四", "五", "六"
    };
    private RecyclerView rvWeek;
    private RecyclerView rvDate;
    private RecyclerView rvList;
    private ScheduleDateRvAdapter dateAdapter;


    public ScheduleViewHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;

        bindViews(itemView);

    }

    private void bindViews(View itemView) {
        ivIcon = (ImageView) itemView.findViewById(R.id.im_head);
        tvName = (TextView) itemView.findViewById(R.id.title);
        tvCreate = (TextView) itemView.findViewById(R.id.tv_all);
        tv_no_schedules = (TextView) itemView.findViewById(R.id.tv_no_schedules);
        rvWeek = (RecyclerView) itemView.findViewById(R.id.rv_week);
        rvDate = (RecyclerView) itemView.findViewById(R.id.rv_date);
        rvList = (RecyclerView) itemView.findViewById(R.id.rv_list);

        // The header button opens the calendar page in EampWebActivity; it is set once here, not
        // on each bind.
        tvCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,EampWebActivity.class);
                intent.putExtra("url","http://ehall.campus.example/index-m.html#/Calendar");
                intent.putExtra("title","日程");
                mContext.startActivity(intent);
            }
        });

        // Seven spans give one column per weekday, so dates line up under the labels only when the
        // date list is laid out Sunday-first.
        rvWeek.setLayoutManager(new GridLayoutManager(mContext, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        rvDate.setLayoutManager(new GridLayoutManager(mContext, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Like the two grids, the list refuses vertical scrolling, so it lays out at full height
        // inside the card.
        rvList.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    public static ScheduleViewHolder createViewHolder(Context mContext, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new ScheduleViewHolder(mContext, view);
    }

    /**
     * @param map      配置
     * @param dateList 日期
     */
    public void setValue(Map<String, Object> map, List<DateCardBean> dateList,List<ScheduleCardBean.DataBean> scheduleList) {

        // When the map is non-empty it must hold an Integer under titleIcon, since the cast and
        // unboxing fail on a missing or non-Integer value; an empty buttonName or title leaves the
        // existing text.
        if (map != null && map.size() > 0) {
            String buttonName = (String) map.get("buttonName");
            String title = (String) map.get("title");
            int titleIcon = (Integer) map.get("titleIcon");
            if (!TextUtils.isEmpty(buttonName)) {
                tvCreate.setText(buttonName);
            }
            if (!TextUtils.isEmpty(title)) {
                tvName.setText(title);
            }
            // Loads with an empty URL and passes titleIcon as the drawable resource for the header
            // icon.
            GlideUtil.getInstance().loadImage(mContext,"", ivIcon,titleIcon);
        }

        // Rebuilt on each bind from the seven labels, none selected, for the WEEK adapter.
        List<DateCardBean> weekList = new ArrayList<>();
        if (week != null){
            for (String w : week){
                DateCardBean weekBean = new DateCardBean();
                weekBean.setName(w);
                weekBean.setSelected(false);
                weekList.add(weekBean);
            }
        }

        // The same adapter class serves both grids; the second argument selects DATE or WEEK mode.
        ScheduleDateRvAdapter dateRvAdapter = new ScheduleDateRvAdapter(mContext,"DATE");
        ScheduleDateRvAdapter weekRvAdapter = new ScheduleDateRvAdapter(mContext,"WEEK");
        dateRvAdapter.setDataList(dateList);
        weekRvAdapter.setDataList(weekList);
        rvDate.setAdapter(dateRvAdapter);
        rvWeek.setAdapter(weekRvAdapter);
        dateRvAdapter.setItemClickListener(new RvItemClickListener() {
            @Override
            public void clickItem(int position) {
                // Sets selected on the tapped index and clears every other entry, so at most one
                // date is highlighted; tapping 3 in a list of 7 leaves only index 3 true.
                for (int i = 0; i < dateList.size(); i++) {
                    if (i == position){
                        dateList.get(i).setSelected(true);

                    }else {
                        dateList.get(i).setSelected(false);
                    }
                }
                // Passes the changed list back and calls notifyDataSetChanged so every cell
                // redraws with its new flag.
                dateRvAdapter.setDataList(dateList);
                dateRvAdapter.notifyDataSetChanged();

            }
        });

        // Only null switches to the no-schedules text; an empty non-null list shows an empty
        // rvList instead.
        if (scheduleList != null) {
            ScheduleListAdapter scheduleAdapter = new ScheduleListAdapter(mContext,scheduleList);
            rvList.setAdapter(scheduleAdapter);
            rvList.setVisibility(View.VISIBLE);
            tv_no_schedules.setVisibility(View.GONE);
        }else {
            rvList.setVisibility(View.GONE);
            tv_no_schedules.setVisibility(View.VISIBLE);
        }
    }


}
