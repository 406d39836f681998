package com.cc.chenzhou.zy.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.listener.OnItemLongClickListener;
import com.cc.chenzhou.zy.listener.TabSelectedListener;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.AppListViewHolder;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.AppSearchViewHolder;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.AppTabViewHolder;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.AppTitleViewHolder;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;

/**
 * One RecyclerView with four row kinds, chosen by each element's runtime type. A List is an app
 * grid. The String "tab" is the tab bar. Any other String is a title. An Integer is the search
 * row.
 */
public class AppCenterRvAdapter extends RecyclerView.Adapter {
    private List<Object> dataList;
    private List<String> tabTexts;
    private Context context;
    private TabSelectedListener tabSelectedListener;
    private static final int VIEW_TYPE_APP = 0;//应用类型ui,如：上方关注，中间列表
    private static final int VIEW_TYPE_TAB = 1;//tab类型ui
    private static final int VIEW_TYPE_TITLE = 2;//title类型ui
    private static final int VIEW_TYPE_SEARCH = 3;//搜索类型ui

    public interface OnItemClickListener {
        void onItemClick(View view, int position, PublicAccount publicAccount);
    }

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener itemLongClickListener;
    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;

    }

    public AppCenterRvAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference. Nothing here calls a notify method, so the caller has to do
     * that after changing it.
     */
    public void setDataList(List<Object> dataList) {
        this.dataList = dataList;
    }

    /**
     * These are read only when the "tab" row is bound, so set them before that row appears.
     */
    public void setTabTexts(List<String> tabTexts) {
        this.tabTexts = tabTexts;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_APP) {//应用
            return AppListViewHolder.createViewHolder(context, R.layout.item_app_list,parent);
        } else if (viewType == VIEW_TYPE_TAB) {//tab栏
            return AppTabViewHolder.createViewHolder(context, R.layout.item_app_tab,parent);
        } else if (viewType == VIEW_TYPE_TITLE) {//title
            return AppTitleViewHolder.createViewHolder(context, R.layout.item_app_title,parent);
        } else if (viewType == VIEW_TYPE_SEARCH) {//搜索
            return AppSearchViewHolder.createViewHolder(context, R.layout.item_app_search,parent);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // An Integer element, the search row, matches neither branch and binds nothing.
        final Object o = dataList.get(position);
        if (o instanceof List){
            AppListViewHolder appListViewHolder = (AppListViewHolder) holder;
            appListViewHolder.setValue((List) o);
            // The forwarding listeners are set again on every bind. Because they read this
            // adapter's fields at click time, the outer listeners can be set or replaced at any
            // moment.
            appListViewHolder.followAdapter.setOnItemClickListener(new FollowAppRvAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position, PublicAccount publicAccount) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(view, position, publicAccount);
                    }
                }
            });
            appListViewHolder.followAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @Override
                public void onItemLongClick(View view, int position) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(view, position);
                    }
                }
            });
        } else if (o instanceof String){
            if (o.equals("tab")) {
                AppTabViewHolder appTabViewHolder = (AppTabViewHolder) holder;
                appTabViewHolder.setValue(tabTexts);
                appTabViewHolder.setTabSelectedListener(new TabSelectedListener() {
                    @Override
                    public void selected(int position) {
                        // The position passed here is the selected tab index, not this adapter's
                        // row.
                        if (tabSelectedListener != null) {
                            tabSelectedListener.selected(position);
                        }
                    }
                });
            } else if (!o.equals("tab")) {
                // Any String other than "tab" must be a title, matching VIEW_TYPE_TITLE, so this
                // cast succeeds.
                AppTitleViewHolder appTitleViewHolder = (AppTitleViewHolder) holder;
                appTitleViewHolder.setValue((String) o);
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This decides which holder is created. onBindViewHolder repeats the same tests for its
        // casts, so the two must change together.
        Object o = dataList.get(position);
        if (o instanceof List) {
            return VIEW_TYPE_APP;
        } else if (o instanceof String && o.equals("tab")) {
            return VIEW_TYPE_TAB;
        } else if (o instanceof String && !o.equals("tab")) {
            return VIEW_TYPE_TITLE;
        } else if (o instanceof Integer) {
            return VIEW_TYPE_SEARCH;
        } else {
            return super.getItemViewType(position);
        }
    }


    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    //点击事件
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
