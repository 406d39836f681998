// Stand-in for Material File Picker's picker screen (com.nbsp.materialfilepicker), because no served package has it.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列出外部存储中一个文件夹的内容（文件夹在前，按名字排序；".." 回到上一级）。点文件夹打开它，
 * 点文件以 RESULT_OK 返回其绝对路径 "result_file_path"；不过滤文件夹时长按文件夹返回文件夹。
 */
public class FilePickerActivity extends Activity {

    static final String ARG_FILTER_DIRECTORIES = "arg_filter_directories";
    static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    private static final String RESULT_FILE_PATH = "result_file_path";

    private static final String UP = "..";

    private File root;
    private File current;
    private final List<File> files = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean filterDirectories = getIntent().getBooleanExtra(ARG_FILTER_DIRECTORIES, true);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    open(file);
                } else {
                    choose(file);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (filterDirectories || !file.isDirectory() || file.equals(current.getParentFile())) {
                    return false;
                }
                choose(file);
                return true;
            }
        });
        setContentView(listView);
        root = Environment.getExternalStorageDirectory();
        open(root);
    }

    private void open(File dir) {
        boolean showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        current = dir;
        setTitle(dir.getAbsolutePath());
        List<File> children = new ArrayList<>();
        File[] listed = dir.listFiles();
        if (listed != null) {
            for (File f : listed) {
                if (showHidden || !f.getName().startsWith(".")) {
                    children.add(f);
                }
            }
        }
        Collections.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        files.clear();
        adapter.clear();
        // Going up a folder works only through the ".." entry. The Back key finishes the picker
        // with no result, whereas Material File Picker's Back key first returns to the parent
        // folder.
        if (!dir.equals(root)) {
            files.add(dir.getParentFile());
            adapter.add(UP);
        }
        for (File f : children) {
            files.add(f);
            adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
        }
    }

    private void choose(File file) {
        setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, file.getAbsolutePath()));
        finish();
    }
}
