// Stand-in for SmartRefreshLayout 1.0.x's RefreshLayout (com.scwang.smartrefresh), because no served package has the 1.0.x API.
package com.scwang.smartrefresh.layout.api;

/**
 * 刷新布局：监听器收到它，结束刷新或加载时调用。
 */
public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadmore();
}
