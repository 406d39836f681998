/*
 * Declares a callback that receives the integer id of the tab that was selected.
 */
package com.cc.chenzhou.zy.listener;

public  interface TabSelectedListener {
    void selected(int tabId);
}
