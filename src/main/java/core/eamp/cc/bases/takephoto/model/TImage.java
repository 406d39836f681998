/*
 * One picked image as file paths: of sets both paths to the same value, and TakePhotoImpl replaces
 * compressPath only when compressing, so getCompressPath gives a usable path either way.
 */
package core.eamp.cc.bases.takephoto.model;

import java.io.Serializable;

/**
 * 取到的一张图片：原图路径和压缩后的路径（不压缩时两者相同）
 */
public class TImage implements Serializable {
    private String originalPath;
    private String compressPath;

    public static TImage of(String path) {
        TImage image = new TImage();
        image.originalPath = path;
        image.compressPath = path;
        return image;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
