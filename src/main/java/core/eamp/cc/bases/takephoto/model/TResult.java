/*
 * Wraps the images from one pick in pick order; getImage returns the first one, or null when the
 * list is empty, as in failures before any image was processed.
 */
package core.eamp.cc.bases.takephoto.model;

import java.util.ArrayList;

/**
 * 取图结果
 */
public class TResult {
    private final ArrayList<TImage> images;

    private TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public static TResult of(ArrayList<TImage> images) {
        return new TResult(images);
    }

    public ArrayList<TImage> getImages() {
        return images;
    }

    /**
     * @return 第一张图片
     */
    public TImage getImage() {
        return images.isEmpty() ? null : images.get(0);
    }
}
