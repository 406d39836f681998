/*
 * Binds the to-do card, which has a header whose icon comes from headInfo and a non-scrolling list
 * of to-do items built from raw row maps. The constructor finds the views and gives the All button
 * a first target. setValue then sets the header and replaces that target with
 * WorkApprovalActivity. It converts each row map into a TydbCardBean and either attaches a new
 * TydbListAdapter or shows the no-to-do text.
 */
package com.cc.chenzhou.zy.ui.cards.holder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.TydbCardBean;
import com.cc.chenzhou.zy.ui.activity.webview.EampWebActivity;
import com.cc.chenzhou.zy.ui.activity.work.WorkApprovalActivity;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.TydbListAdapter;
import com.google.gson.Gson;

import core.eamp.cc.bases.utils.GlideUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TydbViewHolder extends RecyclerView.ViewHolder {

    //图标
    private ImageView ivIcon;
    //标题
    private TextView tvTitle;
    //全部按钮
    private TextView tvAll;
    //暂无待办文本
    private TextView tvNoDb;
    //待办列表
    private RecyclerView recyclerView;

    private Context mContext;

    public TydbViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        bindViews(itemView);
    }

    private void bindViews(View itemView){
        ivIcon = itemView.findViewById(R.id.im_head); //图标

        tvTitle = itemView.findViewById(R.id.title); //标题

        tvAll = itemView.findViewById(R.id.tv_all); //应用全部按钮

        tvNoDb = itemView.findViewById(R.id.tv_no_db); //无待办文本
        recyclerView = itemView.findViewById(R.id.rv_tydb);

        // Vertical scrolling is disabled, so the list never scrolls by itself inside the card.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // This listener is active only until setValue runs; setValue installs its own listener on
        // the same button, which replaces this one.
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, EampWebActivity.class);
                intent.putExtra("url", "http://ehall.school.example/index-m.html#/untifytodo");
                intent.putExtra("title", "统一待办");
                mContext.startActivity(intent);
            }
        });
    }
    /**
     * 创建viewHolder
     */
    public static TydbViewHolder createViewHolder(Context context, ViewGroup root, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, root, false);
        return new TydbViewHolder(context, view);
    }

    /**
     * 把数据显示在view上
     */
    public void setValue(Map<String, Object> headInfo, List<Map<String, Object>> rowInfo) {

        //头部
        int imgId = (int)headInfo.get("titleIcon");
        // The icon id comes from headInfo's titleIcon entry; that entry must be an Integer,
        // because a missing value fails when it is unboxed to int.
        GlideUtil.getInstance().loadImage(mContext, "", ivIcon, imgId);
        tvTitle.setText("待办事务"); //title
        tvAll.setText("全部"); //全部按钮
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WorkApprovalActivity.class);
                mContext.startActivity(intent);
            }
        });
        List<TydbCardBean> cardList = new ArrayList<>();
        if(null != rowInfo && rowInfo.size() > 0) { //有待办事务
            for (Map<String, Object> map : rowInfo) {
                // Each map is written to JSON and parsed back with Gson, so its keys fill the
                // matching TydbCardBean fields and any keys without a matching field are dropped.
                String s = new Gson().toJson(map);
                TydbCardBean cardBean = new Gson().fromJson(s, TydbCardBean.class);
                cardList.add(cardBean);
            }
            // A new adapter is attached on each bind with rows present. The empty branch detaches
            // the adapter and shows the placeholder text.
            TydbListAdapter adapter = new TydbListAdapter(mContext, cardList);
            recyclerView.setAdapter(adapter);
            tvNoDb.setVisibility(View.GONE);
        }else{ //暂无待办事务
            recyclerView.setAdapter(null);
            tvNoDb.setVisibility(View.VISIBLE);
        }
    }

}
