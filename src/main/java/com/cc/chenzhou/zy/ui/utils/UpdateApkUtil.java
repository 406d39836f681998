/*
 * Downloads an APK update and hands it to the system installer. update goes straight to
 * checkBeforeDownloadApk, which shows a hint dialog at the top of the screen and asks for
 * external-storage write permission. Only when that permission is granted does downloadApk start a
 * background thread. The thread streams the file into a "Dabie" folder under external storage and
 * reports whole-percent progress to an UpdateProgressListener. When the stream ends, the same
 * thread calls installAPk to open the installer with a content or file Uri, and any failure on the
 * way is caught and shown as a toast.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import core.eamp.cc.bases.utils.DateUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * 更新App工具类
 */
public class UpdateApkUtil {

    /**
     * Read buffer of 10 KB; each read adds at most this many bytes to the running total, so
     * progress moves in steps of about 10 KB.
     */
    private static final int BUFFER_SIZE = 1024 * 10;

    /**
     * 更新App
     *
     * @param context
     * @param downloadUrl 下载url
     */
    public static void update(Context context, String downloadUrl, final UpdateProgressListener updateProgressListener) {
        // The listener may be null; downloadApk checks it before each progress call.
        checkBeforeDownloadApk(context, downloadUrl, updateProgressListener);
    }

    private static void checkBeforeDownloadApk(Context context, String downloadUrl, final UpdateProgressListener progressListener) {
        // The dialog only explains why the permission is needed; it is dismissed in both
        // callbacks, so it stays up while the permission request is pending.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("权限提示!").setMessage("App更新需要获取存储权限，请同意权限申请!").create();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP);//可以设置显示的位置
        dialog.show();

        AndPermission.with(context).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                dialog.dismiss();
                // The download starts only after the grant; on denial the flow ends with a toast
                // and nothing is downloaded.
                downloadApk(context, downloadUrl, progressListener);
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                ToastManager.getInstance(context).showToast("未获存储权限,请到设置里面授予");
                dialog.dismiss();
            }
        }).start();
    }

    /**
     * Receives percentages from 0 to 100 and is called on the download thread rather than the main
     * thread, so an implementation that touches views must post that work to the UI thread.
     */
    public interface UpdateProgressListener {
        void progress(int progress);
    }

    private static void downloadApk(final Context context, final String urlApk, final UpdateProgressListener progressListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpUrlConnection = null;
                InputStream in = null;
                FileOutputStream outStream = null;
                try {
                    URL url = new URL(urlApk);
                    httpUrlConnection = (HttpURLConnection) url.openConnection();
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.setDoOutput(false);//False表示不写入数据
                    httpUrlConnection.setConnectTimeout(10000);
                    httpUrlConnection.setReadTimeout(10000);
                    httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
                    httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                    httpUrlConnection.setRequestProperty("Accept-Encoding", "identity");
                    httpUrlConnection.connect();
                    // getContentLength returns -1 when the server sends no length, and that case
                    // turns off percentage reporting in the loop below.
                    long fileSize = httpUrlConnection.getContentLength();
                    long loadFile = 0;// 累计已经下载的大小
                    in = httpUrlConnection.getInputStream();
                    final File updateApp = new File(StorageEngine.getExternalPath() + File.separator + "Dabie");
                    if (!updateApp.exists()) {
                        updateApp.mkdirs();
                    }
                    String dataTime = DateUtil.getCurrentDateTime1();
                    // The file name is the current date-time string followed by the last URL path
                    // segment, so a URL ending in /app.apk gives the timestamp text directly
                    // followed by app.apk.
                    final String name = dataTime + urlApk.substring(urlApk.lastIndexOf("/") + 1, urlApk.length());
                    String downloadFile = updateApp + "/" + name;
                    File file = new File(downloadFile);
                    outStream = new FileOutputStream(file);

                    //更新进度
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int progress = 0;
                    int temp = 0;
                    while ((temp = in.read(buffer)) != -1) {
                        loadFile += temp;
                        outStream.write(buffer, 0, temp);
                        // Integer percent: with fileSize 2,000,000 and 204,800 bytes read,
                        // 20,480,000 / 2,000,000 = 10. Multiplying before dividing keeps small
                        // fractions from truncating to 0, and long arithmetic avoids overflow on
                        // large files. With an unknown size the previous value, starting at 0, is
                        // kept.
                        int progressTemp = fileSize > 0 ? (int) ((loadFile * 100) / fileSize) : progress;
                        // The listener fires only when the whole percentage changes, so many reads
                        // within the same percent produce a single call.
                        if (progressTemp != progress) {
                            Message message = Message.obtain();
                            if (progressListener != null) {
                                progressListener.progress(progressTemp);
                            }
                        }
                        progress = progressTemp;
                    }
                    //下载完成之后，安装Apk
                    installAPk(context, downloadFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.getInstance(context).showToast("更新失败！");
                } finally {
                    // Streams are closed and the connection is released whether the download
                    // succeeded or failed, and errors while closing are ignored.
                    if (outStream != null) {
                        try {
                            outStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                        }
                    }
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Builds an ACTION_VIEW intent with the APK MIME type for the given path and starts it; errors
     * become a toast.
     */
    private static void installAPk(Context context, String downloadFile) {
        File file = null;
        try {
            file = new File(downloadFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri contentUri;
            if (Build.VERSION.SDK_INT >= 24) {
                contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
                // setFlags replaces all flags, so it must run before the addFlags call below or
                // the new-task flag would be lost; the read grant lets the installer open the
                // content Uri.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            } else {
                contentUri = Uri.fromFile(file);
            }
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            // Required when context is not an Activity, because starting an activity from a
            // non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastManager.getInstance(context).showToast("更新失败！");
            e.printStackTrace();
        }
    }
}
