/*
 * A bottom sheet with a four-column grid of share targets that closes and reports the tapped
 * position. The constructor builds and measures the content and stores its natural height in
 * height. onCreate then anchors the window to the bottom, stretches it to the display width and
 * applies that height. A touch on the root outside an item also dismisses it.
 */
package com.cc.chenzhou.zy.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.ui.adapter.recyclerAdapter.RecyclerAdapter;
import com.cc.chenzhou.zy.ui.adapter.viewHolder.ViewHolder;

import java.util.Map;

/**
 * 分享底部弹出框
 */

public class ShareBottomDialog extends Dialog {
    /**
     * Must be set before an item is tapped, because the click handler calls it without a null
     * check.
     */
    OnItemClickListener listener;

    /**
     * titles and images are matched by index, and both must hold at least as many entries as
     * getItemCount returns.
     */
    private String[] titles = {"微信", "朋友圈", "短信", "QQ"};
    private int[] images = {
            R.drawable.new_wechat_friend,//微信好友
            R.drawable.new_wechat_friend_circle,//微信朋友圈
            R.drawable.new_sms_friend,//短信好友
            R.drawable.new_qq_friend//QQ好友
    };

    /**
     * Natural content height measured in the constructor and applied as the window height in
     * onCreate; it stays 0 until the constructor measures.
     */
    private int height = 0;

    public ShareBottomDialog(Context context) {
        this(context, R.style.quick_option_dialog);
    }

    public ShareBottomDialog(Context context, int theme) {
        super(context, theme);
        View rootView = View.inflate(context, R.layout.layout_share_dialog, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.share_recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        // The adapter gets a null data list, so convert never supplies content; onBindViewHolder
        // is overridden to bind straight from titles and images by position.
        RecyclerAdapter<Map<String, String>> stringRecyclerAdapter = new RecyclerAdapter<Map<String, String>>(context, null, R.layout.recyclerview_item_share_grid) {
            @Override
            public void convert(ViewHolder holder, Map<String, String> stringStringMap) {
                //暂时不用实现
            }

            @Override
            public int getItemCount() {
                // Fixed at 4 to match the arrays, since there is no data list to count.
                return 4;
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                holder.setText(R.id.shareAppTitle, titles[position]);
                holder.setImageResource(R.id.shareAppImg, images[position]);
                holder.setInVisible(R.id.bottom_line, false);
            }
        };
        recyclerView.setAdapter(stringRecyclerAdapter);
        stringRecyclerAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                // The dialog is dismissed before the listener runs, so the listener's work happens
                // with the sheet already closing.
                dismiss();
                listener.onItemClick(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                return false;
            }
        });
        // UNSPECIFIED imposes no parent limit, so the measured height is the full height the grid
        // wants for all four items.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        height = rootView.getMeasuredHeight();
        // Touches that reach the root, meaning those not handled by the grid, close the dialog and
        // are consumed.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.BOTTOM);
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.width = display.getWidth();
        attributes.height = height;
        getWindow().setAttributes(attributes);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
