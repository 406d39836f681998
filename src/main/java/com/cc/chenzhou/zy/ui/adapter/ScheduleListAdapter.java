/*
 * Binds schedule entries into rows of the item_schedule_list layout, showing a start time and the
 * content text with the delete icon hidden. The list reports a single row, so only the first entry
 * of dataList is shown.
 */
package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.ScheduleCardBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder>{
    private Context context;
    private List<ScheduleCardBean.DataBean> dataList;

    public ScheduleListAdapter(Context context, List<ScheduleCardBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_schedule_list, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null list leaves the inflated row unbound.
        if (dataList == null)
            return;
        ScheduleCardBean.DataBean dataBean = dataList.get(position);

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        // getStartTime is a numeric string read as epoch milliseconds. SimpleDateFormat.format
        // accepts a Number, and "HH:mm" renders it as 24-hour clock time in the device's default
        // zone. For example, 3600000 shows as 01:00 in UTC.
        holder.tvTime.setText(formatter.format(Double.valueOf(dataBean.getStartTime())));
        holder.tvContent.setText(dataBean.getScheduleContent());
        // The shared row layout's delete icon is hidden on every bind.
        holder.ivDelete.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTime;
        TextView tvContent;
        TextView tvAddress;
        ImageView ivDelete;

        public ViewHolder(View view) {
            super(view);
            tvTime = view.findViewById(R.id.tv_time);
            tvContent = view.findViewById(R.id.tv_content);
            tvAddress = view.findViewById(R.id.tv_address);
            ivDelete = view.findViewById(R.id.iv_delete);
        }
    }
}
