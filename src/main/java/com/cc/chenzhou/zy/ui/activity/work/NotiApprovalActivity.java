/*
 * Shows a paged list of notice records from HomeInfoViewModel, where pull-to-refresh starts again
 * at page 1 and load-more asks for the next page. onCreate binds the views, sets up the refresh
 * listeners and the view model observer, and only then sends the first request, so viewModel is
 * set before initData uses it. A request is only a call into the view model. The rows come back
 * through the observed records LiveData, where pageIndex decides whether they replace
 * refreshNotiData or are added to it. That accumulated list is what each new adapter is built
 * from.
 */
package com.cc.chenzhou.zy.ui.activity.work;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.TyntListAdapter;
import com.cc.chenzhou.zy.viewmodel.HomeInfoViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import core.eamp.cc.bases.ui.basic.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：通知公告列表
 */
public class NotiApprovalActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private TyntListAdapter mAdapter;
    private TextView no_data;
    private HomeInfoViewModel viewModel;
    /**
     * Page number, counted from 1, shared by the listeners and the observer: 1 means the response
     * replaces the list, and any higher value means it is appended.
     */
    private int pageIndex = 1;
    /**
     * Rows asked for per page; despite the name it is the page size, not a page number.
     */
    private int pageNo = 20;
    private SmartRefreshLayout refreshLayout;
    /**
     * Every row loaded since the last refresh, in page order.
     */
    private List<RecordsBean> refreshNotiData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_approval);
        recyclerView = findViewById(R.id.rv_tynt);
        no_data = findViewById(R.id.tv_no_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initToolbar();
        initRefreshLayout();
        // Must run before initData, because initData calls straight into viewModel.
        initViewModel();
        initData();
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
        toolbar.setTitle("通知公告");
    }

    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageIndex = 1;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The page is raised before the request, so after page 1 a load-more asks for page
                // 2.
                pageIndex += 1;
                initData();
            }
        });
    }

    private void initData() {
        // Both numbers are sent as decimal strings, for example "2" and "20" for the second page.
        viewModel.getNotificationList(pageIndex + "", pageNo + "");
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomeInfoViewModel.class);
        viewModel.getRecordsData().observe(this, new Observer<List<RecordsBean>>() {
            @Override
            public void onChanged(final List<RecordsBean> recordsBeans) {
                // The UI changes run on the main thread through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (recordsBeans != null && recordsBeans.size() > 0) {
                            no_data.setVisibility(View.GONE);
                            // The current pageIndex tells which gesture raised this response, so
                            // the matching indicator, refresh or load-more, is the one that gets
                            // finished.
                            if (pageIndex == 1) {
                                refreshLayout.finishRefresh();
                                refreshNotiData.clear();
                                refreshNotiData.addAll(recordsBeans);
                            } else {
                                refreshNotiData.addAll(recordsBeans);
                                refreshLayout.finishLoadmore();
                            }
                            // The adapter is rebuilt around the whole accumulated list, with its
                            // size as the item count, and swapped in keeping the rows shown, so a
                            // new page does not jump the list back to its top.
                            mAdapter = new TyntListAdapter(NotiApprovalActivity.this, refreshNotiData, refreshNotiData.size());
                            recyclerView.swapAdapter(mAdapter, false);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // For a null or empty page, the no-data label shows only when nothing
                            // is loaded at all. An empty later page keeps the rows already on
                            // screen.
                            no_data.setVisibility(refreshNotiData.isEmpty() ? View.VISIBLE : View.GONE);
                            if (pageIndex == 1) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadmore();
                            }

                        }
                    }
                });

            }
        });
    }
}
