/*
 * Connects a WebView file input to the system content picker. openFileChooser keeps the page's
 * callback and starts the picker; the hosting activity must pass the matching result to onResult.
 * onResult answers the callback once and clears it. Only one callback is pending at a time.
 */
package com.cc.chenzhou.zy.ui.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 网页里的文件选择（input type=file）：打开系统的选择界面（请求码 11189），把选中的文件交回页面
 */
public class UploadHandler {
    /**
     * Private, so the host activity must check 11189 itself before it forwards a result to
     * onResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 11189;
    private Activity activity;
    private ValueCallback<Uri[]> filePathCallback;

    public UploadHandler(Activity activity) {
        this.activity = activity;
    }

    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // 上一次未答复的选择先答复为空，页面才能再次选择
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        String[] types = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(types != null && types.length > 0 && types[0].length() > 0 ? types[0] : "*/*");
        activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), FILECHOOSER_RESULTCODE);
    }

    /**
     * 选择结果：取消或没有文件时答复 null
     */
    public void onResult(int resultCode, Intent intent) {
        if (filePathCallback == null) {
            return;
        }
        // Only getData is read, so at most one file is returned to the page.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        filePathCallback.onReceiveValue(uri != null ? new Uri[]{uri} : null);
        // Cleared after answering, so a second onResult for the same pick does nothing.
        filePathCallback = null;
    }
}
