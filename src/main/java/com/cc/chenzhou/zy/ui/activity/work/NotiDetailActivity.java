/*
 * Shows one notice, chosen by the "id" intent extra, with its title in a TextView and its HTML
 * body in a WebView. Pull-to-refresh sends the same request again. onCreate reads the id, binds
 * the views, registers the observer on the detail LiveData, sends the first request and then sets
 * up the refresh layout. The result comes back through the observer, which stops the progress and
 * refresh indicators and then either fills the views or shows the no-data label.
 */
package com.cc.chenzhou.zy.ui.activity.work;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.NotiResultResult;
import com.cc.chenzhou.zy.viewmodel.HomeInfoViewModel;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import core.eamp.cc.bases.ui.basic.BaseActivity;

/**
 * 描述：通知公告详情
 */
public class NotiDetailActivity extends BaseActivity {
    private String id;
    private TextView tv_noti_title, tv_no_data;
    private SmartRefreshLayout refreshLayout;

    private WebView webView;
    private HomeInfoViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice_detail);
        // Read once. Every request, the first and each refresh, sends this same value, null
        // included if the extra is absent.
        id = getIntent().getStringExtra("id");
        initToolbar();
        initView();
        initViewModel();
        initData();
        initRefreshLayout();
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
        toolbar.setTitle("通知详情");
    }

    private void initView() {
        tv_noti_title = findViewById(R.id.tv_notice_title);
        webView = findViewById(R.id.wv_p);
        tv_no_data = findViewById(R.id.tv_no_data);
    }

    private void initData() {
        // Only starts the request; the result arrives through the observer set in initViewModel.
        viewModel.getNotiDetail(id);
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomeInfoViewModel.class);
        //监听数据
        viewModel.getNotiDetail().observe(this, new Observer<NotiResultResult>() {
            @Override
            public void onChanged(final NotiResultResult notiResultResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress and refresh indicators are stopped before the null check,
                        // so both branches end them.
                        closeProgress();
                        refreshLayout.finishRefresh();
                        if (notiResultResult != null) {
                            tv_no_data.setVisibility(View.GONE);
                            tv_noti_title.setText(notiResultResult.getBt());
                            // 让正文中的固定宽高自适应屏幕
                            String newData = notiResultResult.getNr().replaceAll("width=\"\\d+\"", "width=\"100%\"").replaceAll("height=\"\\d+\"", "height=\"auto\"");
                            // For example, width="640" height="480" becomes width="100%"
                            // height="auto". Only quoted values made of digits alone match, so
                            // width="50%" is left as it is. The base URL is null, so relative
                            // paths in the body have no server to resolve against.
                            webView.loadDataWithBaseURL(null, newData, "text/html", "UTF-8", null);
                        } else {
                            // A null result shows the label but does not clear a title or body
                            // shown earlier.
                            tv_no_data.setVisibility(View.VISIBLE);
                        }

                    }
                });
            }
        });
    }


    private void initRefreshLayout() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                initData();
            }
        });
    }

}
