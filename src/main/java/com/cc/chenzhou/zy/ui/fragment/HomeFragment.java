/*
 * Builds the home screen: a toolbar with a QR scan action, a header with the user's avatar, name
 * and organisation names, a swipe-to-refresh RecyclerView of cards, and a tabbed ViewPager of news
 * pages. onCreateView creates the views first. initViewModel then subscribes to view models scoped
 * to the host activity, and queryData(true) asks them to fetch. Each observer pushes its result
 * into HomeCardListAdapter and announces the change through the header/footer wrapper. Fields such
 * as the adapter, channel ids, role and unread-notice list are shared between these steps, so they
 * must exist before the observers and fetches run. A scroll listener and notifyDataSetChanged
 * restyle the toolbar and backgrounds from the scroll offset, and camera scans come back through
 * onActivityResult.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.CourseCardBean;
import com.cc.chenzhou.zy.bean.DateCardBean;
import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.bean.ScheduleCardBean;
import com.cc.chenzhou.zy.bean.UnReadNotice;
import com.cc.chenzhou.zy.bean.UnReadNoticeData;
import com.cc.chenzhou.zy.ui.activity.login.Auth2PcActivity;
import com.cc.chenzhou.zy.ui.activity.setting.FeedBackActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.HomeCardListAdapter;
import com.cc.chenzhou.zy.ui.adapter.MyFragmentPagerAdapter;
import core.eamp.cc.bases.ui.adapter.HeaderAndFooterWrapper;
import com.cc.chenzhou.zy.ui.utils.CommItemDecoration;
import com.cc.chenzhou.zy.ui.utils.DateUtil;
import com.cc.chenzhou.zy.ui.utils.QrAnalyzeUtil;
import com.cc.chenzhou.zy.ui.views.CustomSwipeToRefresh;
import com.cc.chenzhou.zy.ui.views.homeAnimator.AlphaInAnimationAdapter;
import com.cc.chenzhou.zy.viewmodel.ClassCourseViewModel;
import com.cc.chenzhou.zy.viewmodel.HomeInfoViewModel;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.cc.chenzhou.zy.viewmodel.UnifromTodoModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;

import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.contact.ui.contacts.activity.FriendsAddActivity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fragment holding the home dashboard; all of its views and adapters are created in onCreateView
 * and reused by every callback below.
 */
public class HomeFragment extends BasicFragment {

    /**
     * Every observer notifies this wrapper after changing data on adapter; alphaAdapter wraps it
     * in turn and is the adapter the RecyclerView actually shows.
     */
    private HeaderAndFooterWrapper headerAndFooterWrapper;
    private HomeCardListAdapter adapter;
    /**
     * Request code passed to startActivityForResult when the scanner opens, and matched again in
     * onActivityResult.
     */
    private final int SCAN_REQUEST_CODE = 10011;
    private TextView tv_user_post;
    private UnifromTodoModel unifromTodoModel;
    private HomeInfoViewModel homeInfoViewModel;
    private ClassCourseViewModel classCourseViewModel;
    private LinearLayout layout_student;
    private AlphaInAnimationAdapter alphaAdapter;
    private LinearLayoutManager linearManager;
    /**
     * Read from the global var "roles" in initCardListData; the value "teacher" selects the
     * teacher card set and the extra banner update in the news observer.
     */
    private String role;
    private PubAccountModle pubAccountModle;
    /**
     * Maps channel id to tab label; filled once in initView and read by the news observer to label
     * tabs.
     */
    private Map<String, String> tabMap;
    /**
     * Built from tabMap's key set, so its order is HashMap iteration order rather than the order
     * of the put calls; that order drives the news requests, the tabs and the pages.
     */
    private List<String> channelIds;
    private ImageView headIv;
    private TextView userNameTv;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Pages of the news ViewPager, cleared and rebuilt on every news delivery.
     */
    private List<Fragment> newsFragmentList;
    private MyFragmentPagerAdapter pagerAdapter;
    private List<String> tabTexts;
    /**
     * Unread counts per public-account code; it starts empty in initView, is replaced by the
     * unread-notice observer and is read by the recent-accounts observer.
     */
    private List<UnReadNotice> uRNoticeList;

    //右上角二维码扫描
    private Toolbar toolbar;
    private AppBarLayout mAppBarLayout;
    private ImageView homeBackground;
    private TextView toSayText;
    private CustomSwipeToRefresh mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager RvLayoutManager;

    //当前position
    private int lastItemPosition = 0;
    //滑动的距离，及Banner图下滑高度
    private int y = 0;
    //banner高度
    private int bannerHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        // The order matters: initTitleView sets toolbar before initView's layout listener reads
        // it, and initRecyclerView creates adapter and headerAndFooterWrapper before
        // addHeadFootView, initViewModel and queryData use them.
        initTitleView(view);
        initView(view);
        initRecyclerView(view);
        addHeadFootView(inflater);

        //6.0以下系统去掉toolbar的外边距
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            marginLayoutParams.setMargins(0, 0, 0, 0);
            toolbar.requestLayout();
        }
        // initViewModel must run before queryData, because initCardListData calls methods on the
        // view model fields assigned there.
        initViewModel();
        queryData(true);
        return view;
    }

    /**
     * viewModel观察数据源
     */
    private void initViewModel() {
        // The view models are scoped to the host activity. Their data is shared with other
        // fragments of the same activity and outlives this fragment's view. The observers use
        // the fragment's view lifecycle as owner.
        unifromTodoModel = ViewModelProviders.of(getActivity()).get(UnifromTodoModel.class);
        // LiveData calls onChanged on the main thread, so runOnUiThread runs each block at once;
        // the getActivity() null check drops updates once the fragment has no activity.
        unifromTodoModel.getTodoListLiveDate().observe(getViewLifecycleOwner(), new Observer<List<Map<String, Object>>>() {
            @Override
            public void onChanged(@Nullable final List<Map<String, Object>> maps) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setUnifyTodoList(maps);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        });
        unifromTodoModel.getUnDoCount().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable final Integer count) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setUnifyToUnreadNumber(count);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        });

        homeInfoViewModel = ViewModelProviders.of(getActivity()).get(HomeInfoViewModel.class);
        // News and dynamics, records and work reminders each replace one adapter list and then
        // refresh through the wrapper.
        homeInfoViewModel.getNewsDynamicListData().observe(getViewLifecycleOwner(), new Observer<List<Map<String, Object>>>() {
            @Override
            public void onChanged(@Nullable final List<Map<String, Object>> maps) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewDynamicData(maps);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });

            }
        });
        homeInfoViewModel.getRecordsData().observe(getViewLifecycleOwner(), new Observer<List<RecordsBean>>() {
            @Override
            public void onChanged(@Nullable final List<RecordsBean> recordsBeans) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setRecordsData(recordsBeans);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        });
        homeInfoViewModel.getWorkRemindListData().observe(getViewLifecycleOwner(), new Observer<List<Map<String, Object>>>() {
            @Override
            public void onChanged(@Nullable final List<Map<String, Object>> maps) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setWorkRemindList(maps);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });

            }
        });
        // The text lands in toSayText, the header text view created in addHeadFootView.
        homeInfoViewModel.getPositiveWordLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable final String s) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        toSayText.setText(s);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });
            }
        });
        homeInfoViewModel.getCalendarListData().observe(getViewLifecycleOwner(), new Observer<List<Map<String, Object>>>() {
            @Override
            public void onChanged(@Nullable List<Map<String, Object>> maps) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        homeInfoViewModel.getBannerData().observe(getViewLifecycleOwner(), new Observer<List<String>>() {
            @Override
            public void onChanged(@Nullable List<String> strings) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
        // Rebuilds all tabs and news pages from a map keyed by channel id; a null map leaves the
        // current tabs and pages untouched.
        homeInfoViewModel.getNewsListData().observe(getViewLifecycleOwner(), new Observer<Map<String, HomeNewsBean>>() {
            @Override
            public void onChanged(@Nullable final Map<String, HomeNewsBean> newsDataMap) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (newsDataMap != null) {
                            // Collects the label of each channel that has data, in channelIds
                            // order, so the tabs can be relabelled by index afterwards.
                            List<String> tempTabTexts = new ArrayList<>();
                            // Tabs and pages are cleared first so that repeated deliveries do not
                            // stack duplicates.
                            tabLayout.removeAllTabs();
                            newsFragmentList.clear();
                            // Channels are walked in channelIds order; a channel whose bean or
                            // data list is null gets no tab and no page.
                            for (int i = 0; i < channelIds.size(); i++) {
                                HomeNewsBean value = newsDataMap.get(channelIds.get(i));
                                if (value != null && value.getData() != null) {
                                    List<HomeNewsBean.DataBean> data = value.getData();
                                    if (data != null) {
                                        String newsType = value.getChannelId();
                                        if (!TextUtils.isEmpty(newsType)) {
                                            // tabTxt is null for a channel id missing from tabMap;
                                            // the relabel loop below turns such a null into an
                                            // empty label.
                                            String tabTxt = tabMap.get(newsType);
                                            //限制tab数量
                                            if (tempTabTexts.size() <= channelIds.size()) {
                                                tempTabTexts.add(tabTxt);
                                                tabLayout.addTab(tabLayout.newTab().setText(tabTxt));
                                            }
                                        }
                                        // The data of channel "929" also feeds the banner card.
                                        if ("929".equals(newsType)) {
                                            adapter.setBannerDataList(data);
                                            adapter.setBannerDataList(data);
                                            headerAndFooterWrapper.notifyDataSetChanged();
                                        }
                                        // Each page is a HomeNewsFragment that receives its data
                                        // list as a Serializable under "data"; the cast requires
                                        // the list's actual class to be Serializable.
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("data", (Serializable) data);
                                        HomeNewsFragment frag = new HomeNewsFragment();
                                        frag.setArguments(bundle);
                                        newsFragmentList.add(frag);
                                        // The pager gets the list and is linked to the tabs only
                                        // once a page exists for every channel id; with five ids
                                        // and data for only four, the size reaches 4 and never
                                        // equals 5 in this pass.
                                        if (newsFragmentList.size() == channelIds.size()) {
                                            pagerAdapter.setFragmentList(newsFragmentList);
                                            viewPager.setAdapter(pagerAdapter);
                                            tabLayout.setupWithViewPager(viewPager);
                                        }
                                        // Runs for every channel with data, including before the
                                        // adapter has been attached to the pager.
                                        pagerAdapter.notifyDataSetChanged();
                                        if (tempTabTexts.size() > 0) {
                                            // setupWithViewPager fills the tabs from the pager
                                            // adapter's titles, so the collected labels are
                                            // written back onto the tabs by index afterwards.
                                            for (int i1 = 0; i1 < tempTabTexts.size(); i1++) {
                                                if (tabLayout.getTabAt(i1) != null) {
                                                    tabLayout.getTabAt(i1).setText(tempTabTexts.get(i1) == null ? "" : tempTabTexts.get(i1));
                                                }
                                            }
                                        }

                                        // Teachers get one further banner update from channel
                                        // "929".
                                        if ("teacher".equals(role) && "929".equals(newsType)) {
                                            adapter.setBannerDataList(data);
                                            headerAndFooterWrapper.notifyDataSetChanged();
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        });

        homeInfoViewModel.getDayWorkRemindListData().observe(getViewLifecycleOwner(), new Observer<List<ScheduleCardBean.DataBean>>() {
            @Override
            public void onChanged(@Nullable final List<ScheduleCardBean.DataBean> maps) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty schedule list is ignored, so the adapter keeps its
                        // previous date data.
                        if (maps != null && maps.size() > 0) {
                            adapter.setDateDataList(maps);
                            headerAndFooterWrapper.notifyDataSetChanged();
                        }
                    }
                });

            }
        });


        pubAccountModle = ViewModelProviders.of(getActivity()).get(PubAccountModle.class);
        pubAccountModle.getRecentPublicAccount().observe(getViewLifecycleOwner(), new Observer<List<PublicAccount>>() {
            @Override
            public void onChanged(@Nullable final List<PublicAccount> publicAccounts) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null or empty list leaves the recent-app card unchanged.
                        if (publicAccounts != null && publicAccounts.size() > 0) {
                            try {
                                //未读数处理
                                for (PublicAccount account : publicAccounts) {
                                    account.putValue("unReadNoticeCount", "0");
                                    for (UnReadNotice notice : uRNoticeList) {
                                        if (notice.getCode().equalsIgnoreCase(account.getValue("code").toString())) {
                                            account.putValue("unReadNoticeCount", notice.getUnReadNum() + "");
                                            break;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // An exception during matching, such as from a null code, is
                                // printed, and the accounts still reach the adapter with whatever
                                // counts were already set.
                                e.printStackTrace();
                            }
                            adapter.setRecentAppListData(publicAccounts);
                            headerAndFooterWrapper.notifyDataSetChanged();
                        }
                    }
                });

            }
        });


        pubAccountModle.getUnReadNoticeData().observe(getViewLifecycleOwner(), new Observer<UnReadNoticeData>() {
            @Override
            public void onChanged(UnReadNoticeData unReadNoticeData) {
                // Each unread-notice delivery also requests the recent public accounts, whose
                // observer attaches the counts; a null result keeps the previous uRNoticeList.
                pubAccountModle.fetchRecentPubApp();
                if (unReadNoticeData != null) {
                    try {
                        if (unReadNoticeData.getResult() != null) {
                            uRNoticeList = unReadNoticeData.getResult();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        pubAccountModle.getZp().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // An empty or null photo path keeps the avatar that initView already loaded.
                if (!TextUtils.isEmpty(s)) {
                    GlideUtil.getInstance().loadCircleImage(getActivity(), R.drawable.default_contact_man, s, headIv);
                }
            }
        });


        classCourseViewModel = ViewModelProviders.of(getActivity()).get(ClassCourseViewModel.class);

        classCourseViewModel.getTodayClassListData().observe(getViewLifecycleOwner(), new Observer<List<Map<String, Object>>>() {
            @Override
            public void onChanged(@Nullable final List<Map<String, Object>> maps) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setTodayClassList(maps);
                        headerAndFooterWrapper.notifyDataSetChanged();
                    }
                });

            }
        });
        // These two maps reach the adapter without the activity check or runOnUiThread, relying on
        // LiveData's main-thread delivery.
        classCourseViewModel.getClassRoomMapData().observe(getViewLifecycleOwner(), new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> map) {
                adapter.setClassRoomMap(map);
                headerAndFooterWrapper.notifyDataSetChanged();
            }
        });
        classCourseViewModel.getClassPlaceMapData().observe(getViewLifecycleOwner(), new Observer<Map<String, Object>>() {
            @Override
            public void onChanged(@Nullable Map<String, Object> map) {
                adapter.setClassPlaceMap(map);
                headerAndFooterWrapper.notifyDataSetChanged();
            }
        });


        classCourseViewModel.getTodayCourseData().observe(getViewLifecycleOwner(), new Observer<CourseCardBean>() {
            @Override
            public void onChanged(@Nullable CourseCardBean data) {
                // The current and maximum week are stored as global vars through DE before the
                // course card updates.
                DE.setGlobalVar("course_week", data.getTopInfo().getWeek());
                DE.setGlobalVar("course_maxWeek", data.getTopInfo().getMaxWeek());
                adapter.setTodayCourseData(data);
                headerAndFooterWrapper.notifyDataSetChanged();
            }
        });

        // Builds one DateCardBean per day returned by DateUtil.getWeekAllDay, named by its date in
        // yyyy-MM-dd form; a null list leaves the card list empty. This runs once per view
        // creation, not on refresh.
        List<Date> dateList = DateUtil.getWeekAllDay();
        List<DateCardBean> cardList = new ArrayList<>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (dateList != null) {
            for (Date date : dateList) {
                DateCardBean dateCardBean = new DateCardBean();
                dateCardBean.setName(simpleDateFormat.format(date));
                cardList.add(dateCardBean);
            }

        }
        adapter.setDateList(cardList);
        headerAndFooterWrapper.notifyDataSetChanged();
    }

    /**
     * 请求数据源
     */
    public void queryData(boolean todoForce) {
        // Only a true flag reloads; false does nothing.
        if (todoForce) {
            initCardListData();
        }
    }

    public void fetchUniformTodoDataOnly() {
        if (unifromTodoModel != null)
            unifromTodoModel.fetchUniformTodo();
    }

    private void initView(View view) {
        homeBackground = view.findViewById(R.id.iv_image);
        Glide.with(getActivity()).load(R.drawable.new_home_background).dontAnimate().into(homeBackground);
        mSwipeRefreshLayout = view.findViewById(R.id.refreshLayout);

        //设置刷新动画的颜色
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once rather than when data arrives; the refresh then
                // re-runs the whole card load.
                mSwipeRefreshLayout.setRefreshing(false);
                queryData(true);
            }
        });

        mAppBarLayout = view.findViewById(R.id.appbar);
        // Measured heights exist only after layout, so bannerHeight is computed in the first
        // global layout pass. For example, a 600 px background, a 168 px toolbar and 20 dp at
        // density 3 (60 px) give 372. Until then bannerHeight stays 0 and the scroll listener
        // returns early.
        homeBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //计算banner高度
                bannerHeight = homeBackground.getMeasuredHeight() - toolbar.getMeasuredHeight() - DisplayUtil.dip2px(getActivity(), 20);
                // Because the listener removes itself, bannerHeight keeps its first value even if
                // later layouts resize the views.
                if (homeBackground.getViewTreeObserver().isAlive()) {
                    //解除监听
                    homeBackground.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        headIv = view.findViewById(R.id.home_head_img);
        // The avatar, name and organisation names come from global vars read through DE; the getZp
        // observer may later replace the avatar.
        String imgPath = DE.getGlobalVar("avatar");
        GlideUtil.getInstance().loadCircleImage(getActivity(), R.drawable.default_contact_man, imgPath, headIv);

        userNameTv = view.findViewById(R.id.tv_userName);
        tv_user_post = view.findViewById(R.id.tv_user_post);
        userNameTv.setText(DE.getGlobalVar("userName"));
        tv_user_post.setText(DE.getGlobalVar("orgNames"));

        layout_student = view.findViewById(R.id.layout_student);
        viewPager = view.findViewById(R.id.vp_student_news);
        tabLayout = view.findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Channel ids are the keys and tab labels the values; "929" is also the banner channel in
        // the news observer.
        tabMap = new HashMap<>();
        tabMap.put("929", "学院要闻");
        tabMap.put("930", "院系动态");
        tabMap.put("931", "部门动态");
        tabMap.put("932", "通知公告");
        tabMap.put("933", "媒体校园");
        Set<String> channelSet = tabMap.keySet();
        Iterator iterator = channelSet.iterator();
        channelIds = new ArrayList<>();
        tabTexts = new ArrayList<>();
        // Fills channelIds and tabTexts in step, so equal indexes refer to the same channel.
        while (iterator.hasNext()) {
            String channelId = iterator.next().toString();
            String tabText = tabMap.get(channelId);
            channelIds.add(channelId);
            tabTexts.add(tabText);
        }
        newsFragmentList = new ArrayList<>();
        uRNoticeList = new ArrayList<>();

        // The child fragment manager makes the news pages children of this fragment.
        pagerAdapter = new MyFragmentPagerAdapter(getChildFragmentManager());
        viewPager.setCurrentItem(0);
        // Selecting a tab moves the pager; setupWithViewPager later links the two in both
        // directions.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initCardListData() {
        List<Map<String, Object>> allCardList = new ArrayList<>();
        // role is re-read on every load, so a changed role takes effect on the next refresh.
        role = DE.getGlobalVar("roles");
        // These fetches run for every role; their results arrive through the observers registered
        // in initViewModel.
        pubAccountModle.fetchUnReadNotice();
        pubAccountModle.syncHeadImageViewAfterUpLoad();
        homeInfoViewModel.fetchPositiveWord();
        classCourseViewModel.fetchTodayCourseList(DateUtil.getToday("yyyy-MM-dd"));
        homeInfoViewModel.getNotificationList("1", "3");
        // Card order sets the display order: teachers get BANNER, CYYY, APP_TYNT, APP_TYDB,
        // COURSE, while others get BANNER, CYYY, APP_TYNT, COURSE, SCHOOLNEWS; both branches hide
        // layout_student.
        if ("teacher".equals(role)) {
            allCardList.add(getBanner());
            allCardList.add(getApplication());
            allCardList.add(getRecordData());
            allCardList.add(getUniformAgent());
            allCardList.add(getCurCourse());
            layout_student.setVisibility(View.GONE);
            homeInfoViewModel.getCurDaySchedule(DateUtil.getToday("yyyyMMdd"));
            unifromTodoModel.fetchUniformTodo();
        } else {
            allCardList.add(getBanner());
            allCardList.add(getApplication());
            allCardList.add(getRecordData());
            allCardList.add(getCurCourse());
            allCardList.add(getSchoolNews());
            layout_student.setVisibility(View.GONE);
        }

        // One news request per channel; the news observer then builds the tabs from the combined
        // map.
        for (int i = 0; i < channelIds.size(); i++) {
            homeInfoViewModel.getNews(channelIds.get(i));
        }
        // The card list is replaced, then notifyDataSetChanged resets the scroll state and scrolls
        // back to the top.
        adapter.setList(allCardList);
        notifyDataSetChanged();
    }

    //右上角扫一扫
    private void initTitleView(View view) {
        Toolbar mToolbar = view.findViewById(R.id.toolbar);
        toolbar = mToolbar;
        toolbar.inflateMenu(R.menu.session_bar_menu);
        // Five items are hidden, and outside_scan gets the scan icon.
        toolbar.getMenu().findItem(R.id.serach_item).setVisible(false);
        toolbar.getMenu().findItem(R.id.create_group).setVisible(false);
        toolbar.getMenu().findItem(R.id.scan).setVisible(false);
        toolbar.getMenu().findItem(R.id.friend).setVisible(false);
        toolbar.getMenu().findItem(R.id.feed_back).setVisible(false);
        toolbar.getMenu().findItem(R.id.outside_scan).setIcon(R.drawable.icon_scan);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int i = item.getItemId();
                if (i == R.id.friend) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), FriendsAddActivity.class);
                    startActivity(intent);
                } else if (i == R.id.feed_back) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), FeedBackActivity.class);
                    startActivity(intent);
                } else if (i == R.id.outside_scan) {
                    // The explanation dialog appears at the top before the permission request, and
                    // either permission callback dismisses it.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("权限提示!");
                    builder.setMessage("App当前功能需要使用到相机，请同意权限申请!");
                    final AlertDialog dialog = builder.create();
                    dialog.getWindow().setGravity(Gravity.TOP);
                    dialog.show();

                    AndPermission.with(getActivity())
                            .permission(Permission.CAMERA)
                            .callback(new PermissionListener() {
                                @Override
                                public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(getContext(), CaptureActivity.class);
                                    // The scanner's result comes back to onActivityResult under
                                    // SCAN_REQUEST_CODE.
                                    startActivityForResult(intent, SCAN_REQUEST_CODE);
                                }

                                @Override
                                public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                                    dialog.dismiss();
                                    ToastManager.getInstance(getContext()).showToast("未获取到照相机权限,请去设置里面授予！");

                                }
                            }).start();

                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

    }

    private void initRecyclerView(View view) {
        mRecyclerView = view.findViewById(R.id.vertical_recycler_view);
        adapter = new HomeCardListAdapter(getActivity());
        // The adapter chain is HomeCardListAdapter inside HeaderAndFooterWrapper inside
        // AlphaInAnimationAdapter; data changes go to the innermost adapter and are announced on
        // the wrapper.
        headerAndFooterWrapper = new HeaderAndFooterWrapper<>(adapter);
        alphaAdapter = new AlphaInAnimationAdapter(headerAndFooterWrapper);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(CommItemDecoration.createVertical(getContext(), getContext().getResources().getColor(R.color.system_back_color), 20));
        mRecyclerView.setAdapter(alphaAdapter);
        // The scroll listener reads bannerHeight, y, linearManager and alphaAdapter, which are all
        // set here or in initView.
        mRecyclerView.addOnScrollListener(new OnScrollColorChangeListener());
        RvLayoutManager = mRecyclerView.getLayoutManager();
        linearManager = (LinearLayoutManager) RvLayoutManager;
    }

    //初始化头部视图
    private void addHeadFootView(LayoutInflater inflater) {
        View headerView = inflater.inflate(R.layout.fragment_new_home_head_transparent, null);
        headerView.setTag(-1);
        toSayText = headerView.findViewById(R.id.tv_saying);
        // toSayText starts hidden; the positive-word observer sets its text but does not change
        // its visibility.
        toSayText.setVisibility(View.GONE);
        headerAndFooterWrapper.notifyDataSetChanged();
    }

    //通知头脚数据改变
    private void notifyDataSetChanged() {
        // Skipped until both the wrapper and the RecyclerView exist.
        if (headerAndFooterWrapper != null && mRecyclerView != null) {
            headerAndFooterWrapper.notifyDataSetChanged();
            // Resetting y matches the scroll to top below, so the listener counts from zero again.
            // With y at 0 the alpha is 0 (0/bannerHeight*255; while bannerHeight is still 0 the
            // float NaN casts to 0), which makes the RecyclerView background and the app bar fully
            // transparent.
            y = 0;
            if (isAdded())
                mRecyclerView.setBackgroundColor(Color.parseColor("#F6F8FA"));
            int alphaValue = (int) ((float) y / bannerHeight * 255);
            if (mRecyclerView.getBackground() != null)
                mRecyclerView.getBackground().setAlpha(alphaValue);
            mAppBarLayout.setBackgroundColor(Color.argb(alphaValue, 255, 255, 255));
            // Switches the scan icon to app_qrcode_scan, replacing the icon_scan set in
            // initTitleView; both scroll branches set it too.
            toolbar.getMenu().findItem(R.id.outside_scan).setIcon(R.drawable.app_qrcode_scan);
            mRecyclerView.scrollToPosition(0);
        }
    }


    //获取数据源
    private Map<String, Object> getApplication() {
        // Each card is a map with an "id", a "title" and sometimes a "titleIcon" drawable id,
        // passed to the adapter through setList.
        Map<String, Object> data = new HashMap<>();
        data.put("id", "CYYY");
        data.put("title", "常用应用");
        return data;
    }

    private Map<String, Object> getUniformAgent() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "APP_TYDB");
        data.put("title", "工作审批");
        data.put("titleIcon", R.drawable.hometydb_icon);
        return data;
    }

    private Map<String, Object> getRecordData() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "APP_TYNT");
        data.put("title", "通知公告");
        data.put("titleIcon", R.drawable.hometydb_icon);
        return data;
    }

    private Map<String, Object> getBigYardCulture() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "APP_QYXX");
        data.put("title", "新闻动态");
        return data;
    }

    private Map<String, Object> getScheduleInfo() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "SCHEDULE");
        data.put("title", "日程");
        data.put("buttonName", "新建");
        data.put("titleIcon", R.drawable.icon_schedule);
        return data;
    }

    private Map<String, Object> getCurCourse() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "COURSE");
        data.put("title", "课程表");
        return data;
    }

    private Map<String, Object> getNews() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "NEWS");
        data.put("title", "NEWS");
        return data;
    }

    private Map<String, Object> getBanner() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "BANNER");
        data.put("title", "BANNER");
        return data;
    }

    private Map<String, Object> getSchoolNews() {
        Map<String, Object> data = new HashMap<>();
        data.put("id", "SCHOOLNEWS");
        data.put("title", "学校新闻");
        data.put("titleIcon", R.drawable.icon_school_new);
        return data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (requestCode == SCAN_REQUEST_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                String qrCodeUrl = bundle.getString(CodeUtils.RESULT_STRING);
                // Without an activity the analyser cannot be obtained, so the scan is reported as
                // failed.
                if (getActivity() == null) {
                    ToastManager.getInstance(getContext()).showToast("解析二维码失败");
                    return;
                }
                QrAnalyzeUtil.getInstance(getActivity()).analyzeQrCode(qrCodeUrl, new QrAnalyzeUtil.AnalyzeResultCallBack() {
                    @Override
                    public void callBack(boolean isSucess, final String resultFinal) {
                        if (getActivity() == null) return;
                        // The UI work is posted with runOnUiThread, which works whichever thread
                        // the analyser calls back on, after re-checking the activity.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The "http" prefix also matches https. A URL containing
                                // qrCodeLogin.jsp opens Auth2PcActivity with the "uuid" entry from
                                // StrUtils.URLRequest, and any other URL opens EampWebActivity
                                // with the URL and a fixed title.
                                if (isSucess && resultFinal != null && resultFinal.startsWith("http")) {
                                    Map<String, String> params = StrUtils.URLRequest(resultFinal);
                                    if (resultFinal.contains("qrCodeLogin.jsp")) {
                                        String uuid = params.get("uuid");
                                        Intent it = new Intent();
                                        it.setClass(getActivity(), Auth2PcActivity.class);
                                        it.putExtra("uuid", uuid);
                                        startActivity(it);
                                    } else {//跳转到Webview
                                        Intent it = new Intent(getContext(), EampWebActivity.class);
                                        it.putExtra("title", "智慧校园");
                                        it.putExtra("url", resultFinal);
                                        startActivity(it);
                                    }
                                } else {
                                    // A successful non-URL result is shown as plain text in a
                                    // dialog; a failed analysis shows the failure toast.
                                    if (isSucess) {
                                        //提示扫码结果。
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CommDialog);
                                        builder.setTitle("扫码结果");
                                        builder.setMessage(resultFinal);
                                        builder.setPositiveButton("确定", null);
                                        builder.create().show();
                                    } else {
                                        ToastManager.getInstance(getContext()).showToast("解析二维码失败");
                                    }

                                }
                            }
                        });
                    }
                });

            } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                // RESULT_FAILED from the scanner shows the same toast as a failed analysis.
                ToastManager.getInstance(getContext()).showToast("解析二维码失败");
            }
        }
    }

    /**
     * banner滑动颜色变化
     */
    private class OnScrollColorChangeListener extends RecyclerView.OnScrollListener {
        //是否处于banner范围内
        private boolean isTrans = true;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (bannerHeight == 0) {
                return;
            }
            y += dy;
            // isTrans records whether y is within the banner height; on the event that crosses the
            // boundary it only flips, and the styling branches run on later events.
            boolean finalIsTrans = y <= bannerHeight;
            if (finalIsTrans != isTrans) {
                isTrans = finalIsTrans;
            } else if (y / bannerHeight < 1) {
                if (isAdded())
                    mRecyclerView.setBackgroundColor(Color.parseColor("#F6F8FA"));
                toolbar.getMenu().findItem(R.id.outside_scan).setIcon(R.drawable.app_qrcode_scan);
                //记录最后可见位置，作为动画起始位置
                lastItemPosition = linearManager.findLastVisibleItemPosition();
                alphaAdapter.setStartPosition(lastItemPosition);
                alphaAdapter.setFirstOnly(true);
            } else {
                // Past the banner the user name turns black; both branches set the same scan icon
                // drawable.
                userNameTv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                toolbar.getMenu().findItem(R.id.outside_scan).setIcon(R.drawable.app_qrcode_scan);
            }
        }
    }
}
