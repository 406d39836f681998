/*
 * Sets up the application object: MultiDex is installed before startup, the running instance is
 * published through a static accessor, and a LifeCycle object is registered as the activity
 * lifecycle callback that isForeground consults. The getters read app details from the package
 * manager, falling back to the version code for the version string, reading the appid from
 * manifest metadata and asking UUIDFactory for a UUID. The static instance is set only in
 * onCreate, so getInstance returns null before that.
 */
package core.eamp.cc.bases.application;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.uuid.UUIDFactory;

public class BaseApplication extends MultiDexApplication {
    private static BaseApplication instance;
    public static String DISK_CSU_ROOT_PATH = "";

    public static String DISK_PATH_VERSION = "";// 下载更新程序所存储的路径
    public static String DISK_PATH_MESSAGE = "";// 消息存储

    public static String DEVICEID_SD_PATH = "";// 最新签约设备信息存储

    public static String MAIL_SD_PATH = "";// 站内信保存

    private String appVersion = "";// 系统版本
    private String app_id = "";// APPID
    private String uuid = "";// uuid
    private String currentSession = "";
    private LifeCycle lifeCycle;

    public static BaseApplication getInstance() {
        return instance;
    }

    public static void setInstance(BaseApplication i) {
        instance = i;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setInstance(this);
        lifeCycle = new LifeCycle();
        this.registerActivityLifecycleCallbacks(lifeCycle);
    }


    public boolean isForeground() {
        // Reports false until onCreate has created the lifecycle tracker.
        return lifeCycle == null ? false : lifeCycle.isForeground();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // startup code needs them.
        MultiDex.install(this);
    }



    /************************************************ getter **************************************************************/
    public String getAppVersion() {

        // A blank version falls back to the version code as a string, which is itself null if that
        // lookup fails.
        return StrUtils.isBlank(appVersion) ? getVersionCode() : appVersion;
    }

    public String getAppID() {
        if (!StrUtils.isBlank(this.app_id)) {
            return this.app_id;
        }
        try {
            String packageName = this.getPackageName();
            PackageManager packageManager = this.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA);
            // The value is cached in app_id, so the package manager is queried only while the id
            // is blank; a failed lookup, such as missing metadata, is caught and the previous
            // value is returned.
            this.app_id = appInfo.metaData.getString("core.cc.base.appid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.app_id;
    }

    public String getUUID() {
        // uuid is not assigned here, so while it is blank each call asks UUIDFactory again with
        // the external storage path.
        return StrUtils.isBlank(uuid) ? UUIDFactory
                .generateUUIDbyJava(this, StorageEngine
                        .getExternalPath()) : uuid;
    }

    private String getVersionCode() {
        String currentVersionCode = null;
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    this.getPackageName(), 0);
            currentVersionCode = String.valueOf(packInfo.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null on failure, whereas getIntVersionCode returns 0.
        return currentVersionCode;
    }

    public int getIntVersionCode() {
        int currentVersionCode = 0;
        try {
            PackageManager pm = this.getPackageManager();
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    public String getCurrentSession() {
        return currentSession;
    }

    public void setCurrentSession(String currentSession) {
        this.currentSession = currentSession;
    }

    public LifeCycle getLifeCycle() {
        return lifeCycle;
    }

}
