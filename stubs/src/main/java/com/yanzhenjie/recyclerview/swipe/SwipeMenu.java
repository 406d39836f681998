// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * 一侧的菜单：按加入的顺序排列的菜单项。
 */
public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
