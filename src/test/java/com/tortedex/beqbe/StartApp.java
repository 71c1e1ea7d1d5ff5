/*
 * Starts the home activity with full setup and makes it visible, then measures and lays out its
 * window at 480x800. It prints the text of every visible TextView, parents before children, and
 * draws the same view tree into a bitmap of that size, saved as PNG.
 */
package com.tortedex.beqbe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedex.beqbe.views.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher, views.HomeActivity, in its host (Robolectric) against the server
 * that -Dbeqbe.api.url names, prints what the first screen shows and saves it as
 * target/first-screen.png. Not part of the test suite (README: "Start the app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Without the property there is no server to talk to, so the run stops at once with the
        // message on how to start.
        if (System.getProperty("beqbe.api.url") == null) {
            throw new IllegalStateException("start the server first and pass -Dbeqbe.api.url=http://127.0.0.1:PORT");
        }
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        View root = home.getWindow().getDecorView();
        // An explicit EXACTLY measure and layout give the tree a size matching the bitmap; draw
        // alone would not lay it out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("First screen: " + home.getClass().getName() + " against " + System.getProperty("beqbe.api.url"));
        print(root);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File file = new File("target/first-screen.png");
        // FileOutputStream fails if the target directory does not exist; try-with-resources closes
        // the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped with its whole subtree,
     * and empty TextViews, Buttons included, are not printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
