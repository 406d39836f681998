/*
 * Builds a dialog anchored at the bottom, full width, with one text row per map in a list,
 * followed by a cancel row. Calls must go setters, then builder(), then show(): show uses the
 * dialog that builder creates, and builder reads the item list at that moment.
 */
package creator.eamp.cc.sign.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.eamp.cc.bases.utils.DisplayUtil;
import core.eamp.cc.bases.utils.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 底部弹出的选项列表：每项显示 "name"，点中后回调该项并关闭。先设置选项和监听，最后 builder()。
 */
public class ActionSheetDialog {

    private Context context;
    private List<Map<String, Object>> sheetItem = new ArrayList<>();
    private OnSheetItemClickListener listener;
    private Dialog dialog;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog setSheetItem(List<Map<String, Object>> sheetItem) {
        // Replaces the list; null is allowed and gives a sheet with only the cancel row.
        this.sheetItem = sheetItem;
        return this;
    }

    public ActionSheetDialog setOnSheetItemClickListener(OnSheetItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Creates a new Dialog on each call, so calling it again discards the rows built earlier.
     */
    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (sheetItem != null) {
            for (int i = 0; i < sheetItem.size(); i++) {
                final int position = i;
                final Map<String, Object> item = sheetItem.get(i);
                // Captures the index and the map for each row, so the callback receives the exact
                // item tapped.
                content.addView(itemView(StrUtils.o2s(item.get("name")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read at click time, so a listener set after builder()
                        // still receives clicks.
                        if (listener != null) {
                            listener.onClick(position, item);
                        }
                        // Tapping an item always dismisses the sheet, with or without a listener.
                        dialog.dismiss();
                    }
                }));
            }
        }
        // Cancel is added last and only dismisses, without calling the listener.
        content.addView(itemView("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }));
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        // Bottom gravity with match-parent width makes the sheet span the lower edge of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView itemView(String text, View.OnClickListener onClick) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(Color.parseColor("#333333"));
        view.setGravity(Gravity.CENTER);
        // 14 dp, converted to pixels, pads every side of each row.
        int padding = DisplayUtil.dip2px(context, 14);
        view.setPadding(padding, padding, padding, padding);
        view.setOnClickListener(onClick);
        return view;
    }

    public interface OnSheetItemClickListener {
        void onClick(int position, Map<String, Object> obj);
    }
}
