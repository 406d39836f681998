package core.eamp.cc.bases.engine;

import android.content.Context;
import android.content.SharedPreferences;

import core.eamp.cc.bases.application.BaseApplication;

/**
 * The app's global key/value store and the current user, kept in SharedPreferences so that they
 * outlive the process. A key that was never set reads as "".
 */
public class DE {
    private static final String PREFS = "eamp_de";
    private static final String USER_ID = "DE_USER_ID";

    private static SharedPreferences prefs() {
        return BaseApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getGlobalVar(String key) {
        return prefs().getString(key, "");
    }

    public static void setGlobalVar(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Stores the value for the given user only.
     */
    public static void setGlobalVar(String key, String value, String userId) {
        setGlobalVar(userId + "@" + key, value);
    }

    public static String getUserId() {
        return getGlobalVar(USER_ID);
    }

    public static void setUserId(String userId) {
        setGlobalVar(USER_ID, userId);
    }

    public static boolean isLogin() {
        return getUserId().length() > 0;
    }
}
