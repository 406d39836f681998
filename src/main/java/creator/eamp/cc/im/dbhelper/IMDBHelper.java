/*
 * Opens the IM greenDAO database for the signed-in user and hands out its DaoSession through a
 * lazily built singleton. The singleton is rebuilt when DE.getUserId() no longer matches the user
 * recorded when it was built. The database file lives under StorageEngine.getAppPath() and is
 * named "im-db", or "im-db-encrypted" when ENCRYPTED is true, in which case it is opened with the
 * key from VerificateUtil.getRemak2().
 */
package creator.eamp.cc.im.dbhelper;

import android.content.Context;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.VerificateUtil;
import core.eamp.cc.db.dbhelper.CustomPathDatabaseContext;

import creator.eamp.cc.im.gen.DaoMaster;
import creator.eamp.cc.im.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

public class IMDBHelper {
    public static String dbNanme = "im-db";
    /**
     * Static, so it holds the user of the most recently built instance, which is the value
     * getInstance checks against.
     */
    private static String userId;

    /**
     * Read only while an instance is being built, so changing it affects the next rebuild and not
     * the open session.
     */
    public static boolean ENCRYPTED = false;//是否启用数据加密

    private DaoSession daoSession;

    public IMDBHelper() {
        String dbName = dbNanme;
        Context context = BaseApplication.getInstance().getApplicationContext();
        IMDaoOpenHelper helper = new IMDaoOpenHelper(new CustomPathDatabaseContext(context, getDirPath()),
                ENCRYPTED ? dbName + "-encrypted" : dbName);
        Database db = ENCRYPTED ? helper.getEncryptedWritableDb(VerificateUtil.getRemak2()) : helper
                .getWritableDb();
        if (daoSession == null) {
            daoSession = new DaoMaster(db).newSession();
        }
        // getInstance compares this value with DE.getUserId() to detect a user switch. It is set
        // last, so a caller during the switch waits for the new instance instead of taking the old.
        userId = DE.getUserId();
    }


    private static String getDirPath() {
        //数据库存储路径
        return StorageEngine.getAppPath();
    }

    /**
     * volatile so the unlocked reads in getInstance see a fully built instance.
     */
    private static volatile IMDBHelper singleton = null;

    /**
     * IMDBHelper(单例模式)
     */
    public static IMDBHelper getInstance() {
        if (null == singleton) {
            synchronized (IMDBHelper.class) {
                if (null == singleton) {
                    singleton = new IMDBHelper();
                }
            }
        } else if (DE.getUserId() != null && !DE.getUserId().equals(userId)) {//如果userid变动，重建一个
            synchronized (IMDBHelper.class) {
                if (DE.getUserId() != null && !DE.getUserId().equals(userId)) {
                    singleton = new IMDBHelper();
                }
            }
        }
        return singleton;
    }

    /**
     * DaoSession提供各个执行类去做增删改查
     */
    public DaoSession getDaoSession() {
        return daoSession;
    }

}
