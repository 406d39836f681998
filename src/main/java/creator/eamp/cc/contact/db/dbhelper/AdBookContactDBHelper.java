/*
 * Owns the greenDAO session for the contact database and keeps it bound to the logged-in user. The
 * constructor opens the database under StorageEngine's app path, plain or encrypted according to
 * the static settings, and records DE's current user id. getInstance builds the first instance
 * lazily and replaces it whenever DE reports a different non-null user id, so DAO work done
 * through getInstance goes to the current user's session.
 */
package creator.eamp.cc.contact.db.dbhelper;

import android.content.Context;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.VerificateUtil;
import core.eamp.cc.db.dbhelper.CustomPathDatabaseContext;

import creator.eamp.cc.contact.db.gen.DaoMaster;
import creator.eamp.cc.contact.db.gen.DaoSession;

import org.greenrobot.greendao.database.Database;

public class AdBookContactDBHelper {

    public static boolean ENCRYPTED = false;
    public static String DB_NAME = "contact-db";
    private DaoSession daoSession;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AdBookContactDBHelper singleton;
    private static String userId;

    private static String getDirPath() {
        return StorageEngine.getAppPath();
    }

    public AdBookContactDBHelper() {
        Context ctx = BaseApplication.getInstance().getApplicationContext();
        Database db;
        AdBookDaoOpenHelper helper = new AdBookDaoOpenHelper(new CustomPathDatabaseContext
                (ctx, getDirPath()), ENCRYPTED ? DB_NAME + "-encrypted" : DB_NAME);
        db = ENCRYPTED ? helper.getEncryptedWritableDb(VerificateUtil.getRemak2())
                : helper.getWritableDb();
        if (daoSession == null) {
            DaoMaster daoMaster = new DaoMaster(db);
            daoSession = daoMaster.newSession();
        }
        // Set last, so a caller during a user switch waits for the new instance.
        userId = DE.getUserId();
    }

    public static AdBookContactDBHelper getInstance() {

        if (singleton == null) {
            synchronized (AdBookContactDBHelper.class) {
                if (singleton == null) {
                    singleton = new AdBookContactDBHelper();
                }

            }
        } else if (DE.getUserId() != null && !DE.getUserId().equals(userId)) {
            synchronized (AdBookContactDBHelper.class) {
                if (DE.getUserId() != null && !DE.getUserId().equals(userId)) {
                    singleton = new AdBookContactDBHelper();
                }
            }
        }
        return singleton;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

}
