// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

/**
 * 为一种行建侧滑菜单：每次建行（onCreateViewHolder）时调用，viewType 是该行的 adapter view type。
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
