/*
 * Shows a vertical list of news items passed in through the fragment arguments, and opens a tapped
 * item's detail link in the in-app web screen. onCreateView binds the list. Every onResume
 * re-reads the "data" argument and installs a fresh adapter, so the list shows whatever is stored
 * in the arguments at that moment.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.HomePageNewsAdapter;

import core.eamp.cc.bases.ui.fragment.BasicFragment;

import java.util.List;

public class HomeNewsFragment extends BasicFragment {
    private RecyclerView recyclerView;   //列表对象
    private List<HomeNewsBean.DataBean> dataList;   //数据对象


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_home_news, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDataList();
    }

    private void initViews(View view){
        recyclerView = view.findViewById(R.id.rv_fg_news);
        //设置布局管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
    }

    /**
     * Without arguments nothing is shown and no adapter is set. recyclerView must already be
     * bound, which holds because onCreateView runs before onResume.
     */
    public void setDataList(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            dataList = (List<HomeNewsBean.DataBean>) bundle.getSerializable("data");

            //设置适配器
            HomePageNewsAdapter adapter = new HomePageNewsAdapter(getActivity(), dataList);
            recyclerView.setAdapter(adapter);
            //点击事件
            adapter.setItemClickListener(new HomePageNewsAdapter.ItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // 点击跳转链接
                    Intent intent = new Intent(getActivity(), EampWebActivity.class);
                    // The position indexes dataList, the list read on the latest setDataList call,
                    // which is also the list this adapter was given.
                    intent.putExtra("url", dataList.get(position).getDetailUrl());
                    intent.putExtra("title", dataList.get(position).getTitle());
                    startActivity(intent);
                }
            });
        }

    }
}
