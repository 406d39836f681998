// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;

/**
 * 一个菜单项：背景、图标、文字、文字颜色、宽和高（像素或 LayoutParams 常量）。
 */
public class SwipeMenuItem {

    int background;
    int image;
    String text;
    int textColor;
    int width;
    int height;

    /**
     * 菜单项的视图建在列表的 Context 里，这里的 context 不用。
     */
    public SwipeMenuItem(Context context) {
    }

    public SwipeMenuItem setBackground(int resId) {
        background = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        image = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
