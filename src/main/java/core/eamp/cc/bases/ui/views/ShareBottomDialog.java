/*
 * Bottom dialog with one row of four equal-width text buttons; the index of the tapped button is
 * handed to a listener after the dialog is dismissed. The content is built in code in the
 * constructor, and onCreate then pins the window to the bottom edge at full width with a
 * transparent background.
 */
package core.eamp.cc.bases.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.eamp.cc.bases.utils.DisplayUtil;

/**
 * 分享底部弹出框：微信、朋友圈、短信、QQ，点击回调所选项的序号（scene）
 */
public class ShareBottomDialog extends Dialog {
    /**
     * The order here fixes the scene numbers passed to the listener, 0 to 3.
     */
    private static final String[] TITLES = {"微信", "朋友圈", "短信", "QQ"};
    private OnItemClickListener listener;

    public ShareBottomDialog(Context context) {
        super(context);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.HORIZONTAL);
        rootView.setBackgroundColor(Color.WHITE);
        int padding = DisplayUtil.dip2px(context, 16);
        for (int i = 0; i < TITLES.length; i++) {
            // Copied into a final local so each click handler keeps its own index.
            final int scene = i;
            TextView item = new TextView(context);
            item.setText(TITLES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the dialog closes even when no listener is set.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(scene);
                    }
                }
            });
            rootView.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Replaces the theme's window background so only the white row is drawn.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Without this width the window keeps the dialog's default width instead of spanning the
        // screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int scene);
    }
}
