/*
 * Feeds a ViewPager one fragment per page from the given list, with page titles taken from a
 * parallel list.
 */
package creator.eamp.cc.contact.ui.contacts.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择人员页的标签页：每页一个 Fragment，标题给 TabLayout
 */
public class C2RootAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final ArrayList<String> titles;

    public C2RootAdapter(FragmentManager fm, List<Fragment> fragments, ArrayList<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same fragment instance on each call.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles is indexed by page position, so it needs at least as many entries as fragments,
        // or this throws IndexOutOfBoundsException.
        return titles.get(position);
    }
}
