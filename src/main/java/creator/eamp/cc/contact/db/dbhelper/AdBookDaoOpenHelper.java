/*
 * Opens the address book database and treats any schema version change as a rebuild: all tables
 * are dropped and recreated empty.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.content.Context;

import creator.eamp.cc.contact.db.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 通讯录库的 OpenHelper。库里是服务端数据的本地副本，升级时清空重建，数据再从服务端取。
 */
public class AdBookDaoOpenHelper extends DaoMaster.OpenHelper {

    public AdBookDaoOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The true flag makes the drops use IF EXISTS, so a missing table does not abort the
        // upgrade; onCreate must follow, or the database is left without tables.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
