/*
 * Lays out the items of a ListAdapter as grid pages in a ViewPager: each page holds rowCount rows
 * of colCount cells and is built afresh from the list adapter whenever the pager asks for it. A
 * data set observer on the list adapter, and any change to the row or column count, make the inner
 * pager adapter report a change; because that adapter answers POSITION_NONE for every page, the
 * pager drops and rebuilds all pages. Cell clicks go to an AdapterView-style item listener, and
 * page events are forwarded to a listener of this class's own interface.
 */
package core.eamp.cc.bases.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * 分页网格：把一个 ListAdapter 的各项按 colCount 列、rowCount 行一页排开，左右翻页
 */
public class DraggableGridViewPager extends ViewPager {
    /**
     * Together with rowCount the defaults give 8 cells a page.
     */
    private int colCount = 4;
    private int rowCount = 2;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnPageChangeListener mOnPageChangeListener;

    /**
     * Both change and invalidation rebuild all pages; the observer is registered only on the
     * current list adapter.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPages();
        }

        @Override
        public void onInvalidated() {
            refreshPages();
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One internal listener is added once and forwards to whichever listener is set at the
        // time, so replacing the listener through the setter never stacks them.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mOnPageChangeListener != null) {
                    mOnPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setColCount(int colCount) {
        // Values below 1 become 1, which keeps the page size above zero for the division in
        // getCount.
        this.colCount = Math.max(1, colCount);
        refreshPages();
    }

    public void setRowCount(int rowCount) {
        this.rowCount = Math.max(1, rowCount);
        refreshPages();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The observer is moved from the old adapter to the new one, so the old adapter no
            // longer triggers rebuilds.
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataSetObserver);
        }
        // A fresh pager adapter is set even for a null list adapter; it then reports zero pages.
        super.setAdapter(new GridPagerAdapter());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private void refreshPages() {
        // Before any setAdapter call there is no pager adapter, so count changes only show once
        // one is set.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 列表项里换了适配器时若正脱离窗口，ViewPager 不建页面；重新挂上窗口时再量一次，页面才建出
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        requestLayout();
    }

    /**
     * 高度为 wrap_content 时取各页中最高的一页
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any height mode other than EXACTLY is treated like wrap_content: each page is measured
        // with unlimited height and the tallest one fixes the pager's height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            // Only pages that already exist as children count, so with none the height comes out
            // as 0 until pages are added and layout runs again.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class GridPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            int pageSize = colCount * rowCount;
            int count = mAdapter == null ? 0 : mAdapter.getCount();
            // Ceiling division: 9 items at 8 a page give (9 + 7) / 8 = 2 pages; 0 items give 0
            // pages.
            return (count + pageSize - 1) / pageSize;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is discarded on each notifyDataSetChanged, which is how row, column and
            // data changes reach pages already built.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int page) {
            LinearLayout pageView = new LinearLayout(getContext());
            pageView.setOrientation(LinearLayout.VERTICAL);
            // Index of the page's first item, e.g. page 2 at 8 a page starts at item 16.
            int start = page * colCount * rowCount;
            for (int row = 0; row < rowCount; row++) {
                LinearLayout rowView = new LinearLayout(getContext());
                rowView.setOrientation(LinearLayout.HORIZONTAL);
                for (int col = 0; col < colCount; col++) {
                    // Row-major order: with 4 columns, row 1, column 2 of page 0 is item 6.
                    final int position = start + row * colCount + col;
                    // Zero width with weight 1 gives every cell the same share of the row.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    if (position < mAdapter.getCount()) {
                        // No convertView is passed, so the list adapter creates a new view for
                        // every cell on each rebuild.
                        final View cell = mAdapter.getView(position, null, rowView);
                        cell.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mOnItemClickListener != null) {
                                    // The parent AdapterView argument is null, so item listeners
                                    // must not rely on it.
                                    mOnItemClickListener.onItemClick(null, cell, position, mAdapter.getItemId(position));
                                }
                            }
                        });
                        rowView.addView(cell, params);
                    } else {
                        // Past the last item, an empty placeholder keeps the remaining cells the
                        // same width as the filled ones.
                        rowView.addView(new View(getContext()), params);
                    }
                }
                pageView.addView(rowView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int page, Object object) {
            // The object is the page view returned by instantiateItem, so removing it undoes that
            // call.
            container.removeView((View) object);
        }
    }

    /**
     * Kept apart from ViewPager's own listener type so only one listener is held, through the
     * setter.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
