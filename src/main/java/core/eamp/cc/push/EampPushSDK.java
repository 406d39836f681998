package core.eamp.cc.push;

/**
 * 推送模块要打开的应用界面（类名）：通知点开的主界面与聊天界面
 */
public class EampPushSDK {

    private static String mMainActivity = "com.cc.chenzhou.zy.ui.activity.main.MainActivity";
    private static String mChatActivity = "com.cc.chenzhou.zy.ui.activity.im.MyMessageDetailsActivity";

    public static String getmMainActivity() {
        return mMainActivity;
    }

    public static String getmChatActivity() {
        return mChatActivity;
    }
}
