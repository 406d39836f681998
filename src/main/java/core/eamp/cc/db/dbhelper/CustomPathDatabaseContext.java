/*
 * Wraps a Context so that database files live in dirPath. getDatabasePath creates the folder when
 * it is absent and returns dirPath/name. Both openOrCreateDatabase overrides open that file
 * directly and ignore the mode argument.
 */
package core.eamp.cc.db.dbhelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 让数据库文件建在指定目录下：把它作为 greenDAO OpenHelper 的 Context 传入，数据库文件为 dir/name。
 */
public class CustomPathDatabaseContext extends ContextWrapper {

    private final String dirPath;

    public CustomPathDatabaseContext(Context base, String dirPath) {
        super(base);
        this.dirPath = dirPath;
    }

    @Override
    public File getDatabasePath(String name) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // Opening through getDatabasePath guarantees the folder exists before SQLite creates the
        // file.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
