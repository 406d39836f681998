// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

/**
 * 菜单项点击。
 */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
