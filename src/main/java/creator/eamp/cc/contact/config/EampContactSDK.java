/*
 * Copies settings from the host app into the static fields of ContactConfig and
 * AdBookContactDBHelper, storing each value as given without checks.
 */
package creator.eamp.cc.contact.config;

import creator.eamp.cc.contact.db.dbhelper.AdBookContactDBHelper;

public class EampContactSDK {
    public static void initContactSDK(String navRootName, boolean isNeedFriend, String friendAddressCode, String chatActivity, String contactDetial,String chooseUserActivity) {
        ContactConfig.NAV_ROOT_NAME = navRootName;
        ContactConfig.ChatActivity = chatActivity;
        ContactConfig.ContactDetialActivity = contactDetial;
        ContactConfig.IS_NEED_FRIEND = isNeedFriend;
        ContactConfig.FRIEND_ADRESS_CODE = friendAddressCode;
        ContactConfig.ChooseUserActivity = chooseUserActivity;

    }

    /**
     * AdBookContactDBHelper reads these only when it builds an instance, so this must run before
     * the first getInstance call, or it takes effect only at the next user switch.
     */
    public static void setncryptedName(boolean ENCRYPTED, String DB_NAME) {
        AdBookContactDBHelper.ENCRYPTED = ENCRYPTED;
        AdBookContactDBHelper.DB_NAME = DB_NAME;
    }
    public static void isOldPlatform(boolean isOldPlatform){
        ContactConfig.IS_OLD_PLATFORM = isOldPlatform;
    }
}
