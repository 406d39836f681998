/*
 * Shows a grid of PublicAccount entries, each as an icon and a name, with a count badge on one
 * particular entry. The caller passes the list through setAppList and the count through
 * setUnreadInfoList. Neither setter notifies RecyclerView, so the caller must refresh the adapter
 * itself. onBindViewHolder reads both fields and, if a listener was registered, reports each tap
 * as the bound position.
 */
package com.cc.chenzhou.zy.ui.adapter.recyclerAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.ArrayList;
import java.util.List;

public class GridViewAppAdapter extends RecyclerView.Adapter<GridViewAppAdapter.ViewHolder>{

    private Context context;
    /**
     * Starts as an empty list so getItemCount returns 0 before setAppList is called; setAppList
     * swaps in the caller's list reference, and passing null would make getItemCount throw a
     * NullPointerException.
     */
    private List<PublicAccount> appList = new ArrayList<>();
    /**
     * The badge shows this number only when it is greater than 0.
     */
    private int unifyToCount = 0; //统一待办总数目

    public GridViewAppAdapter(Context context) {
        this.context = context;
    }

    public void setAppList(List<PublicAccount> list){
        this.appList = list;
    }

    /**
     * Only stores the total; the visible badge changes when the rows are next bound.
     */
    public void setUnreadInfoList(int count){
        this.unifyToCount = count;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_gridview, parent, false);
        return  new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final PublicAccount app = appList.get(position);

        // The badge appears only for the entry whose id equals this fixed string and only while
        // the count is positive, so a count of 5 shows "5" and a count of 0 hides it. Every other
        // row sets GONE explicitly because a recycled holder may still be VISIBLE from an earlier
        // bind.
        if ("igmZjC-CQCmM540VxGomCA".equals(app.getId()) && this.unifyToCount > 0){
            holder.homeAppRemind.setVisibility(View.VISIBLE);
            holder.homeAppRemind.setText(String.valueOf(unifyToCount));
        }else{
            holder.homeAppRemind.setVisibility(View.GONE);
        }

        holder.homeAppTitle.setText(app.getAppName());
        // Shows the default work icon while the head image, turned into a string by StrUtils.o2s,
        // loads.
        GlideUtil.getInstance().loadImage(context,R.drawable.icon_default_work, StrUtils.o2s(app.getHeadImg()),holder.homeAppImg);

        // A click handler is attached only when a listener already exists at bind time, so setting
        // the listener later affects only rows bound afterwards.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new OnClickAvoidForceListener() {
                @Override
                public void onClickAvoidForce(View v) {
                    // Reports the position captured when the row was bound, not the holder's
                    // current adapter position.
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView homeAppImg ;
        public TextView homeAppTitle;
        public TextView homeAppRemind;

        public ViewHolder(View view) {
            super(view);

            homeAppImg = (ImageView)view.findViewById(R.id.homeAppImg);
            homeAppTitle = view.findViewById(R.id.homeAppTitle);
            homeAppRemind = view.findViewById(R.id.homeAppRemind);

        }
    }

    private GridViewAppAdapter.OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(GridViewAppAdapter.OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
