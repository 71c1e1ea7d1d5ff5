/*
 * One test of the photo step: grant the camera, capture, pick a filter preview, rotate and save,
 * then check the file handed back. tap() sends a down and an up touch at a view's centre through
 * its parent, as a finger would. Clicks and device grants reuse CubeFragmentActivityTest's
 * helpers. The asserts read the result intent's image_path, decode it, and count the .jpg files
 * left in the files dir.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ChoseCubeImageActivityTest extends AppTestBase {

    /**
     * getLeft and getTop are in the parent's coordinates, so the events go to the parent. The up
     * comes 50 ms after the down.
     */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        View parent = (View) v.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void takesAPhotoFiltersRotatesAndReturnsTheCroppedFile() {
        CubeFragmentActivityTest.grantDevices();
        ActivityController<ChoseCubeImageActivity> c = Robolectric.buildActivity(ChoseCubeImageActivity.class).setup();
        Activity act = c.get();
        CubeFragmentActivityTest.click(act, R.id.capturePhoto);
        RecyclerView filters = act.findViewById(R.id.imagesFiltered);
        // An explicit 1080x1920 measure and layout gives the filter list real children, so
        // getChildAt(2) returns a laid-out preview.
        act.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        act.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        // Six filter previews are offered, and the test taps the third.
        assertEquals(6, filters.getAdapter().getItemCount());
        tap(filters.getChildAt(2));
        CubeFragmentActivityTest.click(act, R.id.rotateRight);
        CubeFragmentActivityTest.click(act, R.id.saveTextBtn);

        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        String path = shadowOf(act).getResultIntent().getStringExtra("image_path");
        Bitmap out = BitmapFactory.decodeFile(path);
        // The camera frame is 640x480, saved upright (portrait) and scaled to 1440x1920; turned a quarter.
        assertEquals(1920, out.getWidth());
        assertEquals(1440, out.getHeight());
        // photo, filtered copy, crop
        assertEquals(3, act.getFilesDir().listFiles((d, n) -> n.endsWith(".jpg")).length);
        // The screen finishes after setting RESULT_OK with the path.
        assertEquals(true, act.isFinishing());
    }
}
