/*
 * Holds a feedback type's name and a selected flag, both settable; it has the same shape as
 * DateCardBean.
 */
package com.cc.chenzhou.zy.bean;

public class FeedbackTypeBean {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
