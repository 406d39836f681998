/*
 * Lets the user take a head photo with the on-screen camera, or pick one from the gallery, and
 * returns it as a file path. Both paths write a new file in the app's files directory through
 * newImageFile, then hand it to returnImage, which sets RESULT_OK and finishes. The camera preview
 * is started in onResume and stopped in onPause, so it runs only while the screen is in front.
 */
package com.cc.chenzhou.zy.ui.activity.login.signin;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.cc.chenzhou.zy.R;
import com.flurgle.camerakit.CameraListener;
import com.flurgle.camerakit.CameraView;

import core.eamp.cc.bases.ui.basic.NewBaseActivity;
import core.eamp.cc.bases.utils.ToastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 注册拍头像：相机拍一张，或从相册选一张；存成本地文件后以 RESULT_OK 返回，
 * "resultBundle" 里的 "imgPath" 是文件路径（SignInUploadImgActivity 以 1110 启动本页）。
 */
public class TakeSignHeadImgActivity extends NewBaseActivity implements View.OnClickListener {
    /**
     * The request code for the gallery picker; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int PICK_IMAGE = 1;

    private CameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_sign_head_img);
        cameraView = findViewById(R.id.camera_view);
        // A captured JPEG arrives as bytes and is written to disk unchanged. The stream is closed
        // in finally even when the write fails, and a failure shows a retry toast instead of
        // returning a result.
        cameraView.setCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(byte[] jpeg) {
                try {
                    File file = newImageFile();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        out.write(jpeg);
                    } finally {
                        out.close();
                    }
                    returnImage(file);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastManager.getInstance(TakeSignHeadImgActivity.this).showToast("拍照失败，请重试！");
                }
            }
        });
        findViewById(R.id.tv_take).setOnClickListener(this);
        findViewById(R.id.tv_pick).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();
    }

    @Override
    protected void onPause() {
        // The camera is stopped before super.onPause, so it is released while the screen is
        // leaving the foreground.
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_take) {
            cameraView.captureImage();
        } else if (view.getId() == R.id.tv_pick) {
            // Opens the system picker for images in external storage, and its answer comes back
            // through onActivityResult with PICK_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a Uri, does nothing, and the screen stays open.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // 选中的图片复制成本页自己的文件，后面的压缩和上传只认文件路径
            try {
                File file = newImageFile();
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        // The copy reads the picked content in 8192-byte blocks until read signals
                        // the end, so an image of any size is copied without loading it all at
                        // once.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                } finally {
                    in.close();
                }
                returnImage(file);
            } catch (Exception e) {
                e.printStackTrace();
                ToastManager.getInstance(this).showToast("读取图片失败，请重试！");
            }
        }
    }

    /** 每张一个新文件名，重拍后显示的不会是旧图 */
    private File newImageFile() {
        return new File(getFilesDir(), "sign_head_" + System.currentTimeMillis() + ".jpg");
    }

    private void returnImage(File file) {
        Bundle bundle = new Bundle();
        // The path is nested in a Bundle named resultBundle under imgPath, and the caller must
        // read it at exactly that nesting.
        bundle.putString("imgPath", file.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtra("resultBundle", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
