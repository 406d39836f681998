/*
 * Serves a fixed list of fragments to a ViewPager, plus optional titles set later; only the page
 * in view is resumed, the others stay started.
 */
package com.cc.chenzhou.zy.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with the titles a TabLayout shows for them.
 */
public class MyFgWorkPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragmentList;
    private List<String> pageTitles = new ArrayList<>();

    public MyFgWorkPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
    }

    public void setPageTitles(List<String> pageTitles) {
        this.pageTitles = pageTitles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be fewer than pages: with three fragments and two titles, page 2 gets null
        // and its tab shows no text.
        return position < pageTitles.size() ? pageTitles.get(position) : null;
    }
}
