/*
 * Holds the TakePhoto host, either an Activity or a Fragment, so intents and permission requests
 * can go through the fragment when there is one and through the activity otherwise.
 */
package core.eamp.cc.bases.takephoto.model;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * TakePhoto 的宿主：一个 Activity 或一个 Fragment
 */
public class TContextWrap {
    private final Activity activity;
    private final Fragment fragment;

    private TContextWrap(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static TContextWrap of(Activity activity) {
        return new TContextWrap(activity, null);
    }

    public static TContextWrap of(Fragment fragment) {
        return new TContextWrap(null, fragment);
    }

    public Activity getActivity() {
        // For a fragment host, returns the activity the fragment is currently attached to.
        return activity != null ? activity : fragment.getActivity();
    }

    public Fragment getFragment() {
        return fragment;
    }
}
