/*
 * Shows the public-account apps fetched through a shared view model as a grouped, scrollable list
 * with a tab strip of group names, and lets the user search them by name and follow or unfollow
 * them. onCreateView binds the views, registers the observer and starts a fetch. Each non-empty
 * result is regrouped by changeListStructure into allAppList, which the adapter, the scroll
 * listener and the tab handlers all index by position. A getData flag set before each fetch
 * decides whether items are rebuilt in normal or edit mode. Tapping an item sends a follow or
 * unfollow request and updates the stored record, and onStart refreshes an unread count read
 * through SPUtils after a short delay.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.UnReadNotice;
import com.cc.chenzhou.zy.listener.OnItemLongClickListener;
import com.cc.chenzhou.zy.listener.TabSelectedListener;
import com.cc.chenzhou.zy.ui.adapter.AppCenterRvAdapter;
import com.cc.chenzhou.zy.ui.utils.SPUtils;
import com.cc.chenzhou.zy.ui.views.CustomLinearLayoutManager;
import com.cc.chenzhou.zy.viewmodel.PubAccountModle;
import com.google.android.material.tabs.TabLayout;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.fragment.BasicFragment;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.contact.db.dbhelper.PublicAccountHelper;
import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.contact.ui.basic.views.searchview.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppCenterFragment extends BasicFragment {

    /**
     * Set when a group tab inside the adapter is tapped. While it is set, the scroll listener
     * stops revealing the top tab strip.
     */
    private boolean isClickTab;

    private RecyclerView recyclerView;
    private AppCenterRvAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Object> followAppList = new ArrayList<>();
    private List<String> groupList = new ArrayList<>();   //分类集合
    /**
     * Flat adapter data: the TAB_KEY marker comes first, then each group's name String followed by
     * its List of PublicAccount. A group's header therefore sits at the index of its name.
     */
    private List<Object> allAppList = new ArrayList<>();   //所有应用
    protected SearchView searchView;
    private Toolbar toolbar;
    private TabLayout tabLayout_top;
    private RelativeLayout noDataView;


    private Map<String, String> followMap = new HashMap<>();


    /**
     * Holds the list last passed to changeListStructure. Both search paths filter this list by app
     * name.
     */
    private List<PublicAccount> publicAccountList;    //所有的应用
    private List<PublicAccount> searchPublicAccountList;    //搜索到的应用集合
    private List<PublicAccount> favoritePublicAccountList;    //关注到的应用集合
    /**
     * Search results wrapped as a single List element, so the adapter renders the matches as one
     * block.
     */
    private List<Object> searchList;

    private List<UnReadNotice> uRNoticeList;

    private List<Object> itemList = new ArrayList<>();

    //搜索框
    private EditText et_search_app;
    private String search_name;


    private PubAccountModle pubAccountModle;     //全部应用的


    //是否是搜索
    private boolean isSearch = false;

    private static final int searchType = 1100;
    private static final String TAB_KEY = "tab";
    /**
     * True for normal display and false for edit mode. changeListStructure reads it to set each
     * item's isShaking value, so it must be set before getDatas is called.
     */
    private boolean getData = true;

    private String Tag = "AppCenterFragment";


    /**
     * The item last tapped. The callback in subCribePub falls back to it when the id returned by
     * the server matches no stored record.
     */
    private PublicAccount mPublicAccount;

    private int firstItemPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_work_center, container, false);
        bindViews(view);
        // Scoped to the activity, so the fetched list is shared with any other fragment of the
        // same activity that uses this model.
        pubAccountModle = ViewModelProviders.of(getActivity()).get(PubAccountModle.class);
        // Must follow bindViews and the model assignment, because the observer uses both the views
        // and the model.
        initViewModel();
        getDatas();
        return view;
    }

    /**
     * Normal toolbar state: the title item is hidden and the search item is shown. Clicking the
     * search item opens the SearchView and gives it focus.
     */
    private void searchHeadView() {
        toolbar.getMenu().findItem(R.id.title).setVisible(false);
        toolbar.getMenu().findItem(R.id.search).setVisible(true);
        toolbar.getMenu().findItem(R.id.search).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                searchView.show();
                searchView.requestFocus();
                return false;
            }
        });
    }

    /**
     * Edit-mode toolbar state: the title item is shown instead. Tapping it sets getData back to
     * true and refetches so items are rebuilt with isShaking false, then switches back to the
     * search item.
     */
    private void favoriteHeadView() {
        toolbar.getMenu().findItem(R.id.search).setVisible(false);
        toolbar.getMenu().findItem(R.id.title).setVisible(true);
        toolbar.getMenu().findItem(R.id.title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                getData = true;
                getDatas();
                searchHeadView();
                return false;
            }
        });
    }

    /**
     * Looks up and configures every view and wires the listeners. The list fields are created
     * here, so this must run before anything reads them.
     */
    private void bindViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.app_station_toolbar);
        toolbar.setTitle("应用中心");
        toolbar.inflateMenu(R.menu.work_approval_bar_menu);
        searchHeadView();
        searchView = (SearchView) view.findViewById(R.id.contacts_searchview);
        searchView.setSearchViewLisenters(searchViewLisenters);
        tabLayout_top = (TabLayout) view.findViewById(R.id.tablayout_top);
        noDataView = (RelativeLayout) view.findViewById(R.id.no_data_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.main_app_swipe);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimaryEdit));
        // Pull-to-refresh clears the search text and leaves edit mode before fetching.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshApps();
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_work);
        et_search_app = (EditText) view.findViewById(R.id.et_search_app);
        publicAccountList = new ArrayList<>();
        searchPublicAccountList = new ArrayList<>();
        searchList = new ArrayList<>();
        favoritePublicAccountList = new ArrayList<>();
        uRNoticeList = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity()));
        adapter = new AppCenterRvAdapter(getActivity());
        adapter.setItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // 长按进入编辑：重建列表时每个应用显示关注/取消关注角标，"完成"退出
                getData = false;
                favoriteHeadView();
                getDatas();
            }
        });
        //单击修改关注状态
        adapter.setOnItemClickListener(new AppCenterRvAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, PublicAccount data) {

                mPublicAccount = data;
                // The favorite value is unboxed to boolean, so every item must carry a Boolean
                // under "favorite". True sends "0" (unfollow); false sends "1" (follow).
                if ((boolean) mPublicAccount.getValue("favorite")) {
                    //取消关注
                    subCribePub(mPublicAccount.getAppId(), "0");
                } else {
                    subCribePub(mPublicAccount.getAppId(), "1");
                }

            }
        });
        // Keeps the top tab strip in step with the list while not searching. Because allAppList
        // pairs each name with its list, the element after the first visible one is a group name
        // when that group's header is coming up.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layout = recyclerView.getLayoutManager();
                if (layout instanceof CustomLinearLayoutManager) {
                    if (!isSearch) {
                        CustomLinearLayoutManager manager = (CustomLinearLayoutManager) layout;
                        int lastPosition = manager.findLastVisibleItemPosition();
                        int firstPosition = manager.findFirstVisibleItemPosition();
                        try {
                            // Example: with allAppList [tab, X, [A,C], Y, [B]] and first visible
                            // position 2, Y is read at index 3 and the tab indicator moves to Y's
                            // index 1 in groupList. Near the end, the +1 index runs past the list
                            // and the exception is caught below.
                            Object nextObject = allAppList.get(firstPosition + 1);
                            Object oldObject = allAppList.get(firstPosition);

                            // Non-String elements and the TAB_KEY marker leave the tab indicator
                            // where it is.
                            if (!(nextObject instanceof String) || (nextObject instanceof String && nextObject.equals(TAB_KEY))) {

                            } else {
                                // A group with this exact name is skipped rather than looked up in
                                // groupList.
                                if (!nextObject.equals("我关注的")) {
                                    int index = groupList.indexOf(nextObject);
                                    tabLayout_top.setScrollPosition(index, 0, true);
                                }

                            }
                            // When scrolling down while the marker row is still the first visible
                            // item, the top strip is shown. onTyped hides it again during a
                            // search.
                            if (!isClickTab) {
                                if (dy > 0) {
                                    if (oldObject instanceof String && oldObject.equals(TAB_KEY)) {
                                        tabLayout_top.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

        });
        tabLayout_top.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Scrolls to the index of the tab's group name in allAppList, used as the adapter
                // position. Tab order matches groupList because changeListStructure builds the
                // tabs from it.
                recyclerView.smoothScrollToPosition(allAppList.indexOf(groupList.get(tab.getPosition())));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Same as tapping a top tab, but triggered from the tab row rendered inside the adapter.
        // It also selects the matching top tab, with a null check in case the top strip has fewer
        // tabs.
        adapter.setTabSelectedListener(new TabSelectedListener() {
            @Override
            public void selected(int position) {
                isClickTab = true;
                recyclerView.smoothScrollToPosition(allAppList.indexOf(groupList.get(position)));
                if (tabLayout_top.getTabAt(position) != null) tabLayout_top.getTabAt(position).select();
            }
        });
        initSearch();     //初始化搜索框
    }

    /**
     * 请求数据
     */
    private void getDatas() {
        // The spinner is stopped by the observer in initViewModel when the result arrives.
        swipeRefreshLayout.setRefreshing(true);
        pubAccountModle.fetchAllPublicAccount();


    }

    /**
     * viewModel 更新列表
     */
    private void initViewModel() {
        // The observer is tied to the fragment's view lifecycle.
        pubAccountModle.getAllPublicAccount().observe(getViewLifecycleOwner(), new Observer<List<PublicAccount>>() {
            @Override
            public void onChanged(List<PublicAccount> publicAccounts) {
                swipeRefreshLayout.setRefreshing(false);
                try {
                    // A null or empty result keeps the current list and stops the spinner; a pull asks again.
                    if (publicAccounts != null && publicAccounts.size() > 0) {
                        // Rebuilt from scratch each time, starting with the marker so that index 0
                        // is the tab row.
                        allAppList.clear();
                        if (!allAppList.contains(TAB_KEY)) {
                            allAppList.add(TAB_KEY);
                        }
                        changeListStructure(publicAccounts);
                        // Tab texts are set before the data, so the adapter has group names for
                        // its tab row.
                        adapter.setTabTexts(groupList);
                        adapter.setDataList(allAppList);

                        // The adapter is attached on first use and is otherwise only notified, not
                        // reattached.
                        if (isFirstRun || recyclerView.getAdapter() == null || allAppList.size() <= 0) {
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 按分组整理应用列表
     *
     * @param publicAccountList
     */
    public void changeListStructure(List<PublicAccount> publicAccountList) {
        // Groups by getGroupName, keeping first-seen order. For example, accounts A(X), B(Y), C(X)
        // give groupList [X, Y], append X, [A, C], Y, [B] to allAppList, and create tabs X and Y.
        // Callers must clear allAppList and add the marker first, as the observer does.
        groupList.clear();
        this.publicAccountList.clear();
        // Edit mode is carried on each item as isShaking, which is true when getData is false.
        if (getData) {
            for (int i = 0; i < publicAccountList.size(); i++) {
                publicAccountList.get(i).putValue("isShaking", false);
            }
        } else {
            for (int i = 0; i < publicAccountList.size(); i++) {
                publicAccountList.get(i).putValue("isShaking", true);
            }
        }
        // The passed list itself is kept, so later searches see the same PublicAccount objects the
        // adapter shows.
        this.publicAccountList = publicAccountList;
        LinkedHashMap<String, List<PublicAccount>> cityMap = new LinkedHashMap<>();

        for (PublicAccount location : publicAccountList) {
            String city = location.getGroupName();
            //先存分组名
            if (!groupList.contains(city)) {
                groupList.add(city);
            }
            //再按分组存应用
            if (cityMap.containsKey(city)) {
                // An account already in its group's list, by equals, is not added twice.
                if (!cityMap.get(city).contains(location)) {
                    cityMap.get(city).add(location);
                }
            } else {
                List<PublicAccount> list = new ArrayList<>();
                list.add(location);
                cityMap.put(city, list);
            }
        }
        Set<String> names = cityMap.keySet();
        for (String name : names) {
            List<PublicAccount> list = cityMap.get(name);
            try {
                // Read once per group. The stored UnreadNum, defaulting to "0", is copied as
                // unReadNoticeCount onto the app with this exact name. A failure here only skips
                // the count.
                String readNum = SPUtils.get(getActivity(), "global", "UnreadNum", "0").toString();
                for (PublicAccount publicAccount : list) {
                    if (publicAccount.getAppName().equals("维修管理")) {
                        publicAccount.putValue("unReadNoticeCount", readNum);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The contains check stops a group name from being added twice in one rebuild.
            if (!allAppList.contains(name)) {
                allAppList.add(name);
                allAppList.add(list);
            }
        }
        // Tabs are rebuilt to match groupList index for index, which the scroll and tab handlers
        // rely on.
        tabLayout_top.removeAllTabs();
        for (int i = 0; i < groupList.size(); i++) {
            tabLayout_top.addTab(tabLayout_top.newTab().setText(groupList.get(i)));
        }
    }


    /**
     * Returns to normal mode and clears the search text. Through the text watcher, that restores
     * allAppList to the adapter before the new fetch starts.
     */
    public void refreshApps() {
        getData = true;
        et_search_app.setText("");
        isSearch = false;
        getDatas();

    }

    /**
     * True until the first onStart. While it is true, the observer attaches the adapter and
     * updateUnreade does nothing.
     */
    private boolean isFirstRun = true;

    @Override
    public void onStart() {
        super.onStart();
        // The unread update runs one second later on the UI thread. isFirstRun is cleared right
        // after the thread starts, so updateUnreade is allowed to run by then. If the fragment has
        // been detached, getActivity returns null and nothing happens.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);

                    android.app.Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateUnreade();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        isFirstRun = false;

    }

    /**
     * Refreshes the unread count without refetching. It walks the List elements of allAppList,
     * sets unReadNoticeCount from the stored UnreadNum on the matching app, then redraws. It is
     * skipped until the adapter is attached.
     */
    private void updateUnreade() {
        if (!isFirstRun && recyclerView.getAdapter() != null) {
            for (Object obj : allAppList) {
                Log.e("TAG", "onStart: " + obj);
                if (obj instanceof List) {
                    List<PublicAccount> list = (List<PublicAccount>) obj;
                    try {
                        String readNum = SPUtils.get(getActivity(), "global", "UnreadNum", "0").toString();
                        for (PublicAccount publicAccount : list) {
                            if (publicAccount.getAppName().equals("维修管理")) {
                                publicAccount.putValue("unReadNoticeCount", readNum);
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Returns true as soon as any element's group name equals groupCode, and false for an empty
     * list. Every element must be a PublicAccount with a non-null group name, since each is cast
     * and its name compared.
     */
    public boolean getIsC(List<Object> followAppList, String groupCode) {
        boolean bo_is_c = false;
        for (int i = 0; i < followAppList.size(); i++) {
            PublicAccount account = (PublicAccount) followAppList.get(i);
            String temp_code = account.getGroupName();
            if (temp_code.equals(groupCode)) {
                bo_is_c = true;
                break;
            }
        }

        return bo_is_c;
    }

    /**
     * On every edit of the plain search box, filters the trimmed text as a case-sensitive
     * substring of appName.
     */
    private void initSearch() {
        et_search_app.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search_name = et_search_app.getText().toString().trim();
                searchList.clear();
                searchPublicAccountList.clear();
                if (!StrUtils.isBlank(search_name)) {
                    isSearch = true;
                    for (int i = 0; i < publicAccountList.size(); i++) {
                        if (publicAccountList.get(i).appName.contains(search_name)) {
                            searchPublicAccountList.add(publicAccountList.get(i));
                        }
                    }

                    // When nothing matches, the data is set to null so the list shows nothing.
                    // Blank text, handled below, restores the grouped list.
                    if (searchPublicAccountList.size() > 0) {
                        searchList.add(searchPublicAccountList);
                        adapter.setDataList(searchList);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.setDataList(null);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    isSearch = false;
                    adapter.setDataList(allAppList);
                    adapter.notifyDataSetChanged();
                }

            }
        });

    }

    /**
     * Callbacks of the SearchView opened from the toolbar search item.
     */
    private SearchView.SearchViewLisenters searchViewLisenters = new SearchView.SearchViewLisenters() {
        @Override
        public void onStartView() {
            // Opening search hides the toolbar and disables pull-to-refresh, so a refresh cannot
            // be started while results are shown.
            toolbar.setVisibility(View.GONE);
            swipeRefreshLayout.setEnabled(false);
        }

        @Override
        public void onEdtFocusChange(View v, boolean hasFocus) {

        }

        @Override
        public void onTyped(CharSequence typedString, int start, int before, int count) {
            // Apostrophes are removed before matching, and the tab strip is hidden while typing.
            String str = typedString.toString().trim();
            str = str.replaceAll("'", "");
            tabLayout_top.setVisibility(View.GONE);
            if (!StrUtils.isBlank(StrUtils.o2s(str))) {
                searchList.clear();
                searchPublicAccountList.clear();
                isSearch = true;
                for (int i = 0; i < publicAccountList.size(); i++) {
                    if (publicAccountList.get(i).appName.contains(str)) {
                        searchPublicAccountList.add(publicAccountList.get(i));
                    }
                }

                if (searchPublicAccountList.size() > 0) {
                    searchList.add(searchPublicAccountList);
                    adapter.setDataList(searchList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Blank typed text empties the list rather than restoring the groups. Closing the
                // search view restores them.
                adapter.setDataList(null);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public void onCloseView() {
            // Closing returns to normal mode: the toolbar, pull-to-refresh, and the grouped list
            // with its tab texts.
            isSearch = false;
            swipeRefreshLayout.setEnabled(true);
            toolbar.setVisibility(View.VISIBLE);
            adapter.setDataList(allAppList);
            adapter.setTabTexts(groupList);
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * 关注或取消关注应用
     */
    public void subCribePub(String appId, String type) {
        // A type of "0" sends DELETE; any other value sends POST to the same favorites path with
        // the same parameters. categoryId comes from a global variable, and the app id is sent as
        // both id and appId.
        Map<String, Object> serverParam = new HashMap<String, Object>();
        serverParam.put("categoryId", DE.getGlobalVar("categoryId"));
        serverParam.put("id", appId);
        serverParam.put("appId", appId);
        ServerCallback callback = new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> data, boolean flag, int statusCode, String message, Map<String, Object> map) {
                // On success, the record is looked up by the id in the response map, falling back
                // to the tapped item. Its favorite flag is set from type and stored, and the list
                // is redrawn via recyclerView.post. getData is set false, so a later fetch keeps
                // items in edit mode.
                if (flag) {
                    PublicAccount temp = PublicAccountHelper.getPublicById(StrUtils.o2s(map.get("id")));
                    if (temp == null) {
                        temp = mPublicAccount;
                    }
                    if (temp != null) {
                        if ("0".equals(type)) {
                            temp.putValue("favorite", false);
                            ToastManager.getInstance(getContext()).showToast("取消成功！");
                        } else {
                            temp.putValue("favorite", true);
                            ToastManager.getInstance(getContext()).showToast("关注成功！");
                        }
                        PublicAccountHelper.updatePublicAccount(temp);
                        getData = false;
                        recyclerView.post(() -> adapter.notifyDataSetChanged());
                    }

                } else {
                    // Failure toasts run on the UI thread. The message comes from
                    // errorData.errorMessage when present and non-empty; otherwise a generic
                    // message is shown.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (data != null && data.get("errorData") != null) {
                                Map<String, Object> errorData = (Map) data.get("errorData");
                                String errorMessage = (String) errorData.get("errorMessage");
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    ToastManager.getInstance(getActivity()).showToast(errorMessage);

                                } else {
                                    ToastManager.getInstance(getActivity()).showToast("操作失败，请稍后再试");
                                }

                            } else {
                                ToastManager.getInstance(getActivity()).showToast("操作失败，请稍后再试");
                            }
                        }
                    });
                }
                return false;
            }
        };
        if ("0".equals(type)) {
            ServerEngine.serverCallRest("DELETE", "/app/v1/favorites", serverParam, null, callback);
        } else {
            ServerEngine.serverCallRest("POST", "/app/v1/favorites", serverParam, null, callback);
        }
    }


}
