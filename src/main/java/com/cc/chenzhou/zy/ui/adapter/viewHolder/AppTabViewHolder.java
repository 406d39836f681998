/*
 * Wraps a TabLayout whose tab texts come from setValue and whose selections, including taps on the
 * tab already chosen, are passed as indexes to a TabSelectedListener. The handler reads the
 * listener field when a tab is chosen, so setValue can mute it by clearing the field while it
 * rebuilds.
 */
package com.cc.chenzhou.zy.ui.adapter.viewHolder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.listener.TabSelectedListener;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

/**
 * 应用中心列表里的分组 tab 栏：选中一个 tab 时把它的序号交给 TabSelectedListener
 */
public class AppTabViewHolder extends RecyclerView.ViewHolder {

    private TabLayout tabLayout;
    private TabSelectedListener tabSelectedListener;

    public AppTabViewHolder(Context context, View itemView) {
        super(itemView);
        tabLayout = itemView.findViewById(R.id.tablayout_app);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabSelectedListener != null) {
                    tabSelectedListener.selected(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // A reselect counts as a selection, so tapping the current tab sends its index
                // again.
                onTabSelected(tab);
            }
        });
    }

    public static AppTabViewHolder createViewHolder(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new AppTabViewHolder(context, view);
    }

    /**
     * 加载 tab 文字；tab 相同则不重建
     */
    public void setValue(List<String> tabTexts) {
        // Unchanged texts skip the rebuild and keep the current tab: [A, B] then [A, B] does
        // nothing, while [A, C] rebuilds and the first tab becomes selected.
        if (tabTexts == null || sameTabs(tabTexts)) {
            return;
        }
        TabSelectedListener listener = tabSelectedListener;
        tabSelectedListener = null;// 重建时自动选中第一个，不算用户点击
        tabLayout.removeAllTabs();
        for (String text : tabTexts) {
            tabLayout.addTab(tabLayout.newTab().setText(text));
        }
        tabSelectedListener = listener;
    }

    private boolean sameTabs(List<String> tabTexts) {
        // A different count means different tabs without comparing any text.
        if (tabLayout.getTabCount() != tabTexts.size()) {
            return false;
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            // String.valueOf turns a tab with no text into the text null before comparing.
            if (!String.valueOf(tabLayout.getTabAt(i).getText()).equals(tabTexts.get(i))) {
                return false;
            }
        }
        return true;
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }
}
