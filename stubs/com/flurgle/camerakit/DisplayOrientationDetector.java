/*
 * Stand-in for CameraKit's com.flurgle.camerakit.DisplayOrientationDetector as the app uses it:
 * reports the device orientation as 1 portrait, 2 portrait upside down, 3 landscape (turned left),
 * 4 landscape (turned right), the codes CubeFragmentCamera switches on. Built on the platform's
 * OrientationEventListener; enable() also reports the display's current rotation at once.
 */
package com.flurgle.camerakit;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public abstract class DisplayOrientationDetector {

    private final Context context;
    private final OrientationEventListener listener;
    private int last = -1;

    public DisplayOrientationDetector(Context context) {
        this.context = context;
        listener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) return;
                int d = ((degrees + 45) / 90) % 4; // 0, 90, 180, 270 nearest
                dispatch(d == 0 ? 1 : d == 1 ? 4 : d == 2 ? 2 : 3);
            }
        };
    }

    public abstract void onDisplayOrientationChanged(int displayOrientation);

    public void enable() {
        listener.enable();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        dispatch(rotation == Surface.ROTATION_90 ? 3 : rotation == Surface.ROTATION_180 ? 2
                : rotation == Surface.ROTATION_270 ? 4 : 1);
    }

    public void disable() {
        listener.disable();
        last = -1;
    }

    private void dispatch(int orientation) {
        if (orientation != last) {
            last = orientation;
            onDisplayOrientationChanged(orientation);
        }
    }
}
