/*
 * Builds the app's storage directory paths and reads and writes whole files. Per-user paths sit
 * under the package data directory, in a folder named by the user id, or tourist when no id is
 * set. The external root sits under external storage or, failing that, the internal cache
 * directory, in a folder named by the app id. initPath creates the user tree parent first, then
 * the external root, and initDiskCacheDir stores subfolders of that root in static fields of
 * BaseApplication, so those fields are only set once one of these has run.
 */
package core.eamp.cc.bases.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import core.eamp.cc.bases.application.BaseApplication;
import core.eamp.cc.bases.engine.DE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Scanner;

public class StorageEngine {
    public static void initPath() {
        // The main path is made first because createPath uses mkdir, which creates only the last
        // segment, so the DATA, CACHE, MEDIA and FILE folders need their parent to exist already.
        createPath(getMainPath());
        createPath(getDataPath());
        createPath(getCachePath());
        createPath(getMediaPath());
        createPath(getFilePath());
        createPath(getExternalPath());

        //初始化本地存储路径
        initDiskCacheDir();
    }

    public static boolean createPath(String path) {
        File dir = new File(path);
        // Returns false when the folder already exists or a parent is missing, so a false result
        // here is not by itself an error.
        return dir.mkdir();
    }

    public static String readFile(String filename) {
        String ret = null;
        try {
            // A missing file skips reading and leaves the result null.
            if (new File(filename).exists()) {
                try (Scanner sc = new Scanner(new File(filename), "UTF-8")) {
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole file as one token; an empty file makes next() throw, and after the
                    // caught retry the method returns null.
                    ret = sc.useDelimiter("\\A").next();
                }
            }
        } catch (Exception e) {
            try {
                if (new File(filename).exists()) {
                    try (Scanner sc = new Scanner(new File(filename), "UTF-8")) {
                        ret = sc.useDelimiter("\\A").next();
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return ret;
    }

    public static boolean writeFile(String filename, String content) {
        boolean bRet = true;
        try {
            // FileOutputStream truncates an existing file, so the content replaces it rather than
            // being appended.
            try (PrintStream ps = new PrintStream(new FileOutputStream(filename))) {
                ps.print(content);
            }
        } catch (Exception e) {
            try (PrintStream ps = new PrintStream(new FileOutputStream(filename))) {
                ps.print(content);
            } catch (Exception e2) {
            }
            // a failed first attempt is reported as failure even if the retry succeeds
            bRet = false;
        }
        return bRet;
    }

    /**
     * Byte variant: it overwrites the file in the same way and follows the same retry and result
     * rule as the string version.
     */
    public static boolean writeFile(String filename, byte[] content) {
        boolean bRet = true;
        try {
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                fos.write(content);
            }
        } catch (Exception e) {
            try (FileOutputStream fos = new FileOutputStream(filename)) {
                fos.write(content);
            } catch (Exception e2) {
            }
            // a failed first attempt is reported as failure even if the retry succeeds
            bRet = false;
        }
        return bRet;
    }

    public static boolean removeFile(String filename) {
        File file = new File(filename);
        return file.delete();
    }

    /**
     * 获取外部缓存文件夹
     */
    public static String getExternalPath() {
        String cacheDir = null;
        final String cachePath = BaseApplication.getInstance().getAppID() + "/";
        // Example: with app id abc and storage mounted this gives <external root>/abc/; otherwise
        // <cache dir>/abc/, and null if the cache dir is missing too.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = Environment.getExternalStorageDirectory();
            if (externalCacheDir != null) {
                cacheDir = externalCacheDir.getPath() + File.separator + cachePath;
            }
        }

        if (cacheDir == null) {
            File internalCacheDir = BaseApplication.getInstance().getCacheDir();
            if (internalCacheDir != null && internalCacheDir.exists()) {
                cacheDir = internalCacheDir.getPath() + File.separator + cachePath;
            }
        }

        return cacheDir;
    }

    /**
     * 获取外部图片文件夹
     */
    public static String getImagePath() {
        String cacheDir = null;
        final String cachePath = BaseApplication.getInstance().getAppID() + "/";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File externalCacheDir = Environment.getExternalStorageDirectory();
            if (externalCacheDir != null) {
                //外部存储卡/sdcard/DCIM/Camera/AppId/
                String CAMERA_IMAGE_BUCKET_NAME = "DCIM/Camera/";
                // Same fallback order as getExternalPath, with DCIM/Camera/ placed before the app
                // id in both branches.
                cacheDir = externalCacheDir.getPath() + File.separator + CAMERA_IMAGE_BUCKET_NAME + cachePath;
            }
        }

        if (cacheDir == null) {
            File internalCacheDir = BaseApplication.getInstance().getCacheDir();
            if (internalCacheDir != null && internalCacheDir.exists()) {
                cacheDir = internalCacheDir.getPath() + File.separator + "DCIM/Camera/" + cachePath;
            }
        }

        return cacheDir;
    }

    public static void initDiskCacheDir() {
        // The root already ends with a slash, so each derived path just appends a folder name and
        // its own trailing slash.
        BaseApplication.DISK_CSU_ROOT_PATH = getExternalPath();

        BaseApplication.DISK_PATH_VERSION = BaseApplication.DISK_CSU_ROOT_PATH
                + "VERSION/";

        BaseApplication.DISK_PATH_MESSAGE = BaseApplication.DISK_CSU_ROOT_PATH
                + "MESSAGE/";

        BaseApplication.DEVICEID_SD_PATH = BaseApplication.DISK_CSU_ROOT_PATH + "DEVICE/";

        BaseApplication.MAIL_SD_PATH = BaseApplication.DISK_CSU_ROOT_PATH + "MAIL/";
    }

    public static String getAppPath() {
        PackageManager manager = BaseApplication.getInstance().getPackageManager();
        String packageName = BaseApplication.getInstance().getPackageName();
        String appPath = null;
        try {
            // Flags 0 asks for no extra package details; only the data directory is read, and any
            // lookup failure leaves the result null.
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appPath = info.applicationInfo.dataDir;
        } catch (Exception e) {
        }
        return appPath;
    }

    /**
     * "<dataDir>/tourist/"
     * "<dataDir>/<userId>/"
     */
    public static String getMainPath() {
        String appPath = StorageEngine.getAppPath();
        // Example: data dir /data/data/pkg and user id 42 give /data/data/pkg/42/, while a blank
        // id gives /data/data/pkg/tourist/. The id is read on every call, so these paths follow
        // the current user.
        if (!StrUtils.isBlank(DE.getUserId())) {
            appPath = appPath + "/" + DE.getUserId() + "/";
        } else {
            appPath = appPath + "/" + "tourist" + "/";
        }
        return appPath;
    }

    /**
     * "<dataDir>/<userId>/DATA/"
     */
    public static String getDataPath() {
        // The main path ends with a slash, so each subfolder name is appended directly.
        return getMainPath() + "DATA/";
    }

    /**
     * "<dataDir>/<userId>/CACHE/"
     */
    public static String getCachePath() {
        return getMainPath() + "CACHE/";
    }

    /**
     * "<dataDir>/<userId>/MEDIA/"
     */
    public static String getMediaPath() {
        return getMainPath() + "MEDIA/";
    }

    /**
     * "<dataDir>/<userId>/FILE/"
     */
    public static String getFilePath() {
        return getMainPath() + "FILE/";
    }
}
