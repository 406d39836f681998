package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;
import java.util.Map;

/**
 * One ListView carrying two row kinds. A Map entry is a group header that shows its "groupName"
 * value. A List entry is a grid of apps.
 */
public class AppAllLvAdapter extends BaseAdapter {
    private Context context;
    private List dataList;
    private static final int VIEW_TYPE_TAB = 0;//tab类型ui
    private static final int VIEW_TYPE_LIST = 1;//list类型ui

    class ListViewHolder {
        RecyclerView recyclerView;
    }

    class TabViewHolder {
        TextView tv_tab;
    }

    public AppAllLvAdapter(Context context) {
        this.context = context;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // Map rows are type 0 and List rows are type 1. A recycled convertView only comes back for
        // the same type, which is why getView can cast its tag to the matching holder.
        Object o = dataList.get(position);
        if (o instanceof Map) {
            return VIEW_TYPE_TAB;
        } else if (o instanceof List) {
            return VIEW_TYPE_LIST;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getViewTypeCount() {
        // This must cover every value getItemViewType returns, tab and list.
        return 2;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before setDataList is
        // called.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object o = getItem(position);
        if (o instanceof Map) {//title
            TabViewHolder holder;
            if (convertView == null) {
                holder = new TabViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_title, parent, false);
                holder.tv_tab = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(holder);
            } else {
                holder = (TabViewHolder) convertView.getTag();
            }
            holder.tv_tab.setText((String) ((Map)o).get("groupName"));
        } else if (o instanceof List) {//具体应用按列表格样式展示
            ListViewHolder holder;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_app_list, parent, false);
                holder.recyclerView = (RecyclerView) convertView.findViewById(R.id.rv_app);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            FollowAppRvAdapter rvAdapter = new FollowAppRvAdapter(context);
            rvAdapter.setAppList((List<PublicAccount>) o);
            // Four columns. Vertical scrolling is off so the grid does not scroll inside the outer
            // list.
            holder.recyclerView.setLayoutManager(new GridLayoutManager(context, 4) {
                @Override
                public boolean canScrollVertically() {
                    return false;// 这个控制是否滑动recyclerview开关
                }
            });
            holder.recyclerView.setAdapter(rvAdapter);
        }
        return convertView;
    }
}
