/*
 * Shows two tabbed lists of work items, pending at index 0 and finished at index 1, each fed by
 * its own LiveData in WorkApprovalViewModel and drawn by a WorkApprovalItemFragment. One refresh
 * layout, one pageIndex and one searchKey serve both tabs, so each refresh, load-more or search
 * asks both lists for the same page and keyword. onCreate builds the toolbar, refresh layout,
 * search view and pager before the view model, so the tabs and fragments already exist when the
 * observers run, and then sends the first request. Each observer replaces or extends its own
 * accumulated list depending on pageIndex, passes it to its fragment and puts the server total in
 * its tab title.
 */
package com.cc.chenzhou.zy.ui.activity.work;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.WorkApprovalBean;
import com.cc.chenzhou.zy.ui.adapter.MyFgWorkPagerAdapter;
import com.cc.chenzhou.zy.ui.fragment.WorkApprovalItemFragment;
import com.cc.chenzhou.zy.viewmodel.WorkApprovalViewModel;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import core.eamp.cc.bases.ui.basic.BaseActivity;

import creator.eamp.cc.contact.ui.basic.views.searchview.SearchView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 描述：待办工作
 */
public class WorkApprovalActivity extends BaseActivity {
    /**
     * Index 0 is pending work and index 1 finished work; fragmentList and both observers use the
     * same indexes.
     */
    private static final String[] tabTexts = new String[]{"待办工作", "办结工作"};
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private List<Fragment> fragmentList;
    private SearchView searchView;
    private SmartRefreshLayout refreshLayout;
    private WorkApprovalViewModel viewModel;
    /**
     * Shared by both lists, counted from 1: page 1 replaces a tab's rows, and a higher page
     * appends to them.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * The last search text, reused by refresh and load-more so that later pages stay filtered; it
     * starts empty, which means no filter.
     */
    private String searchKey = "";
    /**
     * Pending rows loaded since the last page-1 response; later pages are appended here and the
     * whole list is handed to fragment 0.
     */
    private List<WorkApprovalBean.DataBean.ContentsBean> refreshUnDatas = new ArrayList<>();
    /**
     * Finished rows, kept the same way for fragment 1.
     */
    private List<WorkApprovalBean.DataBean.ContentsBean> refreshDidDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_approval);
        initToolbar();
        initRefreshLayout();
        initSearchView();
        initVpTab();
        initViewModel();
        // Runs last, once viewModel and the fragments the observers use are ready.
        initData();
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Refresh goes back to page 1 but keeps searchKey, so the refreshed lists stay
                // filtered.
                pageIndex = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                pageIndex += 1;
                initData();
            }
        });
    }

    private void initData() {
        // Both lists are requested with the same page, size and current keyword. The empty keyword
        // means the same request as a search with blank or all-space text.
        viewModel.questDidWorkData(searchKey, pageIndex, pageSize);
        viewModel.questUndoWorkData(searchKey, pageIndex, pageSize);
    }

    private void initVpTab() {
        tabLayout = findViewById(R.id.tab_work_approval);
        viewPager = findViewById(R.id.vp_work_approval);

        fragmentList = new ArrayList<>();
        // One fragment and one tab per title, giving two of each, in the same order as the pager
        // pages.
        for (int i = 0; i < tabTexts.length; i++) {
            WorkApprovalItemFragment fragment = new WorkApprovalItemFragment();
            fragmentList.add(fragment);
            TabLayout.Tab tab = tabLayout.newTab().setText(tabTexts[i]);
            tabLayout.addTab(tab);
        }

        MyFgWorkPagerAdapter adapter = new MyFgWorkPagerAdapter(getSupportFragmentManager(), fragmentList);
        adapter.setPageTitles(Arrays.asList(tabTexts));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // After this, the tabs follow the pager pages, and getTabAt(0) and getTabAt(1) in the
        // observers mean the pending and finished tabs.
        tabLayout.setupWithViewPager(viewPager);

    }

    private void initSearchView() {
        searchView = findViewById(R.id.searchView);
        searchView.setSearchViewLisenters(new SearchView.SearchViewLisenters() {
            @Override
            public void onTyped(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                //传value值搜索列表
                searchData(text.toString().trim());
            }

            @Override
            public void onEdtFocusChange(View view, boolean b) {

            }

            @Override
            public void onStartView() {

            }

            @Override
            public void onCloseView() {

            }
        });
    }

    private void searchData(String value) {
        // Search starts again from page 1 and keeps the keyword for later pages.
        searchKey = value;
        pageIndex = 1;
        viewModel.questUndoWorkData(value, pageIndex, pageSize);
        viewModel.questDidWorkData(value, pageIndex, pageSize);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.create_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setTitle("待办事务");

        toolbar.inflateMenu(R.menu.work_approval_bar_menu);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.search);
        menuItem.setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchView.show();
                searchView.requestFocus();
                // Returning false does not consume the click, so normal menu handling still runs
                // after the search view opens.
                return false;
            }
        });

    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WorkApprovalViewModel.class);
        //监听数据
        //待办工作
        viewModel.getUndoWorkData().observe(this, new Observer<WorkApprovalBean>() {
            @Override
            public void onChanged(final WorkApprovalBean workApprovalBean) {
                // A null bean or a bean without data is dropped before any list, tab or indicator
                // is touched.
                if (workApprovalBean == null || workApprovalBean.getData() == null) return;
                List<WorkApprovalBean.DataBean.ContentsBean> listData = workApprovalBean.getData().getContents();
                if (listData != null && listData.size() > 0) {
                    // The "#" pattern prints the total with no decimals, for example 12 gives
                    // "待办工作(12)". The count is only updated when the page has rows.
                    tabLayout.getTabAt(0).setText(tabTexts[0] + "(" + new DecimalFormat("#").format(workApprovalBean.getData().getTotal()) + ")");
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        refreshUnDatas.clear();
                        refreshUnDatas.addAll(listData);
                        WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(0);
                        // Page 1 passes the fresh list itself; later pages pass the whole
                        // accumulated list. The second argument is the tab index.
                        fragment.setData(listData, 0);
                    } else {
                        refreshUnDatas.addAll(listData);
                        WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(0);
                        fragment.setData(refreshUnDatas, 0);
                        refreshLayout.finishLoadmore();
                    }
                } else {
                    WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(0);
                    // An empty first page shows the no-content state; an empty later page keeps the rows.
                    if (pageIndex == 1) {
                        fragment.showNoContent();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            }
        });
        //办结工作
        viewModel.getDidWorkData().observe(this, new Observer<WorkApprovalBean>() {
            @Override
            public void onChanged(final WorkApprovalBean workApprovalBean) {
                // Same rules as the pending observer, applied to tab 1, refreshDidDatas and
                // fragment 1.
                if (workApprovalBean == null || workApprovalBean.getData() == null) return;
                List<WorkApprovalBean.DataBean.ContentsBean> listData = workApprovalBean.getData().getContents();
                if (listData != null && listData.size() > 0) {
                    tabLayout.getTabAt(1).setText(tabTexts[1] + "(" + new DecimalFormat("#").format(workApprovalBean.getData().getTotal()) + ")");
                    if (pageIndex == 1) {
                        refreshLayout.finishRefresh();
                        refreshDidDatas.clear();
                        refreshDidDatas.addAll(listData);
                        WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(1);
                        fragment.setData(listData, 1);
                    } else {
                        refreshDidDatas.addAll(listData);
                        WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(1);
                        fragment.setData(refreshDidDatas, 1);
                        refreshLayout.finishLoadmore();
                    }
                } else {
                    WorkApprovalItemFragment fragment = (WorkApprovalItemFragment) fragmentList.get(1);
                    // An empty first page shows the no-content state; an empty later page only
                    // stops load-more and keeps the rows.
                    if (pageIndex == 1) {
                        fragment.showNoContent();
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadmore();
                    }
                }
            }
        });
    }
}
