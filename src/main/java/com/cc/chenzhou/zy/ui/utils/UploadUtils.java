/*
 * Uploads through core's RestFileEngine, either one call with form fields or a chain of
 * single-file uploads in which each success starts the next path and the last one delivers the
 * collected results.
 */
package com.cc.chenzhou.zy.ui.utils;

import core.eamp.cc.nets.http.ServerCallback;
import core.eamp.cc.nets.upload.RestFileEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 文件上传：交给 core 的 RestFileEngine；多图依次上传，全部成功后一次返回各图的结果
 */
public class UploadUtils {

    /**
     * @param fileMap "file" 为本地文件路径，其余为表单字段
     */
    public static void upLoadFile(Map<String, Object> fileMap, Map<String, Object> params, ServerCallback callback) {
        RestFileEngine.upLoadFile(fileMap, params, callback);
    }

    /**
     * 按顺序上传 paths，回调在网络线程上：全部成功 mulResult（与 paths 同序），任一失败 mulError
     */
    public static void uploadMultiImg(List<String> paths, MultiFileCallBack callBack) {
        // Works on a copy of paths; an empty list reaches mulResult at once with no results.
        uploadNext(new ArrayList<>(paths), 0, new ArrayList<Map<String, Object>>(), callBack);
    }

    private static void uploadNext(final List<String> paths, final int index, final List<Map<String, Object>> results, final MultiFileCallBack callBack) {
        if (index >= paths.size()) {
            callBack.mulResult(results);
            return;
        }
        RestFileEngine.upLoadFile(paths.get(index), null, new ServerCallback() {
            @Override
            public boolean serverCallback(String callName, Map<String, Object> result, boolean success, int code, String msg, Map<String, Object> callParams) {
                // A success with a null result counts as failure. On failure the chain stops: with
                // three paths and the second failing, mulError fires once, the first result is
                // dropped, and the third is never sent.
                if (success && result != null) {
                    results.add(result);
                    uploadNext(paths, index + 1, results, callBack);
                } else {
                    callBack.mulError(msg);
                }
                return false;
            }
        });
    }

    public interface MultiFileCallBack {
        void mulResult(List<Map<String, Object>> results);

        void mulError(String msg);
    }
}
