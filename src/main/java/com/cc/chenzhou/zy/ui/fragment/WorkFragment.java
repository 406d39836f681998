/*
 * Builds the app center page: a grid of recent apps above a list of all apps grouped by group
 * name, with the same group names shown in two tab bars. bindViews must run first, because the
 * observers registered in initViewModel write into its adapters and views; getDatas then starts
 * the fetches. Pull-to-refresh calls refreshApps, which also calls fetchUnReadNotice. Both
 * observers stop the refresh spinner, and the all-apps observer turns the flat account list into
 * alternating group headers and app lists through changeListStructure.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.AppAllLvAdapter;
import com.cc.chenzhou.zy.ui.adapter.AppAllRvAdapter;
import com.cc.chenzhou.zy.ui.adapter.FollowAppRvAdapter;
import com.cc.chenzhou.zy.ui.views.AutoHeightListView;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.google.android.material.tabs.TabLayout;

import core.eamp.cc.bases.ui.fragment.BasicFragment;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFragment extends BasicFragment {
    private NestedScrollView scrollView;
    private TabLayout tabLayout,tabLayout_top;
    private AutoHeightListView rvAll;
    private RecyclerView rvFollow;
    private EditText et_search;
    /**
     * Obtained from the hosting activity, so it is shared with other fragments of that activity.
     */
    private PubAccountModle pubAccountModle;

    private List<PublicAccount> followApps;

    private FollowAppRvAdapter followAdapter;
    private AppAllLvAdapter alllvAdapter;

    private AppAllRvAdapter allRvAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int TOP;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_work, container, false);
        bindViews(view);
        initViewModel();
        getDatas();
        return view;
    }

    private void initViewModel() {
        pubAccountModle = ViewModelProviders.of(getActivity()).get(PubAccountModle.class);
        // Each delivery replaces the follow list and re-attaches the adapter to the grid.
        pubAccountModle.getRecentPublicAccount().observe(getViewLifecycleOwner(), new Observer<List<PublicAccount>>() {
            @Override
            public void onChanged(List<PublicAccount> publicAccounts) {
                swipeRefreshLayout.setRefreshing(false);
                // The grid reads each app's "isShaking"; this page never shakes its apps.
                for (PublicAccount account : publicAccounts) {
                    account.putValue("isShaking", false);
                }
                followApps  = publicAccounts;
                followAdapter.setAppList(followApps);
                rvFollow.setAdapter(followAdapter);
            }
        });
        pubAccountModle.getAllPublicAccount().observe(getViewLifecycleOwner(), new Observer<List<PublicAccount>>() {
            @Override
            public void onChanged(List<PublicAccount> publicAccounts) {
                swipeRefreshLayout.setRefreshing(false);
                // A null or empty list leaves the previous groups, tabs and list untouched; only
                // the spinner is stopped.
                if(publicAccounts != null && publicAccounts.size()  > 0 ){
                    //重新统计列表数据
                    changeListStructure(publicAccounts);
                    // appList here is the field just rebuilt by changeListStructure, not the
                    // delivered list.
                    alllvAdapter.setDataList(appList);
                    rvAll.setAdapter(alllvAdapter);
                }
            }
        });
    }

    private void getDatas() {
        pubAccountModle.fetchAllPublicAccount();
        pubAccountModle.fetchRecentPubApp();
    }

    private void bindViews(View view) {
        Toolbar toolbar = view.findViewById(R.id.app_station_toolbar);
        toolbar.setTitle("应用中心");
        initSearch(view);
        initRv(view);
    }

    private void initRv(View view) {
        rvFollow = view.findViewById(R.id.follow_app_list);
        rvAll = view.findViewById(R.id.rv_all);
        tabLayout = view.findViewById(R.id.tablayout_all_apps);
        tabLayout_top = view.findViewById(R.id.tablayout_top);
        scrollView = view.findViewById(R.id.srcollView);
        swipeRefreshLayout = view.findViewById(R.id.main_app_swipe);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshApps();
            }
        });

        // This four-column grid reports that it cannot scroll vertically, so it never scrolls on
        // its own.
        rvFollow.setLayoutManager(new GridLayoutManager(getActivity(),4){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        new LinearLayoutManager(getActivity(),RecyclerView.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        followAdapter = new FollowAppRvAdapter(getActivity());
        allRvAdapter = new AppAllRvAdapter(getActivity());
        alllvAdapter = new AppAllLvAdapter(getActivity());

        TextView tv_followText = view.findViewById(R.id.tv_followText);
        // The sum is treated as dp and converted to pixels using the display density; for example,
        // with both heights 0 and density 2.0, TOP is 119 × 2 = 238.
        TOP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 119+tv_followText.getHeight()+rvFollow.getHeight(),
                getResources().getDisplayMetrics());
        // appList is filled only by changeListStructure from the observer, so this block is
        // skipped on the fragment's first view. On later views it syncs both tab bars to the group
        // whose header row is first visible.
        if(appList !=null && appList.size() > 0){
            int firstPosition = rvAll.getFirstVisiblePosition();
            Object item = appList.get(firstPosition);
            // indexOf gives the tab index because tabs are added in groupList order; if the first
            // visible row is an app list rather than a header, no tab moves.
            if(item instanceof Map){
                String groupName = (String)((Map)item).get("groupName");
                tabLayout.setScrollPosition(0,groupList.indexOf(groupName),true);
                tabLayout_top.setScrollPosition(0,groupList.indexOf(groupName),true);
            }
        }
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            }
        });
    }

    private void initSearch(View view) {
        et_search = view.findViewById(R.id.et_search_app);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Alternates header rows and app rows: a Map holding "groupName", then a List of that group's
     * accounts. groupList holds each distinct group name once, in first-seen order, which matches
     * the tab order.
     */
    private List<Object> appList;
    private List<String> groupList;

    /**
     * 重建分组列表并刷新分组标签
     */
    public  void  changeListStructure(List<PublicAccount>  list){
        // Groups are ordered by each name's first appearance in the input, and accounts keep their
        // input order within a group. A null group name forms its own group, because
        // TextUtils.equals treats two nulls as equal.
        List<Object> tempList =  new ArrayList<>();
        groupList = new ArrayList<>();

        appList = new ArrayList<>();

        // Each group's name as a Map row, followed by that group's accounts in their given order.
        // The grids read each app's "isShaking"; this page never shakes its apps.
        for (PublicAccount account : list) {
            account.putValue("isShaking", false);
            if (!groupList.contains(account.getGroupName())) {
                groupList.add(account.getGroupName());
            }
        }
        // Example: accounts A(g1), B(g2), C(g1) give groupList [g1, g2] and tempList [{g1}, A, C,
        // {g2}, B].
        for (String name : groupList) {
            Map<String, Object> group = new HashMap<>();
            group.put("groupName", name);
            tempList.add(group);
            for (PublicAccount account : list) {
                if (TextUtils.equals(name, account.getGroupName())) {
                    tempList.add(account);
                }
            }
        }

        // Each header is followed by a new list that collects the accounts after it, so the
        // example becomes [{g1}, [A, C], {g2}, [B]]. Because the first element of tempList is
        // always a header, the cast below always finds a list.
        for (Object o : tempList ){
            if(o instanceof Map){
                appList.add(o);
                appList.add(new ArrayList());
            }else {
                List l = (List)appList.get(appList.size()-1);
                l.add((PublicAccount)o);
            }
        }
        // Both tab bars are cleared and refilled with one tab per group, so repeated deliveries
        // never duplicate tabs.
        tabLayout.removeAllTabs();
        tabLayout_top.removeAllTabs();
        for (int i = 0; i < groupList.size() ;i++) {
            tabLayout.addTab(tabLayout.newTab().setText(groupList.get(i)));
            tabLayout_top.addTab(tabLayout_top.newTab().setText(groupList.get(i)));
        }

    }
    /**
     * Unlike getDatas, this also calls fetchUnReadNotice.
     */
    public void refreshApps(){
        pubAccountModle.fetchAllPublicAccount();
        pubAccountModle.fetchRecentPubApp();
        pubAccountModle.fetchUnReadNotice();
    }

}
