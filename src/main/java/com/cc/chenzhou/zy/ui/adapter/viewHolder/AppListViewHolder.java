/*
 * Holds one group of apps as a nested four-column grid driven by a FollowAppRvAdapter created with
 * the holder; setValue hands that adapter a new app list and redraws it.
 */
package com.cc.chenzhou.zy.ui.adapter.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.FollowAppRvAdapter;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;

/**
 * 应用中心的一组应用：四列网格（FollowAppRvAdapter），不单独滚动
 */
public class AppListViewHolder extends RecyclerView.ViewHolder {

    public FollowAppRvAdapter followAdapter;

    public AppListViewHolder(Context context, View itemView) {
        super(itemView);
        RecyclerView recyclerView = itemView.findViewById(R.id.rv_app);
        // Vertical scrolling is turned off so vertical drags go to the enclosing list instead of
        // the grid; ten apps make three rows of 4, 4 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        followAdapter = new FollowAppRvAdapter(context);
        recyclerView.setAdapter(followAdapter);
    }

    public static AppListViewHolder createViewHolder(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new AppListViewHolder(context, view);
    }

    /**
     * 加载数据
     */
    public void setValue(List<PublicAccount> appList) {
        followAdapter.setAppList(appList);
        // Asks the grid to rebind every cell from the list just set.
        followAdapter.notifyDataSetChanged();
    }
}
