/*
 * Watches every global layout of the activity's content view and, when the visible window height
 * changes, sets the content height to that height if more than a quarter of the screen is covered,
 * otherwise back to MATCH_PARENT. The registered listener holds the helper instance, so it lives
 * as long as the view tree does.
 */
package core.eamp.cc.bases.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * For windows laid out under the status bar, where adjustResize does not shrink the content when
 * the soft keyboard shows: fits the content to the visible part of the window.
 */
public class AndroidBug5497Workaround {
    private final View child;
    private final int statusBarHeight;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity, int statusBarHeight) {
        // The instance is not kept here; the layout listener is what holds it.
        new AndroidBug5497Workaround(activity, statusBarHeight);
    }

    private AndroidBug5497Workaround(Activity activity, int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
        FrameLayout content = activity.findViewById(android.R.id.content);
        child = content.getChildAt(0);
        // With no content set yet there is nothing to resize, so no listener is added.
        if (child == null) {
            return;
        }
        child.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // The visible frame begins below the status bar while the content lays out under it, so
        // the status bar height is added back.
        int usableHeight = r.bottom - r.top + statusBarHeight;
        // Skipping unchanged heights keeps the requestLayout below from setting off endless layout
        // passes.
        if (usableHeight != usableHeightPrevious) {
            ViewGroup.LayoutParams params = child.getLayoutParams();
            int full = child.getRootView().getHeight();
            // On a 2000px root, a usable height of 1200 leaves 800 > 500 covered, so the content
            // shrinks to 1200; at 1900 only 100 is covered and the content fills again.
            params.height = full - usableHeight > full / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            child.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}
