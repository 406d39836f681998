/*
 * Binds the notice card, which has a header with an icon taken from headInfo and a fixed title,
 * plus a non-scrolling list of notice records. The constructor caches the views. setValue sets the
 * header and points the All button at NotiApprovalActivity. It then either attaches a
 * TyntListAdapter limited to at most three records, or detaches the list and shows the no-notice
 * text.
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
import com.cc.chenzhou.zy.bean.RecordsBean;
import com.cc.chenzhou.zy.ui.activity.work.NotiApprovalActivity;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.TyntListAdapter;

import core.eamp.cc.bases.utils.GlideUtil;

import java.util.List;
import java.util.Map;

public class TyntViewHolder extends RecyclerView.ViewHolder {
    private ImageView ivIcon; //app图标
    private TextView tvAll; //应用全部按钮
    private TextView tvTitle; //应用名称
    private TextView tvNt;
    private RecyclerView recyclerView; //recyclerView

    private Context mContext; //上下文

    public TyntViewHolder(Context context, View view) {
        super(view);
        this.mContext = context;
        bindViews(view);

    }

    /**
     * 绑定控件
     */
    private void bindViews(View view){
        ivIcon = view.findViewById(R.id.im_head); //应用图标
        tvTitle = view.findViewById(R.id.title); //应用名称
        tvAll = view.findViewById(R.id.tv_all); //应用全部按钮
        tvNt = view.findViewById(R.id.tv_no_nt);
        recyclerView = view.findViewById(R.id.rv_tynt);
        // Vertical scrolling is disabled, so the list does not scroll on its own within the card.
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
    }

    /**
     * 创建viewHolder
     */
    public static TyntViewHolder createViewHolder(Context context, ViewGroup root, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, root, false);
        return new TyntViewHolder(context, view);
    }


    /**
     * 数据绑定
     *
     * @param headInfo 卡片头部信息
     * @param contentInfo   卡片行信息
     */
    public void setValue(Map<String, Object> headInfo, List<RecordsBean> contentInfo) {

        //头部
        int imgId = (int)headInfo.get("titleIcon");
        // The icon id is the titleIcon entry of headInfo, which must be present as an Integer
        // because it is unboxed to int.
        GlideUtil.getInstance().loadImage(mContext, "", ivIcon, imgId);
        tvTitle.setText("通知公告"); //卡片名称
        tvAll.setText("全部"); //头部文本
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NotiApprovalActivity.class);
                mContext.startActivity(intent);
            }
        });


        //内容
        if(null != contentInfo && contentInfo.size() > 0){
            // The adapter gets the full list plus a count of at most three: five records give 3,
            // and two records give 2.
            int count = 3;
            if(contentInfo.size() <= 3){
                count = contentInfo.size();
            }
            TyntListAdapter adapter = new TyntListAdapter(mContext, contentInfo, count);
            recyclerView.setAdapter(adapter);
            tvNt.setVisibility(View.GONE);
        }else{
            // Detaching the adapter clears any rows left from an earlier bind before the empty
            // text is shown.
            recyclerView.setAdapter(null);
            tvNt.setVisibility(View.VISIBLE);
        }
    }
}
