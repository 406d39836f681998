/*
 * Fills the chat "+" panel grid with five fixed text labels. An item's position equals its index
 * in ITEMS, so click handlers elsewhere must keep to this order.
 */
package creator.eamp.cc.im.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 聊天“+”面板的菜单项
 */
public class MenuGridViewAdapter extends BaseAdapter {

    private static final String[] ITEMS = {"相册", "拍照", "位置", "小视频", "文件"};
    private final Context mContext;

    public MenuGridViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return ITEMS.length;
    }

    @Override
    public Object getItem(int position) {
        return ITEMS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view only when it is a TextView; the 40 padding is in raw pixels,
        // not dp.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        tv.setText(ITEMS[position]);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 40, 0, 40);
        tv.setTextColor(0xFF333333);
        return tv;
    }
}
