/*
 * Shows one chat file attachment and lets the user download it or open a local copy. onCreate
 * parses the "fileInfo" extra into a map and fills in name, size and icon. If a copy already
 * exists, either at the stored "file" path or at the storage folder plus fileName, the button
 * becomes "打开". Otherwise getFileInfo asks the server for a download path and reveals the button
 * once fileUrl is set. A click starts a DownloadManagerPro task whose listener callbacks update
 * views through mhandler or runOnUiThread; fileUrl and localPath are shared between the server
 * callback, the click handler and those callbacks.
 */
package creator.eamp.cc.im.ui.controller;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import core.eamp.cc.bases.ui.basic.BaseActivity;
import core.eamp.cc.bases.ui.listener.OnClickAvoidForceListener;
import core.eamp.cc.bases.utils.FileUtil;
import core.eamp.cc.bases.utils.StorageEngine;
import core.eamp.cc.bases.utils.StrUtils;
import core.eamp.cc.bases.utils.ToastManager;
import core.eamp.cc.db.entity.RecordUtils;
import core.eamp.cc.nets.download.core.DownloadManagerPro;
import core.eamp.cc.nets.download.report.listener.DownloadManagerListener;
import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.http.ServerEngine;

import creator.eamp.cc.im.R;
import creator.eamp.cc.im.ui.view.NumberProgressBar;
import creator.eamp.cc.im.utils.TextUtil;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Describe:文件下载
 */
public class FileDownloadActivity extends BaseActivity implements DownloadManagerListener {
    private String fileName;
    private String fileUrl;
    private String localPath;
    private DownloadManagerPro downloadManagerPro;
    /**
     * Message "what" 0 reveals the download button; "what" 1 carries the percent, truncated to int
     * for the bar, so 42.7 shows 42.
     */
    private Handler mhandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    downBtn.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The cast needs obj to be a Double, which holds because onDownloadProcess
                    // boxes its double percent into it.
                    double progress = (Double) msg.obj;
                    progressBar.setProgress((int) progress);
                    break;
            }
            return false;
        }
    });
    private Button downBtn;
    private NumberProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download);
        setImageToolbar(R.id.toolbar_file, R.drawable.appbar_head_bac, false);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back); //设置导航栏图标
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setTitle("文件");
        String fileInfo = getIntent().getStringExtra("fileInfo");
        String sessionId = getIntent().getStringExtra("sessionId");
        // The map keys read below are fileName, fileSize or app_length, file and fileId.
        Map<String, Object> contentMap = RecordUtils.getOtherInfoContentMap(fileInfo);
        fileName = StrUtils.o2s(contentMap.get("fileName"));
        //获取到DownloadManagerPro单例对象
        downloadManagerPro = DownloadManagerPro.getInstance(this);
        // The folder is created before init because init is given it as the place where tasks
        // store their files.
        String filePath = StorageEngine.getExternalPath();
        File fileD = new File(filePath);
        if (!fileD.exists()) {//判断文件夹是否存在
            fileD.mkdirs();
        }
        //下载任务文件的存储路径
        downloadManagerPro.init(filePath, 12, FileDownloadActivity.this);
        ImageView fileImageView = (ImageView) findViewById(R.id.file_type_image);
        TextView fileNameTextView = (TextView) findViewById(R.id.file_name_textview);
        TextView fileSizeTextView = (TextView) findViewById(R.id.file_size_textview);
        downBtn = (Button) findViewById(R.id.file_download_btn);
        progressBar = (NumberProgressBar) findViewById(R.id.file_progress_bar);
        fileNameTextView.setText(fileName);
        // This picks the key name, not the value: when fileSize is absent, the size is read from
        // app_length instead; the chosen value is parsed as a double and formatted.
        String fileSize = contentMap.get("fileSize") == null ? "app_length" : "fileSize";
        fileSize = StrUtils.getFormatSize(Double.valueOf(StrUtils.o2s(contentMap.get(fileSize))).doubleValue());
        fileSizeTextView.setText(fileSize);
        fileImageView.setImageResource(TextUtil.getAttachIconBySuffix(fileName));
        downBtn.setOnClickListener(new OnClickAvoidForceListener() {
            @Override
            public void onClickAvoidForce(View v) {
                // The button text doubles as state: "打开" means localPath points at an existing
                // file, and any other text means a download is still needed.
                if ("打开".equals(downBtn.getText())) {
                    String myMIME = FileUtil.getMIMEType(localPath);
                    Intent intent = FileUtil.getUriIntent(FileDownloadActivity.this, myMIME, new File(localPath));
                    startActivity(intent);
                } else {
                    // fileUrl is set only by a successful getFileInfo reply, so a click before
                    // that reply arrives shows the error toast.
                    if (!StrUtils.isBlank(fileUrl)) {
                        firstStartDownLoad();
                    } else {
                        ToastManager.getInstance(FileDownloadActivity.this).showToast("下载文件失败，路径错误！");
                    }
                }
            }
        });
        localPath = StrUtils.o2s(contentMap.get("file"));
        if (FileUtil.isExistsFile(localPath)) {
            downBtn.setVisibility(View.VISIBLE);
            downBtn.setText("打开");
        } else {
            localPath = StorageEngine.getExternalPath() + fileName;
            // With the canonical-path check, a fileName holding parent-directory segments, which
            // would resolve outside the storage folder, is not opened and falls through to the
            // server lookup.
            if (isInsideFolder(StorageEngine.getExternalPath(), localPath) && FileUtil.isExistsFile(localPath)) {
                downBtn.setVisibility(View.VISIBLE);
                downBtn.setText("打开");
            } else {
                // Without a fileId no lookup is made, fileUrl stays null, and a download click
                // only shows the error toast.
                if (!StrUtils.isBlank(contentMap.get("fileId"))) {
                    getFileInfo(sessionId, StrUtils.o2s(contentMap.get("fileId")));
                }
            }
        }
    }

    /**
     * Hides the button so the same download cannot be started twice, resets the bar and adds a
     * task named from the file's base name via getFileNameNoEx. A startDownload failure is only
     * printed, leaving the button hidden. The listener is registered again after the start.
     */
    private void firstStartDownLoad() {
        downBtn.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        int tag = downloadManagerPro.addTask(FileUtil.getFileNameNoEx(new File(fileName).getName()), fileUrl, true, false);
        try {
            downloadManagerPro.startDownload(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadManagerPro.setDownloadManagerListener(this);
    }

    /**
     * Both paths are canonicalized and a separator is appended to the base, so "/data/app" does
     * not match "/data/app2/x" while "/data/app/x" does. Failing canonicalization counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Asks the server for the file's download path. On success the "path" entry of the "data" map
     * becomes fileUrl, and the button is shown only if that path is not blank. On failure nothing
     * changes.
     */
    private void getFileInfo(String sessionId, String fileId) {
        ServerEngine.serverCallRest("GET", "/im/v1/sessions/" + sessionId + "/files/" + fileId + "/download",
                null, null, new ServerCallback() {
            @Override
            public boolean serverCallback(String url, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams) {
                if (success) {
                    Map<String, Object> dataMap = (Map<String, Object>) result.get("data");
                    fileUrl = StrUtils.o2s(dataMap.get("path"));
                    // The view change is posted with runOnUiThread so the button is touched from
                    // the UI thread, whatever thread runs the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!StrUtils.isBlank(fileUrl)) {
                                downBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                return false;
            }
        }, true);
    }

    /**
     * Start, pause, finish and rebuild-start events are only logged and change no state.
     */
    @Override
    public void OnDownloadStarted(long taskId) {
        Log.e("", "");
    }

    @Override
    public void OnDownloadPaused(long taskId) {
        Log.e("", "");
    }

    @Override
    public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
        // The percent goes through mhandler as "what" 1, whose case updates the progress bar.
        Message message = Message.obtain();
        message.what = 1;
        message.obj = percent;
        mhandler.sendMessage(message);
    }

    @Override
    public void OnDownloadFinished(long taskId) {
        Log.e("", "");
    }

    @Override
    public void OnDownloadRebuildStart(long taskId) {
        Log.e("", "");
    }

    @Override
    public void OnDownloadRebuildFinished(long taskId) {
        // The int cast matches the tag addTask returned. Storing the task's saveAddress makes
        // later open actions use the file the manager actually wrote, and "what" 0 shows the
        // button again.
        localPath = downloadManagerPro.singleDownloadStatus((int) taskId).saveAddress;
        mhandler.sendEmptyMessage(0);
    }

    @Override
    public void OnDownloadCompleted(long taskId) {
        // Hiding the bar and setting the text to "打开" turn the next button click into an open of
        // localPath. The dialog offers to open the file now, or to dismiss it and close the
        // activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                downBtn.setText("打开");
                AlertDialog.Builder builder = new AlertDialog.Builder(FileDownloadActivity.this, R.style.CommDialog);
                builder.setTitle("下载完成");
                builder.setPositiveButton("打开", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String myMIME = FileUtil.getMIMEType(localPath);
                        Intent intent = FileUtil.getUriIntent(FileDownloadActivity.this, myMIME, new File(localPath));
                        startActivity(intent);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    public void connectionLost(long taskId) {
        // A failed download (HTTP error, lost connection) brings the button back for a retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button text was left at its download label, so the next click calls
                // firstStartDownLoad again with the same fileUrl.
                progressBar.setVisibility(View.INVISIBLE);
                downBtn.setVisibility(View.VISIBLE);
                ToastManager.getInstance(FileDownloadActivity.this).showToast("下载文件失败！");
            }
        });
    }
}
