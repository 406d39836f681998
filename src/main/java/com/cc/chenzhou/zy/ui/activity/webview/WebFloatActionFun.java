/*
 * Builds the web page's action bar from the list the page sends. Each item becomes a button
 * showing fundesc; clicking it runs the item's fun as JavaScript in the same WebView. Every call
 * replaces the previous buttons, and the bar is visible only while it holds at least one.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import core.eamp.cc.bases.utils.StrUtils;

import java.util.List;
import java.util.Map;

/**
 * 页面通过 and_oc_actionbutton 要求的操作按钮：每项 {"fundesc": 按钮文字, "fun": 点击时执行的 js}
 */
public class WebFloatActionFun {
    private Activity context;
    private WebView webView;
    private ActionButtonLayout actionButtonLayout;

    public WebFloatActionFun(Activity context, WebView webView, ActionButtonLayout actionButtonLayout) {
        this.context = context;
        this.webView = webView;
        this.actionButtonLayout = actionButtonLayout;
    }

    /**
     * 按页面给的列表重建按钮；空列表则隐藏按钮条
     */
    public void initFloatActionFunView(List<Map<String, String>> actionButtons) {
        // Old buttons are removed first, so each call shows exactly the latest list from the page.
        actionButtonLayout.removeAllViews();
        if (actionButtons != null) {
            for (Map<String, String> action : actionButtons) {
                // The script is read once when the buttons are built, so a later change to the
                // page's list takes effect only after this method runs again.
                final String fun = StrUtils.o2s(action.get("fun"));
                Button button = new Button(context);
                button.setText(StrUtils.o2s(action.get("fundesc")));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click runs the script through a javascript: URL in the current page,
                        // rather than loading a new page.
                        webView.loadUrl("javascript:" + fun);
                    }
                });
                // A width of 0 with weight 1 gives every button an equal share. For example, three
                // actions each take a third of the bar.
                actionButtonLayout.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // A null or empty list leaves no children, so the bar is set to GONE and takes no space.
        actionButtonLayout.setVisibility(actionButtonLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }
}
