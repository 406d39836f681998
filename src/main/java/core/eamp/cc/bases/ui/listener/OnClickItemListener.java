/*
 * Callback for a clicked list item, with its position and a flag.
 */
package core.eamp.cc.bases.ui.listener;

import android.view.View;

/**
 * 列表项点击（flag: 选中状态等）
 */
public interface OnClickItemListener {
    void onClickItemListener(View v, int position, boolean flag);
}
