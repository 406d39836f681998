package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.FeedbackTypeBean;

import java.util.List;

/**
 * A row of feedback-type chips. Each bean's isSelected flag picks between filled blue and grey
 * outline.
 */
public class FeedbackTypeRvAdapter extends RecyclerView.Adapter<FeedbackTypeRvAdapter.ViewHolder> {

    public SelectedListener selectedListener;

    public interface SelectedListener{
        void selected(int position);
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    private Context context;
    private List<FeedbackTypeBean> dataList;

    /**
     * The list is held by reference, not copied, so later changes to it show on the next bind.
     */
    public FeedbackTypeRvAdapter(Context context, List<FeedbackTypeBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_type,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        FeedbackTypeBean bean = dataList.get(position);
        holder.textView.setText(bean.getName());
        // Both branches set text colour and background, because a recycled view keeps whatever the
        // previous item set.
        if (bean.isSelected()) {
            holder.textView.setTextColor(Color.WHITE);
            holder.textView.setBackgroundResource(R.drawable.shape_bg_blue);
        } else {
            holder.textView.setTextColor(Color.parseColor("#777777"));
            holder.textView.setBackgroundResource(R.drawable.shape_border_gray);
        }

        // A click only reports the position. isSelected is never changed here, so the new look
        // appears only after the beans are updated and the row is bound again.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedListener != null) {
                    selectedListener.selected(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public ViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }
}
