/*
 * Binds the school news card: a header taken from the config map, a tv_all button that opens
 * NewsListActivity, and an embedded non-scrolling list of news items. setValue creates a new
 * HomePageNewsAdapter over the given list on each bind. A tapped row launches EampWebActivity with
 * that item's detail URL and title.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.HomeNewsBean;
import com.cc.chenzhou.zy.ui.activity.news.NewsListActivity;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.adapter.HomePageNewsAdapter;

import core.eamp.cc.bases.utils.GlideUtil;

import java.util.List;
import java.util.Map;

public class SchoolNewsHolder extends RecyclerView.ViewHolder {

    private TextView appAllButton;
    private TextView appNameView;
    private RecyclerView rvNews;
    private ImageView appIconImageView;
    private Context mContext;
    private HomePageNewsAdapter homePageNewsAdapter;

    public SchoolNewsHolder(Context mContext, View itemView) {
        super(itemView);
        this.mContext = mContext;
        appIconImageView = itemView.findViewById(R.id.im_head);
        appAllButton = itemView.findViewById(R.id.tv_all);
        appNameView = itemView.findViewById(R.id.title);
        rvNews = itemView.findViewById(R.id.rv_news);
    }

    public static SchoolNewsHolder createViewHolder(Context mContext, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        SchoolNewsHolder schoolNewsHolder = new SchoolNewsHolder(mContext, view);
        return schoolNewsHolder;
    }

    /**
     * @param map  配置
     */
    public void setValue(Map<String, Object> map, List<HomeNewsBean.DataBean> dataList) {

        // A non-empty map must carry an Integer titleIcon, because the cast and unboxing throw
        // otherwise; inside this branch the button label is reset to its fixed text.
        if (map != null && map.size() > 0) {
            String title = (String) map.get("title");
            int titleIcon = (Integer) map.get("titleIcon");
            appAllButton.setText("全部");
            if (!TextUtils.isEmpty(title)) {
                appNameView.setText(title);
            }
            // Passes an empty URL, with titleIcon as the drawable resource for the header icon.
            GlideUtil.getInstance().loadImage(mContext,"", appIconImageView,titleIcon);
        }

        // Replaced on each bind, so repeated binds leave a single listener.
        appAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,NewsListActivity.class);
                mContext.startActivity(intent);
            }
        });

        // With a null list the RecyclerView keeps whatever adapter an earlier bind set.
        if (dataList != null) {
            homePageNewsAdapter = new HomePageNewsAdapter(mContext, dataList);
            // Sets the adapter's item count to 3 for the home card.
            homePageNewsAdapter.setItemCount(3);
            // Vertical scrolling is disabled so the rows lay out at full height inside the card
            // and scrolling goes to the enclosing list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            rvNews.setLayoutManager(linearLayoutManager);
            rvNews.setAdapter(homePageNewsAdapter);
            homePageNewsAdapter.setItemClickListener(new HomePageNewsAdapter.ItemClickListener() {
                @Override
                public void itemClick(int position) {
                    // The position indexes straight into dataList, the same list the adapter was
                    // built from, to pick the detail URL and title.
                    Intent intent = new Intent(mContext, EampWebActivity.class);
                    intent.putExtra("url", dataList.get(position).getDetailUrl());
                    intent.putExtra("title", dataList.get(position).getTitle());
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
