/*
 * Shows one page of work-approval items as a list, or a no-content text in its place. setData and
 * showNoContent may be called before the view exists; in that case they store their input in the
 * pending fields, and onCreateView replays it once bindViews has run.
 */
package com.cc.chenzhou.zy.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.WorkApprovalBean;
import com.cc.chenzhou.zy.ui.adapter.WorkApprovalRvAdapter;
import com.cc.chenzhou.zy.viewmodel.WorkApprovalViewModel;

import core.eamp.cc.bases.ui.fragment.BasicFragment;

import java.util.List;

public class WorkApprovalItemFragment extends BasicFragment {

    private RecyclerView recyclerView;
    private WorkApprovalRvAdapter adapter;
    private WorkApprovalViewModel viewModel;
    private TextView tvNoContent;
    private String appId;
    private String fgType;
    // 列表页还没建好时（服务器先于 ViewPager 布局应答）收到的数据，onCreateView 后再显示
    private List<WorkApprovalBean.DataBean.ContentsBean> pendingData;
    private int pendingType;
    private boolean pendingNoContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_work_approval_item, container, false);
        bindViews(view);
        // The list is replayed first and the no-content flag second, so among calls made before
        // the view existed the last one wins: setData clears the flag, while a later showNoContent
        // hides the list that setData had shown.
        if (pendingData != null) {
            setData(pendingData, pendingType);
        }
        if (pendingNoContent) {
            showNoContent();
        }
        return view;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.rv_work_approval_item);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached to the list only in setData, so until data arrives the list has
        // no adapter.
        adapter = new WorkApprovalRvAdapter(getActivity(), 1);
        tvNoContent = view.findViewById(R.id.tv_noContent);
    }

    /**
     * Before onCreateView the data is kept and shown once the views exist. The type given here
     * replaces the 1 passed to the constructor.
     */
    public void setData(List<WorkApprovalBean.DataBean.ContentsBean> dataList, int type) {
        // recyclerView is set only in bindViews, so null here means onCreateView has not run yet.
        if (recyclerView == null) {
            pendingData = dataList;
            pendingType = type;
            pendingNoContent = false;
            return;
        }
        tvNoContent.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setDataList(dataList);
        adapter.setType(type);
        recyclerView.setAdapter(adapter);
    }

    public void showNoContent() {
        // Keeps any pending list, which onCreateView still sets before hiding it.
        if (recyclerView == null) {
            pendingNoContent = true;
            return;
        }
        tvNoContent.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
