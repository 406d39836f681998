package core.eamp.cc.nets.upload;

/**
 * CloudEngine 的上传结果
 */
public interface CloudCallback {
    /**
     * @param taskId   the remote path the file was written to
     * @param data     the param map given to writeFile
     * @param url      the uploaded file's url, "" on failure
     * @param ok       whether the upload succeeded
     * @param progress 100 when done, 0 on failure
     * @param msg      a message
     * @return unused
     */
    boolean cloudCallback(String taskId, Object data, String url, boolean ok, int progress, String msg);
}
