/*
 * Static shortcuts over the shared DAO session. Login user rows are loaded by key and written with
 * insert-or-replace, and the map form is converted through LoginUser first.
 */
package creator.eamp.cc.contact.db.dbhelper;

import creator.eamp.cc.contact.db.entity.LoginUser;

import java.util.Map;

/**
 * 登录用户信息的本地存取（通讯录库的 LOGIN_USER 表）。
 */
public class LoginUserHelper {

    public static LoginUser getLoginUser(String userId) {
        // Returns null when no row has this key.
        return AdBookContactDBHelper.getInstance().getDaoSession().getLoginUserDao().load(userId);
    }

    public static void initLoginBean(LoginUser user) {
        // A row with the same key is replaced whole, not merged.
        AdBookContactDBHelper.getInstance().getDaoSession().getLoginUserDao().insertOrReplace(user);
    }

    /**
     * 保存 /app/v1/saasusers/login/user 返回的用户信息
     */
    public static void initLoginInfo2DB(Map<String, Object> userInfo) {
        initLoginBean(new LoginUser(userInfo));
    }
}
