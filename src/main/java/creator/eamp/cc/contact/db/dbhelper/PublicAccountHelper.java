/*
 * Static pass-through for public account data: each method hands its argument to the
 * PublicAccountLogic method of the same name and returns whatever that method returns, so this
 * class holds no state and adds no checks of its own.
 */
package creator.eamp.cc.contact.db.dbhelper;

import creator.eamp.cc.contact.db.entity.PublicAccount;

import java.util.List;
import java.util.Map;

public class PublicAccountHelper {

    public static List<PublicAccount> getAllPublicAccount() {
        return PublicAccountLogic.getAllPublicAccount();
    }

    public static List<PublicAccount> getPublicAccountByGroupId(String groupid) {
        return PublicAccountLogic.getPublicAccountByGroupId(groupid);
    }

    public static List<PublicAccount> getPublicAccountsByApptype(String apptype) {
        return PublicAccountLogic.getPublicAccountsByApptype(apptype);
    }

    public static void updatePublicAccount(PublicAccount pa) {
        PublicAccountLogic.updatePublicAccount(pa);

    }

    public static PublicAccount getPublicById(String id) {
       return PublicAccountLogic.getPublicById(id);
    }

    public static void updata2DBWithOutDelete(List<Map<String, Object>> list) {
        PublicAccountLogic.updata2DBWithOutDelete(list);
    }

    public static void updataDBwithSQLiteStatement(List<Map<String, Object>> list) {
        PublicAccountLogic.updataDBwithSQLiteStatement(list);
    }

    public static List<String> isTableNoContainIds(List<String> ids) {
        return PublicAccountLogic.isTableNoContainIds(ids);
    }
}
