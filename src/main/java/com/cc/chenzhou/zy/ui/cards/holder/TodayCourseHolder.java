/*
 * Binds a home-screen card for the week's courses. It shows a fixed header, one row per course,
 * and two seven-column grids: one of weekday labels and one of dates with today highlighted.
 * createViewHolder inflates the layout, and the constructor caches the views and sets up both
 * grids. setValue must run before any click is handled, because it stores the course data that row
 * clicks read and installs the header button listener. The header button and every course row open
 * the same timetable page in EampWebActivity, passing the current and maximum week.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.CourseCardBean;
import com.cc.chenzhou.zy.bean.DateCardBean;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.listener.RvItemClickListener;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.ScheduleDateRvAdapter;
import com.cc.chenzhou.zy.ui.utils.DateUtil;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TodayCourseHolder extends RecyclerView.ViewHolder {
    private RecyclerView rvWeek;
    private RecyclerView rvDate;
    /**
     * Set at the start of setValue and read when a course row is clicked, so rows always open the
     * week of the most recent bind.
     */
    private CourseCardBean courses;
    /**
     * Weekday labels, Sunday first; setValue turns each into an unselected item for the week grid,
     * so the seven labels fill exactly one row of the seven-column grid.
     */
    private String[] week = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Replaced by the course list reference on each bind that has courses; an empty bind leaves
     * the previous reference in place.
     */
    private List<CourseCardBean.CoursesBean> newsList = new ArrayList<>();
    private ImageView appIconImageView; //app图标
    private TextView appAllButton; //应用全部按钮
    private TextView appNameView; //应用名称
    private LinearLayout container; //今日课程卡片item的view
    private Context mContext; //上下文

    public TodayCourseHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        container = view.findViewById(R.id.innerView);

        appIconImageView = view.findViewById(R.id.im_head); //应用图标

        appAllButton = view.findViewById(R.id.tv_all); //应用全部按钮

        appNameView = view.findViewById(R.id.title); //应用名称

        rvWeek = view.findViewById(R.id.rv_week);

        rvDate = view.findViewById(R.id.rv_date);
        // Seven columns match the seven weekday labels, and vertical scrolling is turned off so
        // this grid never scrolls on its own inside the card.
        rvWeek.setLayoutManager(new GridLayoutManager(mContext, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The date grid uses the same seven-column, non-scrolling layout, so each date sits under
        // its weekday label when dateList follows the same Sunday-first order.
        rvDate.setLayoutManager(new GridLayoutManager(mContext, 7) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * 创建viewHolder
     */
    public static TodayCourseHolder createViewHolder(Context context, ViewGroup root, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, root, false);
        return new TodayCourseHolder(context, view);
    }

    /**
     * 数据与控件绑定
     *
     * @param headInfo  卡片头部信息
     * @param rowInfo   卡片行信息
     * @param footInfo  卡片版权信息
     * @param otherInfo 卡片其它信息
     */
    public void setValue(Map<String, Object> headInfo, List<Map<String, Object>> rowInfo,
                         Map<String, Object> footInfo, Map<String, Object> otherInfo, List<DateCardBean> dateList, CourseCardBean courseCards) {
        this.courses = courseCards;
        int imgId = R.drawable.icon_schedule;
        appIconImageView.setImageResource(imgId);
        appAllButton.setText("全部"); //更多按钮
        appNameView.setText("本周课表");//卡片名称
        // Rows from an earlier bind are removed first; otherwise a recycled holder would stack the
        // old course rows above the new ones.
        container.removeAllViews();
        appAllButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // The full timetable opens only when course data is present and the global
                // "course_week" value is non-blank; otherwise a toast is shown and nothing opens.
                if (null != courseCards && !StrUtils.isBlank(DE.getGlobalVar("course_week"))) {
                    Intent intent = new Intent(mContext, EampWebActivity.class);
                    intent.putExtra("url", "http://ehall.school.example/index-m.html#/course/five?week=" + courseCards.getTopInfo().getWeek());
                    intent.putExtra("title", "课程表");
                    intent.putExtra("maxWeek", courseCards.getTopInfo().getMaxWeek());
                    intent.putExtra("type", "course");
                    intent.putExtra("week", courseCards.getTopInfo().getWeek());
                    mContext.startActivity(intent);
                } else {
                    ToastManager.getInstance(mContext).showToast("暂无数据！");

                }
            }
        });
        // Null or empty course data produces a single placeholder view instead of course rows.
        if (null != courseCards && courseCards.getCourses().size() > 0) {
            newsList = courseCards.getCourses();
            for (int i = 0; i < newsList.size(); i++) {
                container.addView(generateView(newsList.get(i)));
            }
        } else {
            //设置emptyView
            View emptyView = View.inflate(mContext, R.layout.layout_pub_emptyview, null);
            TextView empytHitTv = (TextView) emptyView.findViewById(R.id.pub_emptyhit);
            empytHitTv.setText("暂时无课程\n请及时关注动态");
            container.addView(emptyView);
        }

        // The week labels are rebuilt on every bind, all unselected, from the fixed week array.
        List<DateCardBean> dateCardBeans = new ArrayList<>();
        if (week != null) {
            for (String s : week) {
                DateCardBean dateCard = new DateCardBean();
                dateCard.setName(s);
                dateCard.setSelected(false);
                dateCardBeans.add(dateCard);
            }
        }
        // Both grids use the same adapter class and differ only in the mode string passed in.
        ScheduleDateRvAdapter dateRvAdapter = new ScheduleDateRvAdapter(mContext, "DATE");
        ScheduleDateRvAdapter weekRvAdapter = new ScheduleDateRvAdapter(mContext, "WEEK");
        List<DateCardBean> dateCardBeanList = new ArrayList<>();
        for (int i = 0; i < dateList.size(); i++) {
            DateCardBean dateCardBean = new DateCardBean();
            // Keeps the last two characters of each date name, so a name in yyyy-MM-dd form shows
            // as its two-digit day of month.
            dateCardBean.setName(dateList.get(i).getName().substring(dateList.get(i).getName().length() - 2, dateList.get(i).getName().length()));
            // An item is highlighted only when its name exactly equals today's date formatted as
            // yyyy-MM-dd; a name in any other format is never selected.
            if (dateList.get(i).getName().equals(DateUtil.getToday("yyyy-MM-dd"))) {
                dateCardBean.setSelected(true);
            } else {
                dateCardBean.setSelected(false);
            }
            dateCardBeanList.add(dateCardBean);
        }
        dateRvAdapter.setDataList(dateCardBeanList);
        weekRvAdapter.setDataList(dateCardBeans);
        rvDate.setAdapter(dateRvAdapter);
        rvWeek.setAdapter(weekRvAdapter);
        // Tapping a date moves the highlight: every item is deselected, the tapped position is
        // selected, and the whole grid is redrawn. The course rows do not change.
        dateRvAdapter.setItemClickListener(new RvItemClickListener() {
            @Override
            public void clickItem(int position) {
                for (int i = 0; i < dateCardBeanList.size(); i++) {
                    dateCardBeanList.get(i).setSelected(false);
                }
                dateCardBeanList.get(position).setSelected(true);
                dateRvAdapter.setDataList(dateCardBeanList);
                dateRvAdapter.notifyDataSetChanged();
            }
        });
    }

    //通过课程数据生成模块的view
    private View generateView(CourseCardBean.CoursesBean rowMap) {
        View courseItem = View.inflate(mContext, R.layout.item_new_home_course, null);
        TextView courseTime = courseItem.findViewById(R.id.course_time);
        TextView courseTitle = courseItem.findViewById(R.id.course_title);
        TextView coursePoi = courseItem.findViewById(R.id.course_poi);
        // Only the course name goes through o2s; the start time and building name are set exactly
        // as received.
        courseTitle.setText(StrUtils.o2s(rowMap.getCourseName()));
        courseTime.setText(rowMap.getStartTime());
        coursePoi.setText(rowMap.getTeachingBuildingName());
        courseItem.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                Intent intent = new Intent(mContext, EampWebActivity.class);
                // Reads the courses field rather than this row, so the page always opens at the
                // week from the latest setValue call.
                intent.putExtra("url", "http://ehall.school.example/index-m.html#/course/five?week=" + courses.getTopInfo().getWeek());
                intent.putExtra("title", "课程表");
                intent.putExtra("maxWeek", courses.getTopInfo().getMaxWeek());
                intent.putExtra("type", "course");
                intent.putExtra("week", courses.getTopInfo().getWeek());
                mContext.startActivity(intent);
            }
        });
        return courseItem;
    }
}
