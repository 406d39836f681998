/*
 * A plain horizontal LinearLayout that serves as the web page's action button bar;
 * WebFloatActionFun fills it with buttons.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 网页的操作按钮条（布局里的 web_action_container），按钮由 WebFloatActionFun 按页面的要求放入
 */
public class ActionButtonLayout extends LinearLayout {

    public ActionButtonLayout(Context context) {
        super(context);
    }

    /**
     * Android's layout inflater uses this two-argument constructor when it creates the view from
     * XML.
     */
    public ActionButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
