package com.cc.chenzhou.zy.bean;

/**
 * A day of the date strip on the home cards.
 */
public class DateCardBean {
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
