/*
 * Holds the two limits used by TakePhotoImpl's compression, set through Builder; the defaults are
 * 100 KB and 1200 pixels, and a value of 0 or less disables that limit.
 */
package core.eamp.cc.bases.takephoto.compress;

import java.io.Serializable;

/**
 * 压缩配置：长边不超过 maxPixel 像素，文件不超过 maxSize 字节（尽量：JPEG 质量最低降到 10）
 */
public class CompressConfig implements Serializable {
    private int maxSize = 100 * 1024;
    private int maxPixel = 1200;

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxPixel() {
        return maxPixel;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public Builder setMaxPixel(int maxPixel) {
            config.maxPixel = maxPixel;
            return this;
        }

        /**
         * Returns the same instance on every call, so later setter calls change a config already
         * handed out.
         */
        public CompressConfig create() {
            return config;
        }
    }
}
