/*
 * Wraps the inflated news tab card; nothing is bound after creation.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 首页新闻 tab 卡（只有布局，不绑定数据）
 */
public class HomeNewsViewHolder extends RecyclerView.ViewHolder {

    public HomeNewsViewHolder(View itemView) {
        super(itemView);
    }

    public static HomeNewsViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // attachToRoot is false: the parent supplies layout params and RecyclerView adds the card
        // itself.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new HomeNewsViewHolder(view);
    }
}
