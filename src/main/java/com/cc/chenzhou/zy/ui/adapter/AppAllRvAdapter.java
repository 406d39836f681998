package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.utils.PubJumpUtils;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;
import java.util.Map;

/**
 * The RecyclerView form of the same data. A Map entry is a group header, and a List entry is a
 * four-column app grid.
 */
public class AppAllRvAdapter extends RecyclerView.Adapter {
    private List dataList;
    private Context context;
    private static final int VIEW_TYPE_TAB = 0;//tab类型ui
    private static final int VIEW_TYPE_LIST = 1;//list类型ui

    class ListViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        public ListViewHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_app);
        }
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        TextView tv_tab;
        public TabViewHolder(View itemView) {
            super(itemView);
            tv_tab = (TextView) itemView.findViewById(R.id.tv_type);
        }
    }

    public AppAllRvAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so a Map row always gets a TabViewHolder and a List
        // row always gets a ListViewHolder. The casts in onBindViewHolder rely on this pairing.
        if (viewType == VIEW_TYPE_TAB) {//title
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_title,parent,false);
            TabViewHolder holder = new TabViewHolder(view);
            return holder;
        } else if (viewType == VIEW_TYPE_LIST) {//具体应用按列表格样式展示
            View view = LayoutInflater.from(context).inflate(R.layout.item_app_list,parent,false);
            ListViewHolder holder = new ListViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Both o and position are final because the click listener below reads them after the bind
        // returns.
        final Object o = dataList.get(position);
        if (o instanceof Map) {//title
            TabViewHolder tabHolder = (TabViewHolder) holder;
            tabHolder.tv_tab.setText((String) ((Map)o).get("groupName"));
        } else if (o instanceof List) {
            FollowAppRvAdapter rvAdapter = new FollowAppRvAdapter(context);
            rvAdapter.setAppList((List<PublicAccount>) o);
            ListViewHolder listHolder = (ListViewHolder) holder;
            // Four columns with vertical scrolling off, so only the outer list scrolls.
            listHolder.recyclerView.setLayoutManager(new GridLayoutManager(context,4) {
                @Override
                public boolean canScrollVertically() {
                    return false;// 这个控制是否滑动recyclerview开关
                }
            });
            listHolder.recyclerView.setAdapter(rvAdapter);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PubJumpUtils.pubJumpTo(context, (PublicAccount) ((List) o).get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null data list reports zero items.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These instanceof tests must stay in step with onCreateViewHolder and onBindViewHolder,
        // or the holder casts fail.
        Object o = dataList.get(position);
        if (o instanceof Map) {
            return VIEW_TYPE_TAB;
        } else if (o instanceof List) {
            return VIEW_TYPE_LIST;
        } else {
            return super.getItemViewType(position);
        }
    }
}
