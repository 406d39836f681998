/*
 * Shows a video's first frame in an ImageView. loadImage answers from an in-memory cache keyed by
 * path; otherwise it shows the placeholder and extracts a frame on a background thread, then posts
 * the bitmap back to the main thread. The view's tag records the path it last asked for, so a
 * reused view only receives the frame it currently wants. One shared instance holds the cache and
 * the worker.
 */
package creator.eamp.cc.im.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频首帧缩略图：后台取帧，按路径缓存
 */
public class MediaMetaBitmapManager {

    private static MediaMetaBitmapManager instance;
    /**
     * Holds at most 20 bitmaps, since LruCache counts each entry as one unless sizeOf is
     * overridden.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<>(20);
    /**
     * There is one worker thread, so extractions run one at a time in request order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized MediaMetaBitmapManager getInstance(Context context) {
        if (instance == null) {
            instance = new MediaMetaBitmapManager();
        }
        return instance;
    }

    /**
     * @param path 本地路径或 http 地址
     */
    public void loadImage(final String path, final ImageView imageView, int placeholder) {
        imageView.setTag(path);
        Bitmap cached = cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setImageResource(placeholder);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // Remote addresses (http or https) go through the overload that takes a header
                    // map; local paths use the plain one.
                    if (path.startsWith("http")) {
                        retriever.setDataSource(path, new HashMap<String, String>());
                    } else {
                        retriever.setDataSource(path);
                    }
                    frame = retriever.getFrameAtTime();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                // Failed extractions are not cached, so the next call for that path tries again.
                if (frame == null) return;
                final Bitmap bitmap = frame;
                cache.put(path, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update if the view has since been tagged with another path.
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }
}
