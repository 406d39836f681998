/*
 * Keeps three class names in static fields. The app stores them through initPushSDK and the push
 * code reads them back through the getters. START_FOREGROUND is a public flag that callers set and
 * read directly.
 */
package core.eamp.cc.push;

/**
 * 推送模块的配置：应用在启动时告诉推送模块本地服务、主界面和聊天界面的类名。
 */
public class EampPushSDK {

    /** Android O 以上是否以前台服务运行推送服务 */
    public static boolean START_FOREGROUND = false;

    private static String mLocalService = "";
    private static String mMainActivity = "";
    private static String mChatActivity = "";

    /**
     * Overwrites all three names in one call, so a later call replaces every earlier value;
     * nothing here checks them.
     */
    public static void initPushSDK(String localService, String mainActivity, String chatActivity) {
        mLocalService = localService;
        mMainActivity = mainActivity;
        mChatActivity = chatActivity;
    }

    public static String getmLocalService() {
        return mLocalService;
    }

    public static String getmMainActivity() {
        return mMainActivity;
    }

    public static String getmChatActivity() {
        return mChatActivity;
    }
}
