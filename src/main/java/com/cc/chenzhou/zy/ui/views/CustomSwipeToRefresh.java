/*
 * A SwipeRefreshLayout with no behaviour of its own; the two-argument constructor lets layout XML
 * inflate it.
 */
package com.cc.chenzhou.zy.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh layout of the home page.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
