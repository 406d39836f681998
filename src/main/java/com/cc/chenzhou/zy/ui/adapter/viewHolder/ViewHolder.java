/*
 * Extends core's BaseViewHolder, whose getView each setter uses to find a child by id, with
 * setters for image, visibility and click that return the holder so calls chain, as
 * holder.setInVisible(a, true).setOnClickListener(b, l).
 */
package com.cc.chenzhou.zy.ui.adapter.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import core.eamp.cc.bases.ui.adapter.BaseViewHolder;

/**
 * RecyclerAdapter 的 ViewHolder：core 的 BaseViewHolder 加上图片、可见性和子 View 点击
 */
public class ViewHolder extends BaseViewHolder {

    public ViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ((ImageView) getView(viewId)).setImageResource(resId);
        return this;
    }

    /**
     * visible 为 false 时 INVISIBLE（仍占位）
     */
    public ViewHolder setInVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        // Set on the child with viewId, not on the row itself.
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
