// Stand-in for SmartRefreshLayout 1.0.x's MaterialHeader (com.scwang.smartrefresh), because no served package has the 1.0.x API.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.widget.ProgressBar;

/**
 * 刷新头：刷新期间在布局顶部显示的圆形进度条。
 */
public class MaterialHeader extends ProgressBar {

    public MaterialHeader(Context context) {
        super(context);
        setIndeterminate(true);
    }

    /**
     * 进度条取第一个颜色。
     */
    public MaterialHeader setColorSchemeColors(int... colors) {
        if (colors.length > 0) {
            setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
        }
        return this;
    }
}
