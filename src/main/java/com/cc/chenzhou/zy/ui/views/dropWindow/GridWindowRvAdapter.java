/*
 * RecyclerView adapter for the grid popup: it inflates one text cell per item bean, styles the
 * cell by the bean's selected flag, and forwards taps as positions to one ItemClickListener. It
 * keeps the caller's list by reference and reads it on each bind, so selection changes made by
 * GridItemDropWindow show after notifyDataSetChanged.
 */
package com.cc.chenzhou.zy.ui.views.dropWindow;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import java.util.List;

/**
 * 网格视图弹窗适配器
 */
public class GridWindowRvAdapter extends RecyclerView.Adapter<GridWindowRvAdapter.ViewHolder> {
    private Context context;
    /**
     * The same list GridItemDropWindow holds, and it flips the beans' selected flags in it.
     */
    private List<DropWindowGridItemBean> dataList;

    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void itemClick(int position);
    }

    public GridWindowRvAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List<DropWindowGridItemBean> dataList) {
        this.dataList = dataList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_drop_window_grid, parent, false);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.textView.setText(dataList.get(position).getName());

        // Both branches set background and text color because recycled holders would otherwise
        // keep the look of their last item.
        if(dataList.get(position).isSelected()){
            holder.textView.setBackgroundResource(R.drawable.shape_border_blue);
            holder.textView.setTextColor(Color.parseColor("#0086DE"));
        }else {
            holder.textView.setBackgroundResource(R.drawable.shape_bg_white);
            holder.textView.setTextColor(Color.parseColor("#333333"));
        }

        // The listener is set again on every bind, replacing the one left from the holder's
        // previous position.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setDataList, shows no cells.
        return dataList == null ? 0 : dataList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
