package core.eamp.cc.bases.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities of the process: whether one of them is on screen, and which one is in
 * front.
 */
public class LifeCycle implements Application.ActivityLifecycleCallbacks {
    private int started = 0;
    private String curActivity = "";

    public boolean isForeground() {
        return started > 0;
    }

    /**
     * @return the class name of the activity last resumed
     */
    public String getCurActivty() {
        return curActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        curActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
