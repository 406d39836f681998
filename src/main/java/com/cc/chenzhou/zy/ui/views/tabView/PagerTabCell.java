/*
 * A single tab: an inflated layout with a text label and an indicator image, wrapped in a vertical
 * LinearLayout that asks for an equal share of width in a horizontal parent. PagerTabLayout
 * creates one per title and switches it between two looks. setViewsNormal hides the indicator and
 * uses the unselected color at the 15 size; setViewsSelected shows the indicator with the selected
 * color at the 16 size.
 */
package com.cc.chenzhou.zy.ui.views.tabView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.chenzhou.zy.R;

/**
 * ViewPager搭配使用的Tab
 */
public class PagerTabCell extends LinearLayout {
    private Context context;

    private TextView cellTv;
    private ImageView ivIndicator;
    /**
     * Colors are read during field initialization, which runs after the superclass constructor, so
     * getResources is available.
     */
    private int color_tv_normal = getResources().getColor(R.color.eamp_tablayout_unchoose_text);
    private int color_tv_selected = getResources().getColor(R.color.eamp_tablayout_text);


    public PagerTabCell(Context context) {
        this(context, null);
    }

    public PagerTabCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_pager_tab_cell,null,false);

        // 设置layout_weight布局填充比（同等比例）
        LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        // Width 0 with weight 1 means four tabs in a horizontal parent each get a quarter of the
        // width.
        params.weight = 1;

        cellTv = view.findViewById(R.id.tv_pager_cell_text);
        ivIndicator = view.findViewById(R.id.iv_pager_cell_indicator);

        setOrientation(VERTICAL);
        setLayoutParams(params);
        addView(view);
    }

    public void setTabText(String text){
        cellTv.setText(text);
    }

    public void setViewsNormal(){
        ivIndicator.setVisibility(View.INVISIBLE);
        cellTv.setTextColor(color_tv_normal);
        // The dimension is already resolved to pixels, so it is passed with COMPLEX_UNIT_PX to
        // avoid scaling it a second time.
        cellTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_15));
    }

    public void setViewsSelected(){
        ivIndicator.setVisibility(View.VISIBLE);
        cellTv.setTextColor(color_tv_selected);
        cellTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_16));
    }
}
