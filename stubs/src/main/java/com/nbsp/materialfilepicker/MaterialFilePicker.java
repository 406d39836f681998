// Stand-in for Material File Picker (com.nbsp.materialfilepicker), because no served package has it.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

/**
 * 打开 FilePickerActivity 选一个文件；选中的绝对路径以 "result_file_path" 返回给 withActivity 的
 * Activity 的 onActivityResult。
 */
public class MaterialFilePicker {

    private Activity activity;
    /**
     * Stays 0 if withRequestCode is never called, whereas Material File Picker's start throws a
     * RuntimeException in that case.
     */
    private int requestCode;
    private boolean filterDirectories;
    private boolean showHidden;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * true：文件夹只能打开，不能被选中返回。
     */
    public MaterialFilePicker withFilterDirectories(boolean filterDirectories) {
        this.filterDirectories = filterDirectories;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.showHidden = show;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER_DIRECTORIES, filterDirectories);
        intent.putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, showHidden);
        activity.startActivityForResult(intent, requestCode);
    }
}
