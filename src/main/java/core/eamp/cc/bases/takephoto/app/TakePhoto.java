package core.eamp.cc.bases.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.CropOptions;
import core.eamp.cc.bases.takephoto.model.TResult;

/**
 * 选图与拍照：通过系统的图库和相机（Intent）取图，按 CompressConfig 压缩后交给 TakeResultListener。
 * The host forwards onCreate, onSaveInstanceState and onActivityResult to it.
 */
public interface TakePhoto {
    /**
     * 从图库选多张（最多 limit 张）
     */
    void onPickMultiple(int limit);

    /**
     * 从图库选一张
     */
    void onPickFromGallery();

    /**
     * 从图库选一张并裁剪，结果写到 outPutUri
     */
    void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options);

    /**
     * 拍照，照片写到 outPutUri
     */
    void onPickFromCapture(Uri outPutUri);

    /**
     * 启用压缩
     */
    void onEnableCompress(CompressConfig config, boolean showCompressDialog);

    void onCreate(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    interface TakeResultListener {
        void takeSuccess(TResult result);

        /**
         * @param result may be null
         */
        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
