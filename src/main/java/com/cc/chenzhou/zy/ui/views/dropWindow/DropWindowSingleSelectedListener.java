/*
 * Single-select callback that receives the chosen item's text, or an empty string when the
 * selection is cleared.
 */
package com.cc.chenzhou.zy.ui.views.dropWindow;

/**
 * 单选监听器
 */
public interface DropWindowSingleSelectedListener {
    void selected(String text);
}
