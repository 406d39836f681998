/*
 * Process-wide settings for the contact module: EampContactSDK fills the non-final fields at
 * startup, and the final CHOOSE_* strings are fixed keys for the user-chooser parameters.
 */
package creator.eamp.cc.contact.config;

public class ContactConfig {

    /**
     * Stays true until EampContactSDK.isOldPlatform overwrites it.
     */
    public static boolean IS_OLD_PLATFORM = true;
    //公众号、通讯录入口
    public static String NAV_ROOT_NAME;
    //聊天界面
    public static String ChatActivity;
    // 联系人详情界面
    public static String ContactDetialActivity;
    // 通讯录界面是否需要加好友功能
    public static boolean IS_NEED_FRIEND;
    // 添加好友指定的地址
    public static String FRIEND_ADRESS_CODE = "myFriends";

    public static String ChooseUserActivity;

    //选人参数
    public static final String CHOOSE_MODEL = "isChooseMode";
    public static final String IS_CHOOSE_GROUP = "IS_CHOOSE_GROUP";
    public static final String CHOOSE_TYPE = "chooseType";
    public static final String CHOOSE_INCLUDE_SELF = "CHOOSE_INCLUDE_SELF";
    public static final String CHOOSE_TYPE_SINGLE = "CHOOSE_TYPE_SINGLE";

}
