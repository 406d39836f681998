/*
 * Builds a full-width, wrap-height popup holding a grid RecyclerView whose column count is fixed
 * at construction, and turns taps on its cells into single selection. setData must run after
 * construction and before any tap: it marks the initial item, hands the list to the adapter and
 * attaches the adapter. A tap on an unselected cell marks only that cell, while a tap on the
 * selected cell clears it. Either way the listener gets the text (or an empty string), the grid
 * redraws and the popup closes. Selection lives in the item beans themselves, so the caller's list
 * is changed in place.
 */
package com.cc.chenzhou.zy.ui.views.dropWindow;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格布局单选弹窗
 */
public class GridItemDropWindow {
    /**
     * Created once in init; it is dismissed here after each handled tap.
     */
    public PopupWindow popupWindow;
    private Context context;
    private RecyclerView recyclerView;
    private GridWindowRvAdapter adapter;

    private DropWindowSingleSelectedListener selectedListener;
    private List<DropWindowGridItemBean> dataList;//数据源列表
    private List<String> selectedTexts = new ArrayList<>();//已选列表

    public GridItemDropWindow(Context context,int gridCount) {
        this.context = context;
        init(gridCount);
    }

    private void init(int gridCount) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_grid_drop_window, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        initRv(contentView,gridCount);
    }

    private void initRv(View contentView,int gridCount) {
        recyclerView = contentView.findViewById(R.id.rv);
        GridLayoutManager layoutManager = new GridLayoutManager(context, gridCount);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new GridWindowRvAdapter(context);
        adapter.setItemClickListener(new GridWindowRvAdapter.ItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Taps before setData find no list and are ignored.
                if (dataList != null) {
                    DropWindowGridItemBean obj = dataList.get(position);
                    String text = dataList.get(position).getName();
                    // Tapping the current selection clears it and reports an empty string; the
                    // other items are already unselected.
                    if(obj.isSelected()) {//已选中
                        obj.setSelected(false);
                        if(selectedListener != null){
                            selectedListener.selected("");
                        }
                    }else {//未选中
                        // resetItem keeps selection single: with items 0 to 3 and a tap on 2, only
                        // item 2 ends up flagged.
                        resetItem(position);
                        if(selectedListener != null){
                            selectedListener.selected(text);
                        }
                    }
                    // A full refresh is used because up to two cells change look: the old
                    // selection and the new one.
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 重置数据
     */
    private void resetItem(int index){
        // Walks every item so any earlier selection is cleared, not just the tapped one.
        for (int i = 0; i < dataList.size(); i++){
            if(i == index){
                dataList.get(i).setSelected(true);
            }else {
                dataList.get(i).setSelected(false);
            }
        }
    }

    public void setData(List<DropWindowGridItemBean> data,int selectedIndex) {
        this.dataList = data;

        // -1 means no initial selection; other indexes are only set to true, so flags already in
        // the beans stay as they are.
        if(dataList != null && selectedIndex != -1){
            dataList.get(selectedIndex).setSelected(true);
        }
        adapter.setDataList(dataList);
        // The adapter is attached only here, so the grid stays empty until data is given.
        recyclerView.setAdapter(adapter);
    }

    /**
     * 单选监听
     */
    public void setSelectedListener(DropWindowSingleSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
