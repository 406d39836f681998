/*
 * Shows school news as one ViewPager page and one tab for each news channel. initView fixes five
 * channel ids with their titles and copies them into the parallel lists channelIds and tabTexts.
 * It then attaches the LiveData observer from initData and asks HomeInfoViewModel for news once
 * for each channel. Each time the observed map changes, the observer rebuilds the tabs and
 * fragments from scratch for the channels that have data, hands the fragments to the pager adapter
 * and writes the tab titles back.
 */
package com.cc.chenzhou.zy.ui.activity.news;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.ui.adapter.MyFragmentPagerAdapter;
import com.cc.chenzhou.zy.ui.fragment.HomeNewsFragment;
import com.cc.chenzhou.zy.viewmodel.HomeInfoViewModel;
import com.google.android.material.tabs.TabLayout;

import core.eamp.cc.bases.ui.basic.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewsListActivity extends BaseActivity {

    private Toolbar toolbar;

    //学校新闻
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Maps a channel id to its tab title; the keys are the ids requested from the view model.
     */
    private Map<String, String> tabMap;
    private List<Fragment> newsFragmentList;
    private HomeInfoViewModel homeInfoViewModel;
    private MyFragmentPagerAdapter pagerAdapter;

    /**
     * Filled in the HashMap's key iteration order, which need not match the order of the put
     * calls, so tabs follow that order; index i here and in tabTexts names the same channel.
     */
    private List<String> channelIds;
    private List<String> tabTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_list);
        setImageToolbar(R.id.toolbar_news, 0, true);
        initView();
    }

    private void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setTitle("学校新闻");
        viewPager = findViewById(R.id.vp_student_news);
        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabMap = new HashMap<>();
        tabMap.put("929", "学院要闻");
        tabMap.put("930", "院系动态");
        tabMap.put("931","部门动态");
        tabMap.put("933", "通知公告");
        tabMap.put("932", "媒体视点");
        // This local iterator shadows the field of the same name, so the loop writes to the field
        // through this.channelIds.
        Iterator<String> channelIds = tabMap.keySet().iterator();
        this.channelIds = new ArrayList<>();
        tabTexts = new ArrayList<>();
        while (channelIds.hasNext()) {
            String channelId = channelIds.next();
            String title = tabMap.get(channelId);
            this.channelIds.add(channelId);
            tabTexts.add(title);
        }
        newsFragmentList = new ArrayList<>();
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setCurrentItem(0);
        //将TabLayout标签点击事件与ViewPage联系在一起
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(@NonNull TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(@NonNull TabLayout.Tab tab) {
            }
        });

        // The observer is registered before the requests for each channel, and it looks each
        // result up in the map by these same channel ids.
        homeInfoViewModel = ViewModelProviders.of(this).get(HomeInfoViewModel.class);
        initData();
        for (int i = 0, j = this.channelIds.size(); i < j; i++) {
            homeInfoViewModel.getNews(this.channelIds.get(i));
        }
    }

    /**
     * Counts the channels whose bean and data list are both non-null, the same test the observer
     * uses before it makes a fragment; if three of the five channels have data it returns 3, and
     * the adapter is attached when the third fragment is added.
     */
    private int countChannelsWithData(Map<String, HomeNewsBean> beanMap) {
        int count = 0;
        for (String id : channelIds) {
            HomeNewsBean news = beanMap.get(id);
            if (news != null && news.getData() != null) {
                count++;
            }
        }
        return count;
    }

    private void initData() {
        homeInfoViewModel.getNewsListData().observe(this, new Observer<Map<String, HomeNewsBean>>() {
            @Override
            public void onChanged(@Nullable Map<String, HomeNewsBean> beanMap) {
                if (beanMap==null){
                    return;
                }
                if (beanMap != null) {
                    List<String> tabData = new ArrayList<>();
                    List<String> newTabTexts = new ArrayList<>();
                    // Tabs and fragments are cleared first, so each change rebuilds the pager
                    // instead of adding to it; every change creates new fragment objects.
                    tabLayout.removeAllTabs();
                    newsFragmentList.clear();
                    for (int i = 0, j = channelIds.size(); i < j; i++) {
                        HomeNewsBean news = beanMap.get(channelIds.get(i));
                        if (news==null||news.getData()==null){
                            continue;
                        }
                        List<HomeNewsBean.DataBean> newsList = news.getData();
                        if (newsList == null) {
                            continue;
                        }
                        // The title comes from the channel id inside the bean, not from the loop's
                        // id; a bean with an empty channel id still gets a fragment but no tab
                        // here.
                        String channelId = news.getChannelId();
                        if (!TextUtils.isEmpty(channelId)) {
                            String title = tabMap.get(channelId);
                            if (newTabTexts.size()<=channelIds.size()){
                                newTabTexts.add(title);
                                TabLayout.Tab tab = tabLayout.newTab().setText(title);
                                tabLayout.addTab(tab);
                            }
                        }
                        Bundle bundle = new Bundle();
                        // The list is passed under the key "data"; the cast throws
                        // ClassCastException if the list implementation is not Serializable.
                        bundle.putSerializable("data", (Serializable) newsList);
                        HomeNewsFragment newsFragment = new HomeNewsFragment();
                        newsFragment.setArguments(bundle);
                        newsFragmentList.add(newsFragment);
                        // The adapter is attached once every channel with data has produced a fragment.
                        // Channels skipped in this pass are not waited for.
                        if (newsFragmentList.size() == countChannelsWithData(beanMap)) {
                            pagerAdapter.setFragmentList(newsFragmentList);
                            viewPager.setAdapter(pagerAdapter);
                            tabLayout.setupWithViewPager(viewPager);
                        }
                        // Runs on every pass of the loop, including passes before the adapter is
                        // attached to the pager.
                        pagerAdapter.notifyDataSetChanged();
                        // setupWithViewPager fills the tabs again from the adapter, so the
                        // collected titles are written back by position; a null title, from an id
                        // missing in tabMap, shows as empty text.
                        if (newTabTexts.size() > 0) {
                            for (int k = 0, l = newTabTexts.size(); k < l; k++) {
                                if (tabLayout.getTabAt(k) != null)
                                    tabLayout.getTabAt(k).setText(newTabTexts.get(k) == null ? "" : newTabTexts.get(k));
                            }
                        }
                    }
                }
            }
        });
    }
}
