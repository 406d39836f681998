/*
 * Reads and writes app rows through the DAO, fetched from the shared session on every call. Server
 * maps are converted into PublicAccount entities before any write. Writes come in two modes:
 * merge, which keeps rows not in the batch, and replace, which empties the table first.
 */
package creator.eamp.cc.contact.db.dbhelper;

import creator.eamp.cc.contact.db.entity.PublicAccount;
import creator.eamp.cc.contact.db.gen.PublicAccountDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 应用（公众号）表的读写，由 PublicAccountHelper 调用。
 */
public class PublicAccountLogic {

    private static PublicAccountDao dao() {
        return AdBookContactDBHelper.getInstance().getDaoSession().getPublicAccountDao();
    }

    /**
     * Builds all entities before any database call, so a bad map throws before the table is
     * touched.
     */
    private static List<PublicAccount> toAccounts(List<Map<String, Object>> list) {
        List<PublicAccount> accounts = new ArrayList<>();
        for (Map<String, Object> map : list) {
            accounts.add(new PublicAccount(map));
        }
        return accounts;
    }

    protected static List<PublicAccount> getAllPublicAccount() {
        return dao().loadAll();
    }

    protected static List<PublicAccount> getPublicAccountByGroupId(String groupName) {
        // Exact match on the GroupName column; when nothing matches, the result is an empty list
        // rather than null.
        return dao().queryBuilder().where(PublicAccountDao.Properties.GroupName.eq(groupName)).list();
    }

    protected static List<PublicAccount> getPublicAccountsByApptype(String appType) {
        return dao().queryBuilder().where(PublicAccountDao.Properties.AppType.eq(appType)).list();
    }

    protected static void updatePublicAccount(PublicAccount pa) {
        dao().insertOrReplace(pa);
    }

    protected static PublicAccount getPublicById(String id) {
        return dao().load(id);
    }

    /**
     * 保存或更新这些应用，表中其他应用保留
     */
    protected static void updata2DBWithOutDelete(List<Map<String, Object>> list) {
        // insertOrReplaceInTx writes the batch in one transaction; rows with an existing key are
        // overwritten.
        dao().insertOrReplaceInTx(toAccounts(list));
    }

    /**
     * 以这些应用替换整张表
     */
    protected static void updataDBwithSQLiteStatement(List<Map<String, Object>> list) {
        // Conversion happens before deleteAll, so an exception while building entities leaves the
        // old rows in place.
        List<PublicAccount> accounts = toAccounts(list);
        dao().deleteAll();
        dao().insertOrReplaceInTx(accounts);
    }

    /**
     * @return ids 中本地表里没有的那些
     */
    protected static List<String> isTableNoContainIds(List<String> ids) {
        // Modifies and returns the caller's own list, which must therefore be mutable. Example:
        // ids [a, b, c] with rows a and c stored leaves [b]. List.remove drops only the first
        // occurrence of a duplicated id.
        List<PublicAccount> stored = dao().queryBuilder().where(PublicAccountDao.Properties.Id.in(ids)).list();
        for (PublicAccount pa : stored) {
            ids.remove(pa.getId());
        }
        return ids;
    }
}
