/*
 * Binds the news card on the home list: a fixed header, at most two news rows built from maps, and
 * a button that opens the full news page. setValue rebuilds the inner container on every bind. It
 * calls generateView for each row it shows, or inflates an empty-state view when there is no news.
 * Each row and the header button open EampWebActivity with a url and a title extra.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;

import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsDynamicViewHolder extends RecyclerView.ViewHolder {

    private ImageView appIconImageView;
    private TextView appAllButton;
    private TextView appNameView;
    private LinearLayout container;
    private Context mContext;
    /**
     * Replaced by the list passed to setValue when that list is non-empty; an empty bind keeps the
     * previous list.
     */
    private List<Map<String,Object>> newsList =new ArrayList<>();

    public NewsDynamicViewHolder(Context mContext,View itemView) {
        super(itemView);
        this.mContext=mContext;
        container = itemView.findViewById(R.id.innerView);
        appIconImageView = itemView.findViewById(R.id.im_head);
        appAllButton = itemView.findViewById(R.id.tv_all);
        appNameView = itemView.findViewById(R.id.title);
    }

    public static NewsDynamicViewHolder createViewHolder(Context mContext, ViewGroup parent, int layoutId) {
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent,false);
        return new NewsDynamicViewHolder(mContext, view);
    }

    /**
     * @param map 配置
     */
    public void setValue(Map<String,Object> map,List<Map<String,Object>> newsList) {
        appIconImageView.setImageResource(R.drawable.icon_pub_new);
        appAllButton.setText("全部");
        appNameView.setText("新闻动态");

        // Cleared first because a recycled holder would otherwise stack rows from an earlier bind
        // on top of the new ones.
        container.removeAllViews();
        if (newsList!=null && newsList.size()>0) {
            this.newsList = newsList;
            // Walks the whole list but adds views only for indices 0 and 1, so a list of five
            // items yields two rows.
            for (int i = 0; i < this.newsList.size(); i++) {
                if (i < 2) {
                    container.addView(generateView(this.newsList.get(i)));

                }
            }
        }else{
            View view = View.inflate(mContext, R.layout.layout_pub_emptyview, null);
            TextView pub_emptyhit = view.findViewById(R.id.pub_emptyhit);
            pub_emptyhit.setText("暂无相关新闻\n期待新鲜事");
            container.addView(view);

        }
        // A new listener replaces the previous one on each bind; OnClickAvoidForceListener routes
        // the click to onClickAvoidForce.
        appAllButton.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View view) {
                Intent intent = new Intent(mContext,EampWebActivity.class);
                intent.putExtra("url", "http://ehall.campus.example/index-m.html#/culture");
                intent.putExtra("title", "新闻动态");
                mContext.startActivity(intent);
            }
        });

    }

    private View generateView(Map<String,Object> map) {

        // The map keys poster, title, msgContent and detailUrl feed the image, headline, summary
        // line and click target; each value is converted with StrUtils.o2s.
        String url = StrUtils.o2s(map.get("poster"));
        String title = StrUtils.o2s(map.get("title"));


        View view = View.inflate(mContext, R.layout.item_new_home_pic_news, null);
        if (view != null) {
            ImageView imageView = view.findViewById(R.id.iv_image);
            GlideUtil.getInstance().loadImage(mContext, url, imageView);

            TextView tv_content = view.findViewById(R.id.tv_content);
            tv_content.setText(title);

            TextView tv_field = view.findViewById(R.id.tv_field);
            tv_field.setText(StrUtils.o2s(map.get("msgContent")));

            final String url2 = StrUtils.o2s(map.get("detailUrl"));
            // The detail url and title are captured when the row is built, so the click opens the
            // page of the item this row was made from.
            view.setOnClickListener(new OnClickAvoidForceListener() {

                @Override
                public void onClickAvoidForce(View view) {
                    Intent intent = new Intent(mContext,EampWebActivity.class);
                    intent.putExtra("url", url2);
                    intent.putExtra("title", title);
                    mContext.startActivity(intent);
                }
            });
        }

        return view;
    }


}
