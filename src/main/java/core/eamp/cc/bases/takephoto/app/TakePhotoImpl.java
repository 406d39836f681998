/*
 * Lets an Activity or Fragment get images from the system gallery or camera and hands the
 * resulting file paths to a TakeResultListener. Each pick method first stores what the result will
 * need (output Uri, crop options or limit) in fields, then launches an Intent with its own request
 * code. The host must forward onActivityResult, which turns the returned Uris into local files,
 * optionally compresses them, and reports success, failure or cancel. The host may be recreated
 * while the gallery or camera is open, so it must also forward onSaveInstanceState and onCreate to
 * keep those fields.
 */
package core.eamp.cc.bases.takephoto.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import core.eamp.cc.bases.takephoto.compress.CompressConfig;
import core.eamp.cc.bases.takephoto.model.CropOptions;
import core.eamp.cc.bases.takephoto.model.TContextWrap;
import core.eamp.cc.bases.takephoto.model.TImage;
import core.eamp.cc.bases.takephoto.model.TResult;

/**
 * TakePhoto 的实现：系统图库（ACTION_PICK，多选为 ACTION_GET_CONTENT）和系统相机
 * （ACTION_IMAGE_CAPTURE）。A picked content Uri is copied to a file in the cache folder; with a
 * CompressConfig each image is scaled and re-encoded as JPEG into the cache folder as well.
 * Results of other request codes are ignored.
 */
public class TakePhotoImpl implements TakePhoto {
    /**
     * The four request codes run from 7001 to 7004 with no gaps, and onActivityResult accepts only
     * that range, so a new code outside it would be ignored.
     */
    public static final int RC_PICK_FROM_GALLERY = 7001;
    public static final int RC_PICK_FROM_GALLERY_CROP = 7002;
    public static final int RC_PICK_FROM_CAPTURE = 7003;
    public static final int RC_PICK_MULTIPLE = 7004;
    /**
     * Bundle keys for saving and restoring outPutUri, cropOptions and limit.
     */
    private static final String KEY_OUT_PUT_URI = "takephoto_outPutUri";
    private static final String KEY_CROP_OPTIONS = "takephoto_cropOptions";
    private static final String KEY_LIMIT = "takephoto_limit";

    private final TContextWrap contextWrap;
    private final TakeResultListener listener;
    /**
     * Null until onEnableCompress is called; while it is null, each image's compress path stays
     * equal to its original path.
     */
    private CompressConfig compressConfig;
    /**
     * Set by the crop and capture picks and read back in onActivityResult, which may run after the
     * host was recreated, so it goes through the saved state.
     */
    private Uri outPutUri;
    private CropOptions cropOptions;
    /**
     * Upper bound on images taken from a multiple pick; onPickMultiple clamps it to at least 1.
     */
    private int limit = 1;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(activity);
        this.listener = listener;
    }

    public TakePhotoImpl(Fragment fragment, TakeResultListener listener) {
        this.contextWrap = TContextWrap.of(fragment);
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Null on a first creation, when the fields keep their defaults.
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable(KEY_OUT_PUT_URI);
            cropOptions = (CropOptions) savedInstanceState.getSerializable(KEY_CROP_OPTIONS);
            // Falls back to 1 when the key is absent.
            limit = savedInstanceState.getInt(KEY_LIMIT, 1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(KEY_OUT_PUT_URI, outPutUri);
        outState.putSerializable(KEY_CROP_OPTIONS, cropOptions);
        outState.putInt(KEY_LIMIT, limit);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        // Affects only results that arrive after this call; passing null turns compression off
        // again.
        this.compressConfig = config;
    }

    @Override
    public void onPickFromGallery() {
        start(galleryIntent(), RC_PICK_FROM_GALLERY);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        // Both fields must be set before the picker starts, because onActivityResult reads them
        // when the result comes back.
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        start(galleryIntent(), RC_PICK_FROM_GALLERY_CROP);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the photo to outPutUri itself and returns no image in the result
        // Intent, so onActivityResult reads outPutUri instead.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        // Lets the camera app write and read outPutUri when it is a content Uri owned by this app.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(intent, RC_PICK_FROM_CAPTURE);
    }

    @Override
    public void onPickMultiple(int limit) {
        // Zero or negative limits become 1; for example, onPickMultiple(0) takes one image.
        this.limit = Math.max(1, limit);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Multiple selection is asked for only when more than one image is allowed;
        // onActivityResult still drops any ClipData items beyond limit.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, this.limit > 1);
        start(intent, RC_PICK_MULTIPLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes outside 7001 to 7004 belong to the host; the method returns without
        // calling the listener.
        if (requestCode < RC_PICK_FROM_GALLERY || requestCode > RC_PICK_MULTIPLE) {
            return;
        }
        // Any result other than OK, such as the user backing out, is reported as a cancel.
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        try {
            ArrayList<Uri> uris = new ArrayList<>();
            // For a capture the image sits at outPutUri, not in data.
            if (requestCode == RC_PICK_FROM_CAPTURE) {
                uris.add(outPutUri);
            } else if (requestCode == RC_PICK_MULTIPLE && data != null && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                // Stops at limit: with five images selected and limit 3, only the first three Uris
                // are taken.
                for (int i = 0; i < clipData.getItemCount() && i < limit; i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data != null && data.getData() != null) {
                uris.add(data.getData());
            }
            // A capture with a null outPutUri also ends here, because uris then holds a single
            // null.
            if (uris.isEmpty() || uris.get(0) == null) {
                listener.takeFail(TResult.of(images), "没有获取到图片");
                return;
            }
            // With crop requested, the picked image is copied byte for byte to outPutUri, and the
            // rest of the method works on that copy.
            if (requestCode == RC_PICK_FROM_GALLERY_CROP && outPutUri != null) {
                // 自带裁剪：把选中的图片原样写到 outPutUri
                copy(uris.get(0), outPutUri);
                uris.set(0, outPutUri);
            }
            // The index i is part of each cache file name, so files written in the same
            // millisecond still get distinct names.
            for (int i = 0; i < uris.size(); i++) {
                TImage image = TImage.of(toFile(uris.get(i), i).getAbsolutePath());
                if (compressConfig != null) {
                    image.setCompressPath(compress(image.getOriginalPath(), i));
                }
                images.add(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.takeFail(TResult.of(images), "图片处理失败：" + e.getMessage());
            return;
        }
        listener.takeSuccess(TResult.of(images));
    }

    private Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return intent;
    }

    private void start(Intent intent, int requestCode) {
        try {
            // Starting through the fragment sends the result to the fragment's onActivityResult
            // rather than the activity's.
            if (contextWrap.getFragment() != null) {
                contextWrap.getFragment().startActivityForResult(intent, requestCode);
            } else {
                contextWrap.getActivity().startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            // The result passed here is null, so takeFail implementations must accept null.
            listener.takeFail(null, "没有可用的图库或相机");
        }
    }

    private File cacheFile(String prefix, int index) {
        // Files go to a takephoto subfolder of the app cache; mkdirs does nothing if the folder
        // already exists.
        File folder = new File(contextWrap.getActivity().getCacheDir(), "takephoto");
        folder.mkdirs();
        // The name is prefix, current milliseconds, an underscore, the index and .jpg; for
        // example, pick_<millis>_2.jpg for the third image.
        return new File(folder, prefix + System.currentTimeMillis() + "_" + index + ".jpg");
    }

    /**
     * @return the file of a file Uri, else a copy of the Uri's content in the cache folder
     */
    private File toFile(Uri uri, int index) throws IOException {
        // A file Uri is used in place; any other scheme, such as content, is streamed into a new
        // cache file.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = cacheFile("pick_", index);
        copy(uri, Uri.fromFile(file));
        return file;
    }

    private void copy(Uri from, Uri to) throws IOException {
        // The ContentResolver opens both content and file Uris.
        InputStream in = contextWrap.getActivity().getContentResolver().openInputStream(from);
        if (in == null) {
            throw new IOException("cannot read " + from);
        }
        OutputStream out;
        try {
            // A file destination is written directly; any other scheme is opened through the
            // ContentResolver.
            out = "file".equals(to.getScheme())
                    ? new FileOutputStream(to.getPath())
                    : contextWrap.getActivity().getContentResolver().openOutputStream(to);
        } catch (IOException | RuntimeException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Scales the image so its longer side is at most maxPixel, then lowers the JPEG quality from
     * 90 in steps of 10 (down to 10) until it fits maxSize bytes.
     *
     * @return the compressed file's path
     */
    private String compress(String path, int index) throws IOException {
        // The first decode reads only the dimensions, without allocating pixel memory.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int maxPixel = compressConfig.getMaxPixel();
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size while the sampled longer side would still be at least maxPixel.
        // For example, with a longest side of 5000 and maxPixel 1200: 5000/2 = 2500 doubles it to
        // 2, 5000/4 = 1250 doubles it to 4, 5000/8 = 625 stops, so about 1250 pixels are decoded.
        // A maxPixel of 0 or less skips sampling.
        while (maxPixel > 0 && longest / (options.inSampleSize * 2) >= maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }
        longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling can leave the bitmap above maxPixel (1250 in the example), so it is scaled
        // exactly: a factor of 0.96 turns 1250 into 1200, and each side stays at least 1 pixel.
        if (maxPixel > 0 && longest > maxPixel) {
            float scale = (float) maxPixel / longest;
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        // Quality drops by 10 from 90 while the output exceeds maxSize and stops at 10 even if the
        // file is still too large; a maxSize of 0 or less skips the loop.
        while (compressConfig.getMaxSize() > 0 && bytes.size() > compressConfig.getMaxSize() && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        // The file is written only once, after the final quality has been chosen.
        File file = cacheFile("compress_", index);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bytes.writeTo(out);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
