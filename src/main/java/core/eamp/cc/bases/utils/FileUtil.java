/*
 * Small file helpers: size and existence checks that answer 0 or false for blank paths and
 * non-files, name and extension parsing, a MIME lookup by extension, an ACTION_VIEW intent that
 * shares a file through the app's FileProvider, and reading a text asset into a string.
 */
package core.eamp.cc.bases.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * @return 文件大小（字节），文件不存在时为 0
     */
    public static long getFilseSize(String path) {
        if (StrUtils.isBlank(path)) {
            return 0;
        }
        File file = new File(path);
        // Directories and missing paths both give 0.
        return file.isFile() ? file.length() : 0;
    }

    public static String getFileNameByAbsolutePath(String path) {
        if (path == null) {
            return "";
        }
        // Without a separator, lastIndexOf gives -1 and the whole string is returned.
        return path.substring(path.lastIndexOf(File.separatorChar) + 1);
    }

    /**
     * @return 去掉扩展名的文件名
     */
    public static String getFileNameNoEx(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // dot > 0 leaves names that start with a dot, such as ".nomedia", whole; "a.tar.gz" gives
        // "a.tar".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static String getFormatSize(long size) {
        return StrUtils.getFormatSize(size);
    }

    /**
     * @return 按扩展名得到的 MIME 类型，不认识时为任意类型
     */
    public static String getMIMEType(String path) {
        String name = getFileNameByAbsolutePath(path);
        // The dot is searched for only in the name, so a dot in a directory name is not taken as
        // an extension; "a.PDF" is looked up as "pdf".
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (mime != null) {
                return mime;
            }
        }
        // A missing or unknown extension gives the wildcard type.
        return "*/*";
    }

    /**
     * 打开文件的 Intent，文件通过应用的 FileProvider（authority: 包名 + ".fileprovider"）共享
     */
    public static Intent getUriIntent(Context context, String mimeType, File file) {
        // Throws IllegalArgumentException when the file lies outside the paths the provider is
        // configured to share.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // The read grant lets the receiving app open the content URI; NEW_TASK allows starting it
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static boolean isExistsFile(String path) {
        return !StrUtils.isBlank(path) && new File(path).isFile();
    }

    /**
     * @return assets 里一个文本文件的内容（UTF-8），读不到时为 ""
     */
    public static String readAssetsJS(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Bytes are decoded as UTF-8 only after all are read, so a multi-byte character split
            // across two 4096-byte chunks stays whole.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, a missing asset included, gives "".
            return "";
        }
    }
}
