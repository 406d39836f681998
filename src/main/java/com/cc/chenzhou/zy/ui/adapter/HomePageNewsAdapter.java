/*
 * Lists news items from HomeNewsBean.DataBean entries, showing the title, the author, a relative
 * publish time with the source, and an optional image loaded through GlideUtil. getItemCount caps
 * the rows by the value from setItemCount. Taps are reported to an ItemClickListener with the row
 * position.
 */
package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.bean.HomeNewsBean;

import core.eamp.cc.bases.utils.GlideUtil;
import core.eamp.cc.bases.utils.StrUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class HomePageNewsAdapter extends RecyclerView.Adapter<HomePageNewsAdapter.ViewHolder> {
    private Context context;
    private List<HomeNewsBean.DataBean> dataList;
    /**
     * Row cap read by getItemCount. The default of 0 means no cap.
     */
    private int count = 0;

    public HomePageNewsAdapter(Context context, List<HomeNewsBean.DataBean> dataList) {
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * 0 means show the whole list. Any other value is the most rows shown; a shorter list shows all.
     */
    public void setItemCount(int count) {
        this.count = count;
    }

    @Override
    public HomePageNewsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_news, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(HomePageNewsAdapter.ViewHolder holder, int position) {
        HomeNewsBean.DataBean dataBean = dataList.get(position);
        holder.title.setText(TextUtils.isEmpty(dataBean.getTitle()) ? "" : dataBean.getTitle());
        holder.author.setText(TextUtils.isEmpty(dataBean.getAuthor()) ? "" : dataBean.getAuthor());
        String time = TextUtils.isEmpty(dataBean.getTime()) ? "" : dataBean.getTime();
        if (!StrUtils.isBlank(time)) {
            // Counts minutes since the publish time. Integer division drops partial minutes and
            // hours. If the time does not parse, dateTimeMs returns -1, the gap becomes the whole
            // span since the epoch, and the row falls to the date branch.
            long minutes = (System.currentTimeMillis() - dateTimeMs(time)) / 1000 / 60;
            long ts = minutes / 60;
            String[] arr = time.split(" ");
            // Under one hour shows minutes, under 24 hours shows whole hours, and anything older
            // shows the text before the first space of the original time. For example, 119 minutes
            // gives ts = 1 and so "1小时之前", while 45 minutes gives "45分钟之前".
            if (ts < 24) {
                if (ts < 1) {
                    time = minutes + "分钟之前";
                } else {
                    time = ts + "小时之前";
                }
            } else {
                time = arr[0];
            }
            // Two spaces separate the time text from the document source.
            holder.time.setText(time + "  " + dataBean.getDocSource());
        } else {
            holder.time.setText("");
        }
        // Holders are reused, so visibility is set on both branches to avoid carrying over a
        // previous row's image state.
        if (TextUtils.isEmpty(dataBean.getImageUrls())) {
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            GlideUtil.getInstance().loadImage(context, R.drawable.news_default, dataBean.getImageUrls(), holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the position captured when this row was bound.
                    itemClickListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (dataList == null){
            return 0;
        }
        if(count ==0){
            return dataList.size();
        }else
            return Math.min(count, dataList.size());

    }

    public ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void itemClick(int position);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView author;
        TextView time;
        ImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_newsImg);
            title = view.findViewById(R.id.tv_newsTitle);
            author = view.findViewById(R.id.tv_newsAuthor);
            time = view.findViewById(R.id.tv_newsTime);
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the device's default time zone and returns -1 when the text
     * does not match.
     */
    private Long dateTimeMs(String time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long ms = -1L;
        try {
            ms = sf.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ms;
    }
}
