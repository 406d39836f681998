/*
 * Delegates creating, binding, counting and view types to a wrapped adapter and adds a 300 ms fade
 * from alpha 0 to 1 on bound rows. An observer on the wrapped adapter repeats its change notices
 * on this one, so the RecyclerView showing the wrapper sees the inner data change.
 */
package com.cc.chenzhou.zy.ui.views.homeAnimator;

import android.animation.ObjectAnimator;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter and fades its rows in as they are first shown.
 */
public class AlphaInAnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Highest position faded so far; -1 lets every row from 0 fade on its first bind.
     */
    private int lastPosition = -1;
    private boolean firstOnly = true;

    public AlphaInAnimationAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    /**
     * Rows after this position fade in when they are bound.
     */
    public void setStartPosition(int start) {
        lastPosition = start;
    }

    public void setFirstOnly(boolean firstOnly) {
        this.firstOnly = firstOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        adapter.onBindViewHolder(holder, position);
        // With firstOnly, only rows beyond the furthest one shown fade: from -1, binding 0 to 5
        // fades each, scrolling back to 3 does not, and 6 fades next. With firstOnly false every
        // bind fades.
        if (!firstOnly || position > lastPosition) {
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Forwarded so an inner adapter with several row types gets the type it declared in
        // onCreateViewHolder.
        return adapter.getItemViewType(position);
    }
}
