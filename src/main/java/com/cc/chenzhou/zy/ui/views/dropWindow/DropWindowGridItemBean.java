/*
 * Holds one choice's name, fixed at construction, and a selected flag that setSelected can change
 * later.
 */
package com.cc.chenzhou.zy.ui.views.dropWindow;

/**
 * A choice of the grid drop window.
 */
public class DropWindowGridItemBean {
    private String name;
    private boolean selected;

    public DropWindowGridItemBean(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
