/*
 * Checks the server for a newer app version, shows its name and notes in this dialog-like screen,
 * and handles the user's choice to update, dismiss or exit. The server callback, the download
 * thread and the install step all report through mHandler, which alone changes the views. The
 * fields updateFlag, downloadUrl, versionCode and apkFilePath are shared state: the handler fills
 * the first three from the server reply, the download thread sets the path, and the clicks, back
 * key and install step read them. checkBeforeDownloadApk gates downloadApk on storage and install
 * permissions, and installAPk expects apkFilePath from a finished download.
 */
package com.cc.chenzhou.zy.ui.activity.setting;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cc.chenzhou.zy.R;
import com.cc.chenzhou.zy.application.EAMPApplication;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.engine.DE;
import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VersionCheckActivity extends BaseActivity {

    private TextView tvNewVersion;
    private TextView newVersionContent;
    private TextView confirmButton;
    private TextView cancel;

    /**
     * Message "what" codes for mHandler: the first three come from the version check callback, the
     * rest from the download thread or installAPk.
     */
    private static final int CHECK_VERSION_HAS = 1000;
    private static final int CHECK_VERSION_NO = 1001;
    private static final int CHECK_VERSION_ERR = 1003;
    /**
     * The handler renders this code exactly like UPDATE_PROGRESS_OK.
     */
    private final int FILE_DOWN_PERCENT = 1004;
    private final int UPDATE_PROGRESS_OK = 1005;
    private final int DOWN_LOAD_OK = 1006;
    private final int DOWN_LOAD_ERR = 1007;

    /**
     * "Y" marks a mandatory update. It stays empty until CHECK_VERSION_HAS arrives, so before that
     * the back key and cancel treat the update as optional.
     */
    private String updateFlag = "";
    private String downloadUrl = "";
    /**
     * Holds the server's version code as text; cancelling an optional update stores it in the DE
     * global LOOK_NEWVERSION.
     */
    private String versionCode = "";
    /**
     * Written by the download thread just before the file is created, then read by installAPk.
     */
    private String apkFilePath = "";
    private final int BUFFER_SIZE = 10 * 1024;
    /**
     * Shared field, assigned and cleared only inside the download thread's run method.
     */
    private HttpURLConnection urlConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_check);
        // Touching outside the window does not close it, so the user must use a button or the back
        // key.
        setFinishOnTouchOutside(false);
        // initView must run first because replies to initDate make mHandler write into these
        // views.
        initView();
        initDate();
    }

    private void initView() {

        tvNewVersion = (TextView) findViewById(R.id.textview_new_version);

        newVersionContent = (TextView) findViewById(R.id.new_version_des_one);
        confirmButton = (TextView) findViewById(R.id.new_version_confirm);
        cancel = (TextView) findViewById(R.id.new_version_cancel);
        confirmButton.setOnClickListener(onClickAvoidForceListener);
        cancel.setOnClickListener(onClickAvoidForceListener);
        // Stays disabled until CHECK_VERSION_HAS turns it on, so nothing can be pressed before the
        // server's data arrives.
        confirmButton.setClickable(false);
    }


    /**
     * Shows a hint dialog and asks for WRITE_EXTERNAL_STORAGE through AndPermission. Once it is
     * granted, the code checks install-unknown-apps (API 26+) and then all-files access (API 30+).
     * If either is missing it opens that settings page and returns without downloading, so the
     * user has to trigger this again afterwards.
     */
    protected void checkBeforeDownloadApk() {
        final AlertDialog dlg = new AlertDialog.Builder(this)
                .setTitle("权限提示!")
                .setMessage("App更新需要获取存储权限，请同意权限申请!")
                .create();
        dlg.getWindow().setGravity(Gravity.TOP);
        dlg.show();
        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, @NonNull List<String> grantedPermissions) {
                        dlg.dismiss();
                        // The checks run in order. On an API 30 device that lacks both rights, the
                        // first call opens only the unknown-sources page, and a later call reaches
                        // the all-files page.
                        if (Build.VERSION.SDK_INT >= 26 && !VersionCheckActivity.this.getPackageManager().canRequestPackageInstalls()) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                            VersionCheckActivity.this.startActivity(intent);
                            ToastManager.getInstance(VersionCheckActivity.this).showToast("需要允许外部来源应用安装权限!");
                        } else if(Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()){
                            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                            VersionCheckActivity.this.startActivity(intent);
                            ToastManager.getInstance(VersionCheckActivity.this).showToast("需要允许所有文件访问权限!");
                        } else{
                            downloadApk(downloadUrl);
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                        // A denial only closes the hint and shows a toast; no download starts.
                        dlg.dismiss();
                        ToastManager.getInstance(VersionCheckActivity.this).showToast("未获存储权限,请到设置里面授予");
                    }
                })
                .start();
    }

    /**
     * Sends the installed integer version code and the terminal type to the version endpoint with
     * GET. The callback turns the reply into exactly one handler message: has-new, no-new or
     * error.
     */
    private void initDate() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("versionCode", EAMPApplication.getInstance().getIntVersionCode());
        paramsMap.put("terminaltype", "app_android");
        String url =  "/app/v1/logins/version";
        ServerEngine.serverCallRest("GET", url , paramsMap, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String flowPath, Map<String, Object> data, boolean isSuccess, int errCode, String msg, Map<String, Object> responseHeader) {
                if (isSuccess) {
                    if (data != null) {
                        // The version record sits under the nested "data" key; if it is missing,
                        // the reply counts as no new version.
                        Map dataValue = (Map) data.get("data");
                        if (dataValue != null) {
                            // The code expects the number as a Double and truncates it, for
                            // example 12.0 becomes 12.
                            int upVersionCode = ((Double) dataValue.get("versionCode")).intValue();
                            // Only a strictly greater code counts as new: with server 12 and
                            // installed 12, CHECK_VERSION_NO is sent.
                            if (upVersionCode > EAMPApplication.getInstance().getIntVersionCode()) {//有新版本
                                Message message = Message.obtain();
                                message.what = CHECK_VERSION_HAS;
                                message.obj = dataValue;
                                mHandler.sendMessage(message);
                            } else {
                                mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                            }
                        } else {
                            mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                        }
                    } else {
                        mHandler.sendEmptyMessage(CHECK_VERSION_NO);
                    }
                } else {
                    mHandler.sendEmptyMessage(CHECK_VERSION_ERR);
                }
                return false;
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a mandatory update the back key returns to MainActivity with CLEAR_TOP and the
        // "clearApp" type, the same as the cancel button. Otherwise it just closes this screen.
        // Other keys fall through to return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("Y".equals(updateFlag)) {
                Intent intent = new Intent();
                intent.setClassName(this, "com.cc.chenzhou.zy.ui.activity.main.MainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setType("clearApp");
                startActivity(intent);
                finish();
            } else {
                finish();
            }
        }
        return false;
    }

    /**
     * Greys out and disables the confirm button. A background thread then streams the URL into a
     * new file under the "Dabie" folder of StorageEngine's external path, reporting progress
     * through mHandler.
     */
    private void downloadApk(final String urlApk) {
        confirmButton.setClickable(false);
        confirmButton.setTextColor(this.getResources().getColor(R.color.system_assist_text));
        new Thread(new Runnable() {
            @Override
            public void run() {

                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url = new URL(urlApk);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setDoOutput(false);
                    //连接超时
                    urlConnection.setConnectTimeout(20 * 1000);
                    //读取数据超时
                    urlConnection.setReadTimeout(20 * 1000);
                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    // Asking for no content encoding makes Content-Length count the same bytes the
                    // loop reads, which the percentage relies on.
                    urlConnection.setRequestProperty("Accept-Encoding", "identity");
                    //连接服务器
                    urlConnection.connect();
                    // getContentLength gives -1 when the size is unknown; the percent then stays 0
                    // and no progress message is sent.
                    long bytetotal = urlConnection.getContentLength();
                    long bytesum = 0;
                    is = urlConnection.getInputStream();
                    File file = new File(StorageEngine.getExternalPath() + File.separator + "Dabie");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Each download gets a name made of DateUtil's current date-time followed by
                    // czzy.apk.
                    String filename = DateUtil.getCurrentDateTime1() + "czzy.apk";
                    apkFilePath = file + "/" + filename;
                    File outputFile = new File(apkFilePath);
                    fos = new FileOutputStream(outputFile);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int oldprecent = 0;
                    int readsize;
                    while ((readsize = is.read(buffer)) != -1) {
                        bytesum += readsize;
                        fos.write(buffer, 0, readsize);
                        //计算当前下载百分比，并经由回调传出
                        Long precent = bytetotal > 0 ? 100 * bytesum / bytetotal : 0L;
                        // A message is sent only when the whole percent changes, so there are at
                        // most 100 progress messages (1 through 100).
                        if (precent.intValue() != oldprecent) {
                            Message message = Message.obtain();
                            message.what = UPDATE_PROGRESS_OK;
                            message.arg1 = precent.intValue();
                            mHandler.sendMessage(message);
                            oldprecent = precent.intValue();
                        }
                    }
                    mHandler.sendEmptyMessage(DOWN_LOAD_OK);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.sendEmptyMessage(DOWN_LOAD_ERR);
                } finally {
                    // Each stream is closed in its own try so that a failing close does not skip
                    // the others; close errors are ignored.
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {

                        }
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {

                        }
                    }
                    // Disconnects and clears the shared field so that the next download starts
                    // from null.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                }
            }
        }).start();
    }

    private void installAPk() {
        try {
            File file = new File(apkFilePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= 24) {// Android 7.0以上
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", file);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION); // 授予临时读取权限
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK starts the installer in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

        } catch (Exception e) {
            mHandler.sendEmptyMessage(DOWN_LOAD_ERR);
            e.printStackTrace();
        }
    }

    /**
     * Built during construction with no explicit Looper, so it runs on the thread that created the
     * activity. Every view update from the callbacks and the download thread goes through here.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CHECK_VERSION_HAS:
                    confirmButton.setClickable(true);
                    Map data = (Map) msg.obj;
                    Object isMustInstall = data.get("isMustInstall");
                    // Stores the mandatory flag that the back key and cancel button read.
                    updateFlag = StrUtils.o2s(isMustInstall);
                    int version = ((Double) data.get("versionCode")).intValue();
                    versionCode = StrUtils.o2s(version);
                    String versionName = StrUtils.o2s(data.get("versionName"));
                    tvNewVersion.setText("V" + versionName);
                    // The link is trimmed so stray whitespace from the server does not end up in
                    // the URL.
                    downloadUrl = StrUtils.o2s(data.get("downloadLink")).trim();
                    String versionContent = StrUtils.o2s(data.get("versionContent"));
                    // A mandatory update relabels cancel as exit, clears the DE global
                    // update_version_time and appends a notice to the release notes.
                    if ("Y".equals(updateFlag)) {
                        cancel.setText("退出");
                        DE.setGlobalVar("update_version_time", "");
                        versionContent = versionContent + "\n\n注：您当前版本太低，需要更新才能继续使用！";
                    }
                    newVersionContent.setText(versionContent);
                    break;
                // With no newer version, the screen shows a toast and closes itself.
                case CHECK_VERSION_NO:
                    ToastManager.getInstance(VersionCheckActivity.this).showToast("当前已经是最新版本！");
                    finish();
                    break;
                case CHECK_VERSION_ERR:
                    ToastManager.getInstance(VersionCheckActivity.this).showToast("检测新版本失败！");
                    finish();
                    break;
                // Both progress codes show the same label, for example "下载中[45%]" for arg1 = 45.
                case FILE_DOWN_PERCENT:
                    confirmButton.setText("下载中[" + msg.arg1 + "%]");
                    break;
                case UPDATE_PROGRESS_OK:
                    confirmButton.setText("下载中[" + msg.arg1 + "%]");
                    break;
                // Restores the accent colour that downloadApk greyed out and relabels the button
                // to install.
                case DOWN_LOAD_OK:
                    confirmButton.setClickable(true);
                    confirmButton.setTextColor(VersionCheckActivity.this.getResources().getColor(R.color.colorAccent));
                    confirmButton.setText("安装");
                    break;
                // Re-enables the button with a retry label; the grey text colour set by
                // downloadApk is left as it is.
                case DOWN_LOAD_ERR:
                    confirmButton.setClickable(true);
                    ToastManager.getInstance(VersionCheckActivity.this).showToast("更新失败！");
                    confirmButton.setText("重新下载");
                    break;
            }
            return false;
        }
    });


    /**
     * Handles the two buttons. Cancel either returns to MainActivity for a mandatory update or
     * records the dismissed version and time in DE globals. Confirm opens a download web page
     * through ACTION_VIEW.
     */
    private OnClickAvoidForceListener onClickAvoidForceListener = new OnClickAvoidForceListener() {
        @Override
        public void onClickAvoidForce(View v) {
            switch (v.getId()) {
                case R.id.new_version_cancel:
                    if ("Y".equals(updateFlag)) {
                        ToastManager.getInstance(VersionCheckActivity.this).showToast("当前版本需要更新之后才能继续使用！请你马上进行更新！");
                        Intent intent = new Intent();
                        intent.setClassName(VersionCheckActivity.this, "com.cc.chenzhou.zy.ui.activity.main.MainActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setType("clearApp");
                        startActivity(intent);
                        finish();
                    } else {
                        // finish() does not end this method, so the dismissal time is still saved
                        // after it, alongside the version code.
                        DE.setGlobalVar("LOOK_NEWVERSION", versionCode);
                        finish();
                        DE.setGlobalVar("update_version_time", DateUtil.getCurrentDateTime());
                    }
                    break;
                // Hands a fixed download page to whatever app handles VIEW for that URL; this
                // branch itself does not start downloadApk.
                case R.id.new_version_confirm:
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("http://portal.campus.example/download/download.html"));
                    VersionCheckActivity.this.startActivity(intent);
                    break;
            }
        }
    };
}
