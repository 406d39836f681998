/*
 * Collects the shared keys of the base library: broadcast actions, preference and intent keys, and
 * a few mutable look flags. Static initialisation calls BaseApplication.getInstance().getAppID(),
 * so this class must first be touched only after that instance can answer. Each broadcast action
 * is APP_ID followed by a fixed suffix, so apps with different app ids get different action names.
 * The remaining keys are bare names.
 */
package core.eamp.cc.bases.constant;

import core.eamp.cc.bases.application.BaseApplication;

/**
 * 一些 常量
 *
 */
public class Constant {

    /**
     * Computed once, when the class loads. The broadcast fields below are not compile-time
     * constants, so each copies APP_ID's value at that moment; assigning APP_ID later changes none
     * of them.
     */
    public static String APP_ID = BaseApplication.getInstance().getAppID() + "com.cc.baseline";//应用标识，用作广播前缀
    /**
     * These four are mutable switches, not constants. They keep these defaults until some code
     * assigns them.
     */
    public static boolean IS_NEED_IMAGEBAC = false;//是否开启titleBar 背景
    public static boolean IS_STATUS_DARK = false;//是否状态栏改为暗色
    public static int STATUS_COLOR_BELOW_M6 = 0;//androidM 以下statusbar 背景参数
    public static int STATUS_ALAPHA_BELOW_M6 = 0;//androidM 以下statusbar 透明度


    //C2 service 的广播
    public static final String C2_BROADCAST_TOKEN_FAILUER
            = APP_ID + "C2_BROADCAST_TOKEN_FAILUER";//token更新失败
    /**
     * These keys are bare names with no APP_ID prefix. The SSO key's text is "SSO_TOKEN", without
     * the C2_ prefix that its field name carries.
     */
    public static final String C2_ACCESS_TOKEN = "C2_ACCESS_TOKEN";
    public static final String C2_REFRESH_TOKEN = "C2_REFRESH_TOKEN";
    public static final String C2_SSO_TOKEN = "SSO_TOKEN";
    public static final String C2_COOKIE = "C2_COOKIE";
    /**
     * The value begins with a slash, so it can be appended straight to a directory path string.
     */
    public static final String C2_WEBVIEW_CACAHE_DIRNAME = "/webcache";//c2保存的平台缓存文件夹的名字：XXX/webcache

    //app 常见广播
    public static final String BROADCAST_LOGIN_OUT = APP_ID + "BROADCAST_LOGIN_OUT";//退出登录
    public static final String BROADCAST_CHECK_IN_ERR = APP_ID + "BROADCAST_CHECK_IN_ERR";//心跳异常
    /**
     * This action's suffix is BROADCAST_NEW_MESSAGE_COME, which differs from the field name, so
     * receivers must match on the field rather than a retyped literal.
     */
    public static final String BROADCAST_NEW_MSG_COME = APP_ID + "BROADCAST_NEW_MESSAGE_COME";//新消息到来
    public static final String BROADCAST_PUSH_CLOSE_BYBROKER = APP_ID + "BROADCAST_PUSH_CLOSE_BYBROKER";//服务器close
    public static final String BROADCAST_PUSH_CLOSE_KICK = APP_ID + "BROADCAST_PUSH_CLOSE_KICK";//服务器被踢
    public static final String BROADCAST_PUSH_LOST = APP_ID + "BROADCAST_PUSH_LOST";//服务器断开连接
    public static final String BROADCAST_WILL_CONNECT_PUSH = APP_ID + "BROADCAST_WILL_CONNECT_PUSH";//即将连接
    public static final String BROADCAST_PUSH_CONNECTED = APP_ID + "BROADCAST_PUSH_CONNECTED";//服务器创建成功

    //其他广播
    public static final String BROADCAST_DISMISS_MESSAGE_CHAT = APP_ID + "BROADCAST_DISMISS_MESSAGE_CHAT";
    public static final String BROADCAST_DISMISS_VIDEO_MEETING = APP_ID + "BROADCAST_DISMISS_VIDEO_MEETING";

    /**
     * These are key names for notification settings: sound, vibration, whether to notify at all,
     * and the start and end of a time bucket.
     */
    public static final String SOUND_NOTICE = "SOUND_NOTICE";
    public static final String VIBRATE_NOTICE = "VIBRATE_NOTICE";
    public static final String NOTICE_NEED = "NOTICE_NEED";
    public static final String NOTICE_TIME_BUCKET_START = "NOTICE_TIME_BUCKET_START";
    public static final String NOTICE_TIME_BUCKET_END = "NOTICE_TIME_BUCKET_END";

    /**
     * 判断是否有开屏广告
     */
    public static final String HAS_SPLASH_AD = "hasSplashA";
    /**
     * 开屏广告的图片地址
     */
    public static final String SPLASH_AD_IMG = "splashADImg";
    /**
     * 开屏广告的跳转链接
     */
    public static final String SPLASH_AD_URL = "splashADUrl";
    // SHARED PREFS

    /**
     * 心跳 数据包
     */
    public static final String CCRNLIB_HEART_PACKAGE = "CCRNLIB_HEART_PACKAGE";


    /**
     * 是否看过新手指引
     */
    public static final String LOOK_INTRDOUCE = "LOOK_INTRDOUCE";
    /**
     * 是否看过新版介绍
     */
    public static final String LOOK_NEWVERSION = "LOOK_NEWVERSION";
    /**
     * 登录以后保存的手机号和账号 用于下次输入的填充
     */
    public static final String LOGIN_PHONE_AND_ACCOUNT = "LOGIN_PHONE_AND_ACCOUNT";
    /**
     * 用于标识手机上次登陆时候的更新。如果版本发生了变化，用于是否需要进行清空缓存操作
     */
    public static final String LOCAL_ADDRESS_VERSION = "LOCAL_ADDRESS_VERSION";
    /**
     * 用于判断手机是否被密码保护
     */
    public static final String GUEST_LOCK = "GUEST_LOCK";

    /**
     * 华为推送token
     */
    public static final String HMS_PUSH_TOKONE = "HMS_PUSH_TOKONE";
    /**
     * 小米推送token
     */
    public static final String XIAOMI_PUSH_TOKONE = "XIAOMI_PUSH_TOKONE";

    /**
     * 每次检测更新的时间
     */
    public static final String UPDATE_VERSION_TIME = "update_version_time";

    /**
     * 设备编号
     */
    public static final String PREFS_DEVICE_ID = "PREFS_DEVICE_ID";


    //intent
    public static final String SAAS_BROADCAST_FINISH_SIGN = "SAAS_BROADCAST_FINISH_SIGN";
    /**
     * Unlike the broadcast actions above, these two intent keys have no APP_ID prefix.
     */
    public static final String SAAS_BROADCAST_FINISH_CREATE = "SAAS_BROADCAST_FINISH_CREATE";


    //String

    public static final String TRUE = "TRUE";
    /**
     * Flags are saved as text because DE's store holds only strings. A key that was never set
     * reads as "", which equals neither TRUE nor FALSE.
     */
    public static final String FALSE = "FALSE";


}
