/*
 * Stand-in for CameraKit's com.flurgle.camerakit.CameraListener (the app's modified copy, with
 * onRecodingStarted). The app subclasses it and calls super, so every callback is empty here.
 */
package com.flurgle.camerakit;

import java.io.File;

public abstract class CameraListener {

    public void onCameraOpened() {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(byte[] jpeg) {
    }

    public void onVideoTaken(File video) {
    }

    public void onRecodingStarted() {
    }
}
