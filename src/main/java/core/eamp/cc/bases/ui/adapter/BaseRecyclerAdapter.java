/*
 * Base for RecyclerView adapters with one item layout: subclasses implement convert to fill a
 * BaseViewHolder for one item. Each new holder gets click and long-click handlers that read the
 * holder's adapter position at click time and pass the click to OnItemClickListener if one is set.
 * The list is kept by reference, so changes made to it from outside need a notify call, while
 * setList replaces it and refreshes all items.
 */
package core.eamp.cc.bases.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 通用适配器：一个布局 mItemLayoutId，子类在 convert 里绑定每一项
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected int mItemLayoutId;
    protected List<T> dataList;
    protected OnItemClickListener mOnItemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        // A null list becomes an empty one, so getItemCount and getItem work from the start.
        dataList = datas == null ? new ArrayList<T>() : datas;
        mItemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseViewHolder holder, T item);

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = BaseViewHolder.createViewHolder(mContext, parent, mItemLayoutId);
        setListener(parent, viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Handlers are attached once, when the holder is created, and read the position only when
     * clicked, so they stay correct after items move; getAdapterPosition can give -1 for a holder
     * being removed, and that value is passed on as is.
     */
    protected void setListener(final ViewGroup parent, final BaseViewHolder viewHolder) {
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
            }
        });
        viewHolder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemClickListener != null) {
                    return mOnItemClickListener.onItemLongClick(v, viewHolder, viewHolder.getAdapterPosition());
                }
                // With no listener set, the long click is not consumed.
                return false;
            }
        });
    }

    /**
     * 替换数据并刷新
     */
    public void setList(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getDatas() {
        return dataList;
    }

    public T getItem(int position) {
        // Throws for a position outside the list.
        return dataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position);
    }
}
