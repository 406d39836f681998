package creator.eamp.cc.im.config;

/**
 * 聊天模块要打开的应用界面（类名，由应用在启动时填入），及好友通讯录的地址编码。
 */
public class IMConfig {

    // 联系人详情（含好友申请的处理）
    public static String ContactDetialActivity;
    // 应用（公众号）会话详情
    public static String SessionPubActivity;
    // 群聊详情
    public static String SessionGroupActivity;
    // 选人（转发给联系人）
    public static String IMChooseUserActivity;
    // 选群（转发到群聊）
    public static String IMChooseGroupActivity;
    // 网页
    public static String EampWebViewActivity;
    // 添加好友指定的地址
    public static String FRIEND_ADRESS_CODE = "myFriends";
}
