/*
 * A horizontal strip of PagerTabCell tabs meant to follow a ViewPager. setData rebuilds all cells
 * from a title array and marks a starting tab without notifying anyone. After that, a tap on a
 * cell or a call to setSelectedPosition goes through setCellStatus, which resets every cell to
 * normal, highlights one cell and reports its index to the click listener. The cell list mirrors
 * the children added to this layout, in the same order.
 */
package com.cc.chenzhou.zy.ui.views.tabView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.cc.chenzhou.zy.ui.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager用的Tab
 */
public class PagerTabLayout extends LinearLayout{
    private Context context;

    private List<PagerTabCell> pagerTabCellList;
    public PagerCellClickListener cellClickListener;
    /**
     * Holds the last position passed in, which may exceed the tab count because
     * setSelectedPosition stores it before wrapping.
     */
    private int selectedPosition;
    private String[] texts;

    public PagerTabLayout(Context context) {
        this(context, null);
    }

    public PagerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        pagerTabCellList = new ArrayList<>();
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        setOrientation(HORIZONTAL);
        setLayoutParams(params);
    }

    public void setData(String[] tabList,int defPosition){
        this.texts = tabList;
        // Titles are stored before the empty check, so an empty array keeps the old cells on
        // screen.
        if (ListUtils.isArrayEmpty(tabList)) return;

        // Clamps the start tab: negatives become 0 and too-large values wrap, so 7 with 3 titles
        // gives 1.
        if(defPosition < 0){
            defPosition = 0;
        }else if(defPosition >= tabList.length){
            defPosition = defPosition % tabList.length;
        }
        selectedPosition = defPosition;

        // Old cells are dropped from both the view tree and the list so repeated calls do not
        // stack tabs.
        removeAllViews();
        pagerTabCellList.clear();

        for (int i = 0; i < tabList.length; i++) {
            PagerTabCell cell = new PagerTabCell(context);
            cell.setTabText(tabList[i]);
            pagerTabCellList.add(cell);
            addView(cell);

            // Effectively final copy of the loop index, so each listener keeps its own tab index.
            int finalI = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCellStatus(finalI);
                }
            });
        }

        // Uses the path that does not call the listener, so setting data fires no clickCell.
        setDefaultCellState(defPosition);
    }


    // 设置默认选中项
    private void setDefaultCellState(int position){
        for (int i = 0; i < pagerTabCellList.size(); i++) {
            PagerTabCell cell = pagerTabCellList.get(i);
            if(i == position){
                cell.setViewsSelected();
            }else {
                cell.setViewsNormal();
            }
        }
    }

    // 设置点击状态
    private void setCellStatus(int position){
        // Every cell is reset first, so exactly one tab is highlighted afterward.
        setAllCellUnselected();
        pagerTabCellList.get(position).setViewsSelected();

        if(cellClickListener != null){
            cellClickListener.clickCell(position);
        }
    }

    private void setAllCellUnselected(){
        for (int i = 0; i < pagerTabCellList.size(); i++) {
            pagerTabCellList.get(i).setViewsNormal();
        }
    }

    // ViewPager滑动联动
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Wraps the page index onto the tabs, so page 5 with 3 titles selects tab 2; going through
        // setCellStatus means the listener also hears of pager-driven changes.
        int position = selectedPosition % texts.length;
        setCellStatus(position);
    }

    public interface PagerCellClickListener{
        void clickCell(int position);
    }

    public void setCellClickListener(PagerCellClickListener cellClickListener) {
        this.cellClickListener = cellClickListener;
    }
}
