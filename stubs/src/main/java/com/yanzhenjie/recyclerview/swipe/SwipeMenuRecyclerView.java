// Stand-in for SwipeRecyclerView 1.1.x (com.yanzhenjie.recyclerview.swipe), because the served 1.1.4 is built on the support RecyclerView, which androidx adapters and layout managers do not fit.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 带侧滑菜单的 RecyclerView：setAdapter 的 adapter 被包一层，每行是一个横向滚动的行，行内容与
 * 列表同宽，其后是 SwipeMenuCreator 为该行 view type 建的右侧菜单项，左滑露出。点菜单项调
 * SwipeMenuItemClickListener。左侧菜单不显示（调用方只加右侧菜单）。
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public static final int RIGHT_DIRECTION = -1;

    private SwipeMenuCreator menuCreator;
    private SwipeMenuItemClickListener menuItemClickListener;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        menuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(SwipeMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** 一行：内容宽度取行的宽度，菜单在右侧屏幕外。 */
    private static class Row extends HorizontalScrollView {

        final View content;

        /**
         * Row is a plain HorizontalScrollView, so a released swipe stays wherever it stops, unlike
         * the library's swipe layout, which settles the menu fully open or fully closed when the
         * finger lifts.
         */
        Row(Context context, View content) {
            super(context);
            this.content = content;
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            content.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private static class RowHolder extends ViewHolder {

        final ViewHolder content;

        RowHolder(Row row, ViewHolder content) {
            super(row);
            this.content = content;
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private class MenuAdapter extends Adapter<RowHolder> {

        private final Adapter inner;

        MenuAdapter(Adapter inner) {
            this.inner = inner;
            inner.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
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
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return inner.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder content = inner.createViewHolder(parent, viewType);
            SwipeMenu leftMenu = new SwipeMenu();
            SwipeMenu rightMenu = new SwipeMenu();
            if (menuCreator != null) {
                menuCreator.onCreateMenu(leftMenu, rightMenu, viewType);
            }
            Context context = parent.getContext();
            LinearLayout line = new LinearLayout(context);
            ViewGroup.LayoutParams params = content.itemView.getLayoutParams();
            line.addView(content.itemView, new LinearLayout.LayoutParams(0,
                    params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            final Row row = new Row(context, content.itemView);
            row.addView(line);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final RowHolder holder = new RowHolder(row, content);
            List<SwipeMenuItem> items = rightMenu.items;
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView view = new TextView(context);
                view.setGravity(Gravity.CENTER);
                view.setText(item.text);
                view.setTextColor(item.textColor);
                if (item.background != 0) {
                    view.setBackgroundResource(item.background);
                }
                view.setCompoundDrawablesWithIntrinsicBounds(0, item.image, 0, 0);
                final int menuPosition = i;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (menuItemClickListener != null) {
                            menuItemClickListener.onItemClick(new SwipeMenuBridge(row, RIGHT_DIRECTION,
                                    menuPosition, holder.getAdapterPosition()));
                        }
                    }
                });
                line.addView(view, new LinearLayout.LayoutParams(item.width, item.height));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            holder.itemView.scrollTo(0, 0);
            inner.bindViewHolder(holder.content, position);
        }
    }
}
