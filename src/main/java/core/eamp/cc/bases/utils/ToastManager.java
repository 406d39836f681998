/*
 * Keeps one process-wide instance that holds the application context rather than the caller's, so
 * the static reference does not keep an activity alive. Calls made off the main thread are posted
 * to a main-looper Handler, so the toast appears later rather than at once.
 */
package core.eamp.cc.bases.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 提示；可在任意线程调用，提示总在主线程显示
 */
public class ToastManager {
    private static ToastManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ToastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastManager getInstance(Context context) {
        if (instance == null) {
            instance = new ToastManager(context);
        }
        return instance;
    }

    public void showToast(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void showToast(int resId) {
        showToast(context.getString(resId));
    }

    public void showToast(Object text) {
        // A null argument becomes empty text through StrUtils.o2s.
        showToast(StrUtils.o2s(text));
    }
}
