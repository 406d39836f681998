/*
 * Shows the home screen as a vertical list of cards, where each row is a map from setList whose
 * "id" string picks the card kind. getItemViewType turns that id into one of the ITEM_ constants,
 * onCreateViewHolder inflates the matching holder and layout for that constant, and
 * onBindViewHolder reads the id again and hands the row map plus that card's side data to the
 * holder. The side data lives in fields filled by the setters. The setters only store references
 * and do not refresh the list, so they must run before rows are bound or rebound.
 */
package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.CourseCardBean;
import com.cc.chenzhou.zy.bean.DateCardBean;
import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.bean.ScheduleCardBean;
import com.cc.chenzhou.zy.ui.cards.holder.BannerViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.HomeNewsViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.NewsDynamicViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.RecentAppViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.ScheduleViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.SchoolNewsHolder;
import com.cc.chenzhou.zy.ui.cards.holder.TodayCourseHolder;
import com.cc.chenzhou.zy.ui.cards.holder.TydbViewHolder;
import com.cc.chenzhou.zy.ui.cards.holder.TyntViewHolder;

import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;
import java.util.Map;

public class HomeCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Card rows in display order, and each map is expected to carry an "id" entry. This stays null
     * until setList runs, and getItemCount reports that as zero rows.
     */
    private List<Map<String, Object>> mDatas;
    /**
     * Handed to the APP_QYXX card on every bind of that row.
     */
    private List<Map<String, Object>> mNewsDynamicList;
    protected Context mContext;
    /**
     * Handed to the CYYY card together with unfiyTodoCount.
     */
    private List<PublicAccount> mRecentAppList;

    private List<Map<String, Object>> mUnifyTodoList;
    /**
     * Handed to the APP_TYNT card.
     */
    private List<RecordsBean> mRecordsData;
    private List<Map<String, Object>> mWorkRemindList;


    /**
     * This field and the next three are read only when binding the COURSE card.
     */
    private List<Map<String, Object>> mTodayClassList;
    private Map<String, Object> mClassPlaceMap;
    private Map<String, Object> mClassRoomMap;
    private CourseCardBean courseCardBeans;
    /**
     * Shared by the BANNER and SCHOOLNEWS cards, so setting it changes what both of them show.
     */
    private List<HomeNewsBean.DataBean> bannerDataList;

    /**
     * Shared by the SCHEDULE and COURSE cards.
     */
    private List<DateCardBean> mDateList;
    private List<Map<String, Object>> mTydbList;
    private List<ScheduleCardBean.DataBean> mDateDataList;

    /**
     * View type codes returned by getItemViewType. RecyclerView only needs them to be distinct,
     * and onCreateViewHolder compares against them to choose a holder class and layout.
     */
    private final int ITEM_QYXX = 1;//企业信息卡
    private final int ITEM_TYDB = 2;//统一待办卡
    private final int ITEM_YX = 3;//邮箱卡
    private final int ITEM_RC = 4;//日程卡
    private final int ITEM_TQ = 5;//天气卡
    private final int ITEM_RW = 6;//任务卡
    private final int ITEM_CYYY = 7;//常用应用卡
    private final int ITEM_ZXCP = 8;//最新菜谱卡
    private final int ITEM_TYSP = 9;//统一审批卡
    private final int ITEM_QEHMC = 10;
    private final int ITEM_DSFBZ = 11; //第三方APP提供的卡片
    private final int ITEM_OTHER = 12;//其它卡
    private final int ITEM_COURSE = 13;//今日课表卡
    private final int ITEM_BANNER = 14;//消息Banner
    private final int ITEM_NEWS = 15;
    private final int ITEM_SYLLABUS = 16;
    private final int ITEM_SCHOOLNEWS = 17;
    private final int ITEM_NT = 18;

    public HomeCardListAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Keeps the same list object without sending a change notification, so later edits to that
     * list show up on the next bind.
     */
    public void setList(List<Map<String, Object>> datas) {
        this.mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        // Ids are compared exactly and case-sensitively: "dsfbz" is lowercase while the rest are
        // upper case. Any id not listed here, including a missing one, falls through to
        // ITEM_OTHER. "SCHEDULE" maps to ITEM_RC and "QYHMC" maps to ITEM_QEHMC.
        Map<String, Object> m = mDatas.get(position);
        String cid = StrUtils.o2s(m.get("id"));
        if ("APP_QYXX".equals(cid)) {
            return ITEM_QYXX;
        } else if ("APP_TYNT".equals(cid)) {
            return ITEM_NT;
        } else if ("APP_TYDB".equals(cid)) {
            return ITEM_TYDB;
        } else if ("YX".equals(cid)) {
            return ITEM_YX;
        } else if ("SCHEDULE".equals(cid)) {
            return ITEM_RC;
        } else if ("TQ".equals(cid)) {
            return ITEM_TQ;
        } else if ("RW".equals(cid)) {
            return ITEM_RW;
        } else if ("CYYY".equals(cid)) {
            return ITEM_CYYY;
        } else if ("ZXCP".equals(cid)) {
            return ITEM_ZXCP;
        } else if ("TYSP".equals(cid)) {
            return ITEM_TYSP;
        } else if ("QYHMC".equals(cid)) {
            return ITEM_QEHMC;
        } else if ("dsfbz".equals(cid)) {
            return ITEM_DSFBZ;
        } else if ("COURSE".equals(cid)) {
            return ITEM_COURSE;
        } else if ("BANNER".equals(cid)) {
            return ITEM_BANNER;
        } else if ("NEWS".equals(cid)) {
            return ITEM_NEWS;
        } else if ("SCHOOLNEWS".equals(cid)) {
            return ITEM_SCHOOLNEWS;
        } else {
            return ITEM_OTHER;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ITEM_QYXX) {
            viewHolder = NewsDynamicViewHolder.createViewHolder(mContext, parent, R.layout.item_new_home_card);
        } else if (viewType == ITEM_CYYY) {
            viewHolder = RecentAppViewHolder.createViewHolder(mContext, parent, R.layout.item_new_home_application);
        } else if (viewType == ITEM_NT) {
            viewHolder = TyntViewHolder.createViewHolder(mContext, parent, R.layout.item_new_home_nt);
        } else if (viewType == ITEM_TYDB) {
            viewHolder = TydbViewHolder.createViewHolder(mContext, parent, R.layout.item_new_home_tydb);
        } else if (viewType == ITEM_RC) {
            viewHolder = ScheduleViewHolder.createViewHolder(mContext, parent, R.layout.item_home_schedule);
        } else if (viewType == ITEM_COURSE) {
            viewHolder = TodayCourseHolder.createViewHolder(mContext, parent, R.layout.item_new_home_card_course);
        } else if (viewType == ITEM_BANNER) {
            viewHolder = BannerViewHolder.createViewHolder(mContext, parent, R.layout.item_home_banner);
        } else if (viewType == ITEM_NEWS) {
            viewHolder = HomeNewsViewHolder.createViewHolder(mContext, parent, R.layout.item_home_tab_news);
        } else if (viewType == ITEM_SCHOOLNEWS) {
            viewHolder = SchoolNewsHolder.createViewHolder(mContext, parent, R.layout.item_home_school_news);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The id is looked up a second time rather than taken from getItemViewType, so these
        // branches must stay in step with that mapping. Each cast assumes the row's id produced
        // the holder class created for its code, and a mismatch throws ClassCastException. Ids
        // with no branch here, such as NEWS, get nothing beyond what the holder set up at
        // creation.
        Map<String, Object> m = mDatas.get(position);
        String cid = StrUtils.o2s(m.get("id"));
        if ("APP_QYXX".equals(cid)) {
            NewsDynamicViewHolder recentAppViewHolder = (NewsDynamicViewHolder) viewHolder;
            recentAppViewHolder.setValue(m, mNewsDynamicList);
        } else if ("APP_TYNT".equals(cid)) {
            TyntViewHolder recentAppViewHolder = (TyntViewHolder) viewHolder;
            recentAppViewHolder.setValue(m, mRecordsData);
        } else if ("APP_TYDB".equals(cid)) {
            TydbViewHolder recentAppViewHolder = (TydbViewHolder) viewHolder;
            recentAppViewHolder.setValue(m, mUnifyTodoList);
        } else if ("CYYY".equals(cid)) {
            RecentAppViewHolder recentAppViewHolder = (RecentAppViewHolder) viewHolder;
            // unfiyTodoCount is 0 until setUnifyToUnreadNumber runs.
            recentAppViewHolder.setValue(m, mRecentAppList, unfiyTodoCount);
        }else if ("SCHEDULE".equals(cid)) {
            ScheduleViewHolder recentAppViewHolder = (ScheduleViewHolder) viewHolder;
            // The schedule card gets both the day list it shares with the course card and the
            // schedule entries.
            recentAppViewHolder.setValue(m, mDateList,mDateDataList);
        } else if ("COURSE".equals(cid)) {
            TodayCourseHolder todayCourseHolder = (TodayCourseHolder) viewHolder;
            // The course card gets the day list it shares with the schedule card, plus the course
            // bean. Any of these may still be null if its setter was never called.
            todayCourseHolder.setValue(m, mTodayClassList, mClassRoomMap, mClassPlaceMap, mDateList, courseCardBeans);
        } else if ("BANNER".equals(cid)) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) viewHolder;
            // The banner holder receives only the shared list, not the row map.
            bannerViewHolder.setValue(bannerDataList);
        } else if ("SCHOOLNEWS".equals(cid)) {
            SchoolNewsHolder schoolNewsHolder = (SchoolNewsHolder) viewHolder;
            schoolNewsHolder.setValue(m,bannerDataList);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty. getItemViewType and onBindViewHolder index mDatas without a
        // null check, so they are only reached once setList has supplied a list.
        return mDatas == null ? 0 : mDatas.size();
    }

    public void setNewDynamicData(List<Map<String, Object>> mNewsDynamicList) {
        this.mNewsDynamicList = mNewsDynamicList;
    }

    public void setRecentAppListData(List<PublicAccount> mRecentAppList) {
        this.mRecentAppList = mRecentAppList;
    }

    /**
     * Unread count forwarded to the CYYY card. It stays 0 until set.
     */
    private int unfiyTodoCount = 0;

    public void setUnifyToUnreadNumber(int unfiyTodoCount){
        this.unfiyTodoCount = unfiyTodoCount;
    }

    public void setUnifyTodoList(List<Map<String, Object>> mUnifyTodoList) {
        this.mUnifyTodoList = mUnifyTodoList;
    }

    public void setRecordsData(List<RecordsBean> data) {
        this.mRecordsData = data;
    }

    public void setWorkRemindList(List<Map<String, Object>> mWorkRemindList) {
        this.mWorkRemindList = mWorkRemindList;
    }

    public void setTodayClassList(List<Map<String, Object>> mTodayClassList) {
        this.mTodayClassList = mTodayClassList;
    }

    public void setClassPlaceMap(Map<String, Object> mClassPlaceMap) {
        this.mClassPlaceMap = mClassPlaceMap;
    }

    public void setClassRoomMap(Map<String, Object> mClassRoomMap) {
        this.mClassRoomMap = mClassRoomMap;
    }

    public void setTodayCourseData(CourseCardBean courseCardBeans) {
        this.courseCardBeans = courseCardBeans;
    }

    public void setBannerDataList(List<HomeNewsBean.DataBean> dataList) {
        this.bannerDataList = dataList;
    }

    public void setDateList(List<DateCardBean> dateList) {
        this.mDateList = dateList;
    }

    public void setDateDataList(List<ScheduleCardBean.DataBean> dateList) {
        this.mDateDataList = dateList;
    }

    public void setTydbList(List<Map<String, Object>> tydbList) {
        this.mTydbList = tydbList;
    }
}
