package core.eamp.cc.bases.takephoto.model;

import java.io.Serializable;

/**
 * 裁剪选项。The own crop keeps the picked image whole: it is copied to the output Uri as it is.
 */
public class CropOptions implements Serializable {
    private boolean withOwnCrop;

    public boolean isWithOwnCrop() {
        return withOwnCrop;
    }

    public static class Builder {
        private final CropOptions options = new CropOptions();

        public Builder setWithOwnCrop(boolean withOwnCrop) {
            options.withOwnCrop = withOwnCrop;
            return this;
        }

        public CropOptions create() {
            return options;
        }
    }
}
