/*
 * Supplies pre-built page views to a ViewPager and draws a row of round dots that marks the
 * current page. setPagerAdapterDate must run first: it stores the views and page count and
 * rebuilds the dots, and onPageSelected reads that indicator. Dots follow swipes only when this
 * adapter is registered as the pager's page-change listener.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * 分页面板（表情、附件菜单）的页适配器，兼管页下的圆点指示
 */
public class EmojiPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private final Context mContext;
    private ArrayList<View> views = new ArrayList<>();
    /**
     * Page count returned by getCount; it must not exceed views.size(), since instantiateItem
     * indexes views by position.
     */
    private int pages;
    private LinearLayout indicator;
    private int typeFlag;

    public EmojiPageAdapter(Context context) {
        this.mContext = context;
    }

    public void setTypeFlag(int typeFlag) {
        this.typeFlag = typeFlag;
    }

    public void setPagerAdapterDate(ArrayList<View> views, int pages, ViewPager viewPager, LinearLayout indicator) {
        this.views = views;
        this.pages = pages;
        this.indicator = indicator;
        // Old dots are always cleared, so a single page shows no indicator at all.
        indicator.removeAllViews();
        if (pages > 1) {
            // Dots are 8dp converted to pixels, with half that as the margin on each side; at
            // density 3.0 that is 24px dots with 12px margins.
            int size = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            for (int i = 0; i < pages; i++) {
                View dot = new View(mContext);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.setMargins(size / 2, 0, size / 2, 0);
                indicator.addView(dot, lp);
            }
            // Paints the first dot as selected, since the pager starts on page 0.
            onPageSelected(0);
        }
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each call gives every dot a new oval drawable: dark for the selected index, light for
        // the rest.
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == position ? 0xFF666666 : 0xFFCCCCCC);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
