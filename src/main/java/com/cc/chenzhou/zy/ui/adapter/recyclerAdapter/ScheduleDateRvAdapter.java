/*
 * Renders a row of date cells, either weekday labels or day numbers, depending on the type string
 * given to the constructor. In date mode each bind compares the card's name with today's day,
 * formatted as "dd". It writes the result into the DateCardBean's selected flag and styles the
 * cell to match. A tap notifies the RvItemClickListener with the position and then toggles the
 * cell's look. Week mode sets only the text and its size and attaches no click handler. A null
 * list, before setDataList, yields zero items.
 */
package com.cc.chenzhou.zy.ui.adapter.recyclerAdapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.DateCardBean;
import com.cc.chenzhou.zy.listener.RvItemClickListener;
import com.cc.chenzhou.zy.ui.utils.DateUtil;

import java.util.List;

public class ScheduleDateRvAdapter extends RecyclerView.Adapter<ScheduleDateRvAdapter.ViewHolder> {

    /**
     * Compared with the constructor's type in onBindViewHolder; any value other than TYPE_WEEK,
     * TYPE_DATE included, takes the date branch.
     */
    public static final String TYPE_WEEK = "WEEK";
    public static final String TYPE_DATE = "DATE";

    private Context context;
    private List<DateCardBean> dataList ;
    private String type;
    private RvItemClickListener itemClickListener;

    public ScheduleDateRvAdapter(Context context,String type) {
        this.context = context;
        this.type = type;
    }
    public void setDataList(List<DateCardBean> list) {
        this.dataList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_schedule_date,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Matching against this value is an exact string comparison with the card name, so the
        // name must be in the same "dd" form.
        String now = DateUtil.getToday("dd");
        final DateCardBean dateCardBean = dataList.get(position);
        holder.textView.setText(dateCardBean.getName());
        if(TYPE_WEEK.equals(type)){
            holder.textView.setTextSize(12);
        }else{
            holder.textView.setTextSize(14);

            // The selected flag is rewritten on every bind from whether the card is today, so a
            // selection made by tapping does not survive a rebind.
            if(now.equals(dateCardBean.getName())){
                dateCardBean.setSelected(true);
                holder.textView.setBackgroundResource(R.drawable.shape_circle_bule);
                holder.textView.setTextColor(Color.WHITE);
            }else{
                dateCardBean.setSelected(false);
                holder.textView.setBackgroundResource(0);
                holder.textView.setTextColor(Color.parseColor("#65000000"));
            }

            // Styles from the flag just set: the today cell gets the blue circle with white text,
            // and every other cell gets no background and semi-transparent black text.
            if (dateCardBean.isSelected()){
                holder.textView.setBackgroundResource(R.drawable.shape_circle_bule);
                holder.textView.setTextColor(Color.WHITE);
            }else{
                holder.textView.setBackgroundResource(0);
                holder.textView.setTextColor(Color.parseColor("#65000000"));
            }

            // 添加点击事件
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is called before the toggle below, so it runs while the flag
                    // still holds its pre-click value.
                    if (itemClickListener != null)
                        itemClickListener.clickItem(position);
                    // Tapping a selected cell clears its flag and its style. Tapping an unselected
                    // cell only changes its look: the blue circle if it is today, a lighter circle
                    // otherwise, with white text in both cases.
                    if (dateCardBean.isSelected()) {
                        dateCardBean.setSelected(false);
                        holder.textView.setBackgroundResource(0);
                        holder.textView.setTextColor(Color.parseColor("#65000000"));
                    } else {
                        if(now.equals(dateCardBean.getName())){
                            holder.textView.setBackgroundResource(R.drawable.shape_circle_bule);
                        }else{
                            holder.textView.setBackgroundResource(R.drawable.shape_circle_lit_bule);
                        }
                        holder.textView.setTextColor(Color.WHITE);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Guards against a null list when no data has been set yet.
        int count = dataList == null?0:dataList.size();
        return count;
    }

    // 自定义点击事件
    public void setItemClickListener(RvItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv);
        }
    }
}
