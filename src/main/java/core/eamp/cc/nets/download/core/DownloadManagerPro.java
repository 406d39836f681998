/*
 * Runs file downloads, each on its own thread. addTask records a ReportStructure with a new id and
 * a save path under folder, and startDownload runs download for it. download streams the body into
 * a .tmp file, reports progress whenever the whole percent changes, then replaces the target file
 * with the tmp. An IOException deletes the tmp and reports connectionLost. The listener field is
 * read again at several points, so a listener swapped mid-download receives the later callbacks.
 */
package core.eamp.cc.nets.download.core;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import core.eamp.cc.nets.download.report.listener.DownloadManagerListener;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载：每个任务在自己的线程里用 OkHttp 下载到 init 给的文件夹。The bytes go to
 * "<saveAddress>.tmp" first and are renamed to the save address when complete ("rebuild").
 */
public class DownloadManagerPro {
    private static DownloadManagerPro instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Maps task ids to their tasks. Access goes through the synchronized addTask and
     * singleDownloadStatus, under this object's lock.
     */
    private final SparseArray<ReportStructure> tasks = new SparseArray<>();
    /**
     * Ids start at 1 and grow by one with each addTask call.
     */
    private int nextId = 1;
    private String folder;
    private DownloadManagerListener listener;

    private DownloadManagerPro() {
    }

    public static synchronized DownloadManagerPro getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManagerPro();
        }
        return instance;
    }

    /**
     * @param folder     下载文件的存储文件夹
     * @param maxChunks  unused: each task downloads in one piece
     * @param listener   进度回调
     */
    public void init(String folder, int maxChunks, DownloadManagerListener listener) {
        this.folder = folder;
        this.listener = listener;
    }

    public void setDownloadManagerListener(DownloadManagerListener listener) {
        this.listener = listener;
    }

    /**
     * @param saveName  文件名（不含扩展名，扩展名取自 url）
     * @param url       下载地址
     * @param chunk     unused
     * @param overwrite false: an existing file of that name is kept and the task saves to
     *                  "name-1.ext", "name-2.ext", … instead
     * @return 任务 id
     */
    public synchronized int addTask(String saveName, String url, boolean chunk, boolean overwrite) {
        // For example, a url path ending "/files/report.pdf" gives the extension ".pdf", and
        // saveName "a" then gives "a.pdf". A last segment with no dot gives no extension.
        String lastSegment = Uri.parse(url).getLastPathSegment();
        int dot = lastSegment == null ? -1 : lastSegment.lastIndexOf('.');
        String extension = dot >= 0 ? lastSegment.substring(dot) : "";
        File file = new File(folder, saveName + extension);
        // With overwrite false and "a.pdf" present, the loop tries "a-1.pdf", then "a-2.pdf", and
        // so on until it finds a free name. The check runs at add time, not at download time.
        for (int i = 1; !overwrite && file.exists(); i++) {
            file = new File(folder, saveName + "-" + i + extension);
        }
        ReportStructure task = new ReportStructure();
        task.id = nextId++;
        task.name = saveName;
        task.url = url;
        task.saveAddress = file.getAbsolutePath();
        tasks.put(task.id, task);
        return task.id;
    }

    public synchronized ReportStructure singleDownloadStatus(int taskId) {
        return tasks.get(taskId);
    }

    /**
     * 开始下载（在新线程里）
     *
     * @throws IllegalArgumentException when there is no task of that id
     */
    public void startDownload(final int taskId) {
        // An unknown id throws on the caller's thread, before any thread starts.
        final ReportStructure task = singleDownloadStatus(taskId);
        if (task == null) {
            throw new IllegalArgumentException("no download task " + taskId);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }).start();
    }

    private void download(ReportStructure task) {
        // Takes a snapshot of the listener, so a concurrent setDownloadManagerListener cannot
        // change it between a null check and a call.
        DownloadManagerListener l = listener;
        File tmp = new File(task.saveAddress + ".tmp");
        try {
            Response response = client.newCall(new Request.Builder().url(task.url).build()).execute();
            // A non-2xx answer or a missing body goes to the catch as an IOException, so
            // connectionLost fires and OnDownloadStarted does not.
            if (!response.isSuccessful() || response.body() == null) {
                response.close();
                throw new IOException("HTTP " + response.code());
            }
            if (l != null) l.OnDownloadStarted(task.id);
            // This is -1 when the server sends no length. The total > 0 test then skips all
            // progress reports inside the loop.
            long total = response.body().contentLength();
            long done = 0;
            int lastPercent = -1;
            tmp.getParentFile().mkdirs();
            InputStream in = response.body().byteStream();
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    // With total 1000 bytes, the reports fire only as done crosses 10, 20, 30 and
                    // so on, because the percent moves in whole steps. That makes at most 101
                    // calls however many reads occur.
                    if (total > 0 && l != null && (int) (done * 100 / total) != lastPercent) {
                        lastPercent = (int) (done * 100 / total);
                        l.onDownloadProcess(task.id, done * 100.0 / total, done);
                    }
                }
            } finally {
                // The file and the response are closed even when a read or write throws.
                if (out != null) out.close();
                response.close();
            }
            l = listener;
            // Ensures exactly one final 100 report. This covers an unknown length, where
            // lastPercent stays -1 and no progress was sent.
            if (l != null && lastPercent != 100) l.onDownloadProcess(task.id, 100, done);
            if (l != null) l.OnDownloadFinished(task.id);
            if (l != null) l.OnDownloadRebuildStart(task.id);
            File file = new File(task.saveAddress);
            // The test reads as (exists && !delete) || !renameTo. An old file at the save address
            // is removed first, and a failed delete or a failed rename both end in the catch.
            if (file.exists() && !file.delete() || !tmp.renameTo(file)) {
                throw new IOException("cannot write " + task.saveAddress);
            }
            if (l != null) l.OnDownloadRebuildFinished(task.id);
            if (l != null) l.OnDownloadCompleted(task.id);
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partial file, so a later attempt starts from nothing.
            tmp.delete();
            l = listener;
            if (l != null) l.connectionLost(task.id);
        }
    }

    /**
     * 一个下载任务
     */
    public static class ReportStructure {
        public int id;
        public String name;
        public String url;
        /**
         * 下载文件的完整路径
         */
        public String saveAddress;
    }
}
