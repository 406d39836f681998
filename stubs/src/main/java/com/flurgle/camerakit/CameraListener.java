// Stand-in for CameraKit's CameraListener (com.flurgle.camerakit), because no served package has it and a camera is a device this machine lacks.
package com.flurgle.camerakit;

import java.io.File;

/**
 * CameraView 的回调。
 */
public abstract class CameraListener {

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }
}
