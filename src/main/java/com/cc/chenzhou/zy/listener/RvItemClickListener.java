/*
 * Declares a callback that receives the position of a clicked RecyclerView item.
 */
package com.cc.chenzhou.zy.listener;

public interface RvItemClickListener {
    void clickItem(int position);
}
