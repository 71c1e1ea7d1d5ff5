/*
 * Stand-in for CameraKit's com.flurgle.camerakit.CameraView (the app's modified copy). The camera
 * is a device: this view hands the app what it "shot". A photo is the JPEG bytes of the file a test
 * or start command set with setPictureSource(File), or else a 640x480 gradient frame drawn here
 * (tinted by the facing). A video is the file set with setVideoSource(File), handed over as the
 * recorded file (an empty file in the app's files dir when none is set). Callbacks arrive on the
 * main looper.
 */
package com.flurgle.camerakit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_AUTO = 2;

    private static File pictureSource;
    private static File videoSource;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraListener listener = new CameraListener() { };
    private boolean opened;
    private File recording;
    private int facing = FACING_BACK;
    private int flash = FLASH_OFF;
    private int orientation;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
    }

    /** The photo the "camera" takes next; null for a generated frame. */
    public static void setPictureSource(File file) {
        pictureSource = file;
    }

    /** The file the "camera" hands over as its recording; null records an empty file. */
    public static void setVideoSource(File file) {
        videoSource = file;
    }

    public void setCameraListener(CameraListener cameraListener) {
        listener = cameraListener != null ? cameraListener : new CameraListener() { };
    }

    public void start() {
        if (opened) return;
        opened = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCameraOpened();
            }
        });
    }

    public void stop() {
        if (!opened) return;
        if (recording != null) stopRecordingVideo();
        opened = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onCameraClosed();
            }
        });
    }

    public void captureImage() {
        if (!opened) return;
        final byte[] jpeg;
        try {
            jpeg = pictureSource != null ? Files.readAllBytes(pictureSource.toPath()) : generatedFrame();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the picture source", e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureTaken(jpeg);
            }
        });
    }

    public void startRecordingVideo() {
        if (!opened || recording != null) return;
        recording = videoSource != null ? videoSource
                : new File(getContext().getFilesDir(), "video_" + System.currentTimeMillis() + ".mp4");
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRecodingStarted();
            }
        });
    }

    public void stopRecordingVideo() {
        if (recording == null) return;
        final File video = recording;
        recording = null;
        if (video != videoSource) {
            try (OutputStream out = new FileOutputStream(video)) {
                // an empty recording
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write the video", e);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoTaken(video);
            }
        });
    }

    /** Switches between back (0) and front (1) and returns the new facing. */
    public int toggleFacing() {
        facing = facing == FACING_BACK ? FACING_FRONT : FACING_BACK;
        return facing;
    }

    /** Cycles off (0) -> on (1) -> auto (2) and returns the new mode. */
    public int toggleFlash() {
        flash = (flash + 1) % 3;
        return flash;
    }

    /** Orientation in degrees for the next video; kept only, the copied video is not re-encoded. */
    public void setCameraOrientation(int degrees) {
        orientation = degrees;
    }

    /** A sensor-shaped (landscape) frame: a gradient, warm for the back camera, cool for the front. */
    private byte[] generatedFrame() {
        int w = 640, h = 480;
        int[] px = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = x * 255 / w, b = y * 255 / h;
                px[y * w + x] = facing == FACING_BACK ? Color.rgb(a, b, 96) : Color.rgb(96, b, a);
            }
        }
        Bitmap frame = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
