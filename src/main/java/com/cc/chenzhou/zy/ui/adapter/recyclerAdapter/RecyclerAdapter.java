/*
 * Binds a list of T to a RecyclerView through one layout: onCreateViewHolder inflates the app's
 * ViewHolder and hooks its click and long-click handlers, onBindViewHolder hands the holder and
 * item to convert, and setList swaps the list wholesale. The handlers read mOnItemClickListener
 * when the tap happens, so a listener set after the rows exist still receives it.
 */
package com.cc.chenzhou.zy.ui.adapter.recyclerAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.ui.adapter.viewHolder.ViewHolder;

import core.eamp.cc.bases.ui.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：一个布局 mLayoutId，子类在 convert 里绑定每一项（holder 为 app 的 ViewHolder）
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected int mLayoutId;
    protected List<T> mDatas;
    protected OnItemClickListener mOnItemClickListener;

    public RecyclerAdapter(Context context, List<T> datas, @LayoutRes int layoutId) {
        mContext = context;
        // Null becomes an empty list so getItemCount and binding never see null.
        mDatas = datas == null ? new ArrayList<T>() : datas;
        mLayoutId = layoutId;
    }

    public abstract void convert(ViewHolder holder, T item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder viewHolder = ViewHolder.createViewHolder(mContext, parent, mLayoutId);
        setListener(parent, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Runs once per created holder, not per bind, so recycled rows keep a single pair of handlers.
     */
    protected void setListener(final ViewGroup parent, final ViewHolder viewHolder) {
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // The position is looked up at tap time, so it follows inserts and moves since
                    // binding; for a row already removed it is RecyclerView.NO_POSITION, -1.
                    mOnItemClickListener.onItemClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
                // Without a listener the long press is not consumed.
                return false;
            }
        });
    }

    /**
     * 替换数据并刷新
     */
    public void setList(List<T> list) {
        mDatas = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 与 core 的 BaseRecyclerAdapter.OnItemClickListener 同一接口
     */
    public interface OnItemClickListener extends BaseRecyclerAdapter.OnItemClickListener {
    }
}
