/*
 * Wraps the inflated search row; nothing is bound after creation.
 */
package com.cc.chenzhou.zy.ui.adapter.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 应用中心列表里的搜索行（只有布局，不绑定数据）
 */
public class AppSearchViewHolder extends RecyclerView.ViewHolder {

    public AppSearchViewHolder(View itemView) {
        super(itemView);
    }

    public static AppSearchViewHolder createViewHolder(Context context, int layoutId, ViewGroup parent) {
        // attachToRoot is false: the parent supplies layout params, and RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new AppSearchViewHolder(view);
    }
}
