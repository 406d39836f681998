/*
 * A click listener that passes a click on to the subclass only when at least one second has passed
 * since the last accepted click on this same listener instance.
 */
package core.eamp.cc.bases.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * 防止重复点击：同一个监听在 MIN_CLICK_DELAY_TIME 内的再次点击被丢弃
 */
public abstract class OnClickAvoidForceListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * -1 marks that no click has been accepted yet, so the first click always passes.
     */
    private long lastClickTime = -1;

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting regardless of wall-clock changes, so resetting the clock
        // cannot block clicks.
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime < 0 || now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onClickAvoidForce(v);
        }
    }

    public abstract void onClickAvoidForce(View v);
}
