/*
 * Keeps one lazily made RequestManager, built on the application context, behind a process-wide
 * singleton, and offers loads by URL, by local file, with a placeholder, or cropped into a circle.
 * Every load goes through glide(), so the manager is created on first use from whichever context
 * arrives first, and only its application context is kept.
 */
package core.eamp.cc.bases.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * 图片加载（Glide 3），one application-wide RequestManager. It is built directly rather than
 * through Glide.with: Glide 3's with() overloads name the old support library's Fragment classes,
 * which this app (androidx) does not have, so javac can't resolve a call to them.
 */
public class GlideUtil {
    private static GlideUtil instance;
    private RequestManager requestManager;

    /**
     * Synchronized so two threads cannot each create their own instance.
     */
    public static synchronized GlideUtil getInstance() {
        if (instance == null) {
            instance = new GlideUtil();
        }
        return instance;
    }

    /**
     * Synchronized for the same reason, on the lazily built manager.
     */
    private synchronized RequestManager glide(Context context) {
        if (requestManager == null) {
            // Like Glide's own manager for the application context: always started, no children.
            requestManager = new RequestManager(context.getApplicationContext(), new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Starting each listener at once makes requests run right away; nothing ever
                    // stops or destroys them, since no screen lifecycle stands behind this
                    // manager.
                    listener.onStart();
                }
            }, new RequestManagerTreeNode() {
                @Override
                public Set<RequestManager> getDescendants() {
                    // No child managers, so nothing nested is paused or resumed along with this
                    // one.
                    return Collections.emptySet();
                }
            });
        }
        return requestManager;
    }

    /**
     * 加载圆形图片
     */
    public void loadCircleImage(final Context context, int placeholder, String url, ImageView imageView) {
        // asBitmap yields a Bitmap that can be rounded; the placeholder is also shown when loading
        // fails.
        glide(context).load(url).asBitmap().centerCrop()
                .placeholder(placeholder).error(placeholder)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // The caller's resources give the drawable the screen density; setCircular
                        // clips the cropped bitmap to a circle.
                        RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circle.setCircular(true);
                        view.setImageDrawable(circle);
                    }
                });
    }

    public void loadImage(Context context, int placeholder, String url, ImageView imageView) {
        glide(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    /**
     * Same as the placeholder overload above, with its arguments in a different order.
     */
    public void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImage(context, placeholder, url, imageView);
    }

    public void loadImage(Context context, String url, ImageView imageView) {
        glide(context).load(url).into(imageView);
    }

    /**
     * 加载本地图片
     */
    public void loadImageLocal(Context context, String path, ImageView imageView) {
        // A null path throws NullPointerException from the File constructor.
        glide(context).load(new File(path)).into(imageView);
    }
}
