/*
 * With the MATRIX scale type the view draws its image through the matrix built by updateMatrix.
 * That matrix is recomputed whenever the frame changes and whenever a new drawable is set, so the
 * result is right whichever of the two arrives first.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * ImageView for full-screen backgrounds: the image is scaled to cover the whole view keeping its
 * proportions, aligned to the top and centred horizontally, so only the bottom or the sides are
 * cut.
 */
public class ScaledImageView extends AppCompatImageView {

    public ScaledImageView(Context context) {
        super(context);
        // ImageView applies setImageMatrix only in MATRIX mode; with any other scale type the
        // computed matrix would be ignored.
        setScaleType(ScaleType.MATRIX);
    }

    public ScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ScaledImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Calling super first means getWidth and getHeight already return the new size when
        // updateMatrix reads them.
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    private void updateMatrix() {
        Drawable d = getDrawable();
        int viewW = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewH = getHeight() - getPaddingTop() - getPaddingBottom();
        // Returns early, keeping the previous matrix, when there is no drawable, the view has no
        // size yet (before its first layout), or the drawable reports no intrinsic size.
        if (d == null || viewW <= 0 || viewH <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        // The larger ratio makes both sides cover the view. For a 1080x1920 area and a 1000x1000
        // image, the ratios are 1.08 and 1.92. Scale 1.92 gives 1920x1920, shifted x by
        // (1080−1920)/2 = −420, so 420 px are cut on each side.
        float scale = Math.max(viewW / (float) d.getIntrinsicWidth(), viewH / (float) d.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // Only x is translated, so the image stays top-aligned. The offsets are relative to the
        // padded content area.
        matrix.postTranslate((viewW - d.getIntrinsicWidth() * scale) / 2f, 0);
        setImageMatrix(matrix);
    }
}
