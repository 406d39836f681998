// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

import android.widget.HorizontalScrollView;

/**
 * 一次菜单项点击：哪一侧的菜单、菜单项的位置、行的 adapter 位置，以及收起这一行的菜单。
 */
public class SwipeMenuBridge {

    private final HorizontalScrollView row;
    private final int direction;
    private final int position;
    private final int adapterPosition;

    SwipeMenuBridge(HorizontalScrollView row, int direction, int position, int adapterPosition) {
        this.row = row;
        this.direction = direction;
        this.position = position;
        this.adapterPosition = adapterPosition;
    }

    public void closeMenu() {
        row.smoothScrollTo(0, 0);
    }

    /**
     * SwipeMenuRecyclerView.RIGHT_DIRECTION（只显示右侧菜单）。
     */
    public int getDirection() {
        return direction;
    }

    public int getPosition() {
        return position;
    }

    public int getAdapterPosition() {
        return adapterPosition;
    }
}
