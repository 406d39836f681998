package com.cc.chenzhou.zy.listener;

import android.view.View;

/**
 * Callback for a long press on a list item, with its view and position.
 */
public interface OnItemLongClickListener {
    /**
     * item长按事件
     *
     * @param itemView view
     * @param position 点击位置
     */
    void onItemLongClick(View itemView, int position);
}
