// Stand-in for CameraKit's CameraView (com.flurgle.camerakit), because no served package has it and a camera is a device this machine lacks.
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 没有相机的相机视图：一块空白区域。拍照交给 onPictureTaken 一张 640x480 的灰色 JPEG；
 * 录像时建一个空的视频文件，停止录像时交给 onVideoTaken；
 * 对焦、缩放、前后摄像头和闪光灯的设置没有效果。
 */
public class CameraView extends FrameLayout {

    private CameraListener cameraListener;
    private File videoFile;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Opens no camera and shows no preview; CameraKit's start opens the camera and shows its
     * preview in this view.
     */
    public void start() {
    }

    public void stop() {
    }

    public void setFocus(int focus) {
    }

    public void setZoom(int zoom) {
    }

    public void toggleFacing() {
    }

    public void toggleFlash() {
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void captureImage() {
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        if (cameraListener != null) {
            // The listener is called before captureImage returns, whereas CameraKit calls
            // onPictureTaken later, once the camera has taken the shot.
            cameraListener.onPictureTaken(jpeg.toByteArray());
        }
    }

    public void startRecordingVideo() {
        videoFile = new File(getContext().getFilesDir(), "video.mp4");
        try {
            videoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void stopRecordingVideo() {
        if (videoFile != null && cameraListener != null) {
            cameraListener.onVideoTaken(videoFile);
        }
        videoFile = null;
    }
}
