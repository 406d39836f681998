package com.cc.chenzhou.zy.ui.utils;

import android.graphics.drawable.Drawable;

/**
 * Drawable sizing.
 */
public class BitmapUtil {

    /**
     * @return the drawable scaled, keeping its proportions, to fit within width x height
     */
    public static Drawable uniformScale(int width, int height, Drawable drawable) {
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        float scale = Math.min(width / (float) w, height / (float) h);
        drawable.setBounds(0, 0, Math.round(w * scale), Math.round(h * scale));
        return drawable;
    }
}
