/*
 * On any schema upgrade drops every generated table (true skips missing ones) and recreates them,
 * discarding local chat data.
 */
package creator.eamp.cc.im.dbhelper;

import android.content.Context;

import creator.eamp.cc.im.gen.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 聊天库的 OpenHelper。升级时清空重建，会话和消息再从服务端取。
 */
public class IMDaoOpenHelper extends DaoMaster.OpenHelper {

    public IMDaoOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
