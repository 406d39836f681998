/*
 * Holds a single section-title row: createViewHolder inflates the given layout without attaching
 * it to the parent, and setValue writes the string into its tv_type view.
 */
package com.cc.chenzhou.zy.ui.adapter.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

public class AppTitleViewHolder extends RecyclerView.ViewHolder {

    private TextView textView;

    public AppTitleViewHolder(Context mContext,View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.tv_type);

    }

    public static AppTitleViewHolder createViewHolder(Context mContext,int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent,false);
        AppTitleViewHolder appTitleViewHolder = new AppTitleViewHolder(mContext,view);
        return appTitleViewHolder;
    }

    /**
     * 加载数据
     */
    public void setValue(String str) {
        // A null or empty string leaves the label unchanged, so a recycled holder keeps the text
        // from its previous bind.
        if (!TextUtils.isEmpty(str)) {
            textView.setText(str);

        }

    }
}
