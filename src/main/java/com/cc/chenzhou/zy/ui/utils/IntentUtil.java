package com.cc.chenzhou.zy.ui.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts a screen, optionally with one text under the extra "string_data".
 */
public class IntentUtil {

    public static void startActivity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivity(Activity activity, Class<?> cls, String data) {
        activity.startActivity(new Intent(activity, cls).putExtra("string_data", data));
    }
}
