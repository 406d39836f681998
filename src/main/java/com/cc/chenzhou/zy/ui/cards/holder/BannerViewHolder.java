/*
 * Shows a list of news items as swipeable images in a ViewPager with the current item's title in a
 * TextView. The inline PagerAdapter reads the dataList field each time it is asked, so setValue
 * only swaps the field, notifies, and redraws the title; the page listener keeps the title in step
 * as the user swipes.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.HomeNewsBean;

import core.eamp.cc.bases.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页 Banner 卡：新闻图片左右翻页，下方显示当前页的标题
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {

    private Context mContext;
    private ViewPager vpBanner;
    private TextView tvTitle;
    private List<HomeNewsBean.DataBean> dataList = new ArrayList<>();
    private PagerAdapter pagerAdapter;

    public BannerViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        vpBanner = itemView.findViewById(R.id.vp_banner);
        tvTitle = itemView.findViewById(R.id.tv_banner_title);
        pagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return dataList.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a new ImageView, scaled with CENTER_CROP so the image fills the
                // page and its overflow is cut off.
                ImageView imageView = new ImageView(mContext);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                GlideUtil.getInstance().loadImage(mContext, dataList.get(position).getImageUrls(), imageView, R.drawable.news_default);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Every page is reported gone, so a notifyDataSetChanged destroys and recreates
                // all of them from the new list instead of keeping old images.
                return POSITION_NONE;
            }
        };
        vpBanner.setAdapter(pagerAdapter);
        vpBanner.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public static BannerViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new BannerViewHolder(context, view);
    }

    /**
     * 加载数据；null 视为空
     */
    public void setValue(List<HomeNewsBean.DataBean> list) {
        dataList = list == null ? new ArrayList<HomeNewsBean.DataBean>() : list;
        pagerAdapter.notifyDataSetChanged();
        // The current page may stay the same across a data swap, so the title is set here rather
        // than waiting for onPageSelected.
        showTitle(vpBanner.getCurrentItem());
    }

    private void showTitle(int position) {
        // Positions past the end show an empty title, e.g. an empty list with current item 0.
        tvTitle.setText(position < dataList.size() ? dataList.get(position).getTitle() : "");
    }
}
