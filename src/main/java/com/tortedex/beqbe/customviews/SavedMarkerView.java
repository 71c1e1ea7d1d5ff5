/*
 * Paints are configured once in the constructor, and onDraw rebuilds the shape from the current
 * size on every pass, so the mark follows any resize.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Corner mark on grid cells of cubes the user has saved: a filled triangle in the view's top-right
 * half, with a small white tick.
 */
public class SavedMarkerView extends View {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tick = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused across draws; reset() clears the previous triangle before the new corners are added.
     */
    private final Path path = new Path();

    public SavedMarkerView(Context context) {
        this(context, null);
    }

    public SavedMarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fill.setColor(Color.rgb(0, 150, 136));
        tick.setColor(Color.WHITE);
        tick.setStyle(Paint.Style.STROKE);
        tick.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        path.reset();
        // Corners (0,0), (w,0) and (w,h) give a triangle above the diagonal from top-left to
        // bottom-right.
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, fill);
        // Stroke width follows the view width with a 1 px floor: w = 48 gives 4 px, w = 6 gives 1
        // px.
        tick.setStrokeWidth(Math.max(1f, w / 12f));
        // The two strokes meet at (0.68w, 0.38h). All three points satisfy y/h ≤ x/w, so the tick
        // lies inside the filled triangle.
        canvas.drawLine(w * 0.55f, h * 0.25f, w * 0.68f, h * 0.38f, tick);
        canvas.drawLine(w * 0.68f, h * 0.38f, w * 0.88f, h * 0.15f, tick);
    }
}
