/*
 * Measures and empties the app's internal and external cache folders by walking their trees with
 * recursive helpers; a null or missing folder counts as zero and is skipped.
 */
package com.cc.chenzhou.zy.ui.utils;

import android.content.Context;

import java.io.File;

import core.eamp.cc.bases.utils.StrUtils;

/**
 * The size of the app's caches, and their removal.
 */
public class DataCleanManager {

    /**
     * @return the size of the internal and external cache folders, formatted
     */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir());
        return StrUtils.getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file adds its length; a folder adds its children, and one whose listing fails adds 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void deleteDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                }
                // A folder is emptied before its own delete; a failed delete leaves the entry in
                // place. The cache folder itself is kept.
                child.delete();
            }
        }
    }
}
