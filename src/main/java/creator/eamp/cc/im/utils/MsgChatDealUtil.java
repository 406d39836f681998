/*
 * Prepares a chat picture for upload. It resolves the input to a local file and reads its size
 * without decoding pixels. It can also write a downscaled JPEG into the cache directory. It
 * returns the final path with the width and height as strings.
 */
package creator.eamp.cc.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 聊天图片发送前的处理
 */
public class MsgChatDealUtil {

    private static final int MAX_SIDE = 1280;

    /**
     * 把图片（文件路径、file:// 或 content:// 地址）备好上传：content 地址先复制到缓存目录；compress 为
     * true 时长边超过 1280 的图片缩小后存为 JPEG。
     *
     * @return 上传内容：file（本地路径）、app_width、app_height
     */
    public static Map<String, Object> dealPicBeforeUpload(Context context, String pic, boolean compress) {
        String path = pic;
        try {
            // A content address cannot be read as a file path, so its bytes are copied into the
            // cache directory first; if copying throws, path stays the original string.
            if (pic.startsWith("content://")) {
                File copy = new File(context.getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
                try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(pic));
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                path = copy.getAbsolutePath();
            } else if (pic.startsWith("file://")) {
                path = Uri.parse(pic).getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are read; if the file cannot be decoded, outWidth and outHeight are -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        // Images whose longer side is at most 1280, or any image when compress is false, keep
        // their original file.
        if (compress && Math.max(width, height) > MAX_SIDE) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                // Scales the longer side to exactly 1280. For example, 4000x3000 gives scale 0.32
                // and 1280x960.
                float scale = (float) MAX_SIDE / Math.max(width, height);
                width = Math.round(width * scale);
                height = Math.round(height * scale);
                Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
                File out = new File(context.getCacheDir(), "pic_" + System.currentTimeMillis() + "_s.jpg");
                try (OutputStream os = new FileOutputStream(out)) {
                    small.compress(Bitmap.CompressFormat.JPEG, 85, os);
                    path = out.getAbsolutePath();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Map<String, Object> content = new HashMap<>();
        content.put("file", path);
        // Negative sizes from an undecodable file are reported as 0.
        content.put("app_width", String.valueOf(Math.max(width, 0)));
        content.put("app_height", String.valueOf(Math.max(height, 0)));
        return content;
    }
}
