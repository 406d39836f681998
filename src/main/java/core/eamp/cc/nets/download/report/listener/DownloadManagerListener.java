package core.eamp.cc.nets.download.report.listener;

/**
 * DownloadManagerPro 的下载进度回调，在下载线程上调用。Order for one task: OnDownloadStarted,
 * onDownloadProcess (repeatedly), OnDownloadFinished, OnDownloadRebuildStart,
 * OnDownloadRebuildFinished (the file is now at its save address), OnDownloadCompleted; or
 * connectionLost when the download fails.
 */
public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    /**
     * @param percent          0 to 100
     * @param downloadedLength bytes received so far
     */
    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
