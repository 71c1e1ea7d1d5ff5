/*
 * setAudioFile takes the file's gain array and triggers a redraw. onDraw maps each pixel column to
 * a span of frames and draws that span's loudest gain as a bar centred vertically.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tortedex.beqbe.model.CheapSoundFile;

/**
 * Static preview of an audio ingredient: the frame gains of the whole file as mirrored bars
 * across the view's width.
 */
public class SimpleWaveformView extends View {

    private final Paint paint = new Paint();
    private int[] gains;

    public SimpleWaveformView(Context context) {
        this(context, null);
    }

    public SimpleWaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0, 150, 136));
    }

    public void setAudioFile(CheapSoundFile soundFile) {
        // A null file clears the stored gains, so onDraw draws nothing.
        gains = soundFile != null ? soundFile.getFrameGains() : null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gains == null || gains.length == 0 || getWidth() == 0) {
            return;
        }
        int width = getWidth();
        float centre = getHeight() / 2f;
        for (int x = 0; x < width; x++) {
            // Long arithmetic keeps x × length from overflowing int. With 1000 frames over 400 px,
            // column 0 covers frames 0 to 1 (last = 1000/400 = 2).
            int first = (int) ((long) x * gains.length / width);
            // With fewer frames than pixels the span could be empty. With 100 frames over 400 px,
            // column 3 gets first 0 and 4·100/400 = 1, and the max keeps at least one frame per
            // column.
            int last = Math.max(first + 1, (int) ((long) (x + 1) * gains.length / width));
            int peak = 0;
            for (int f = first; f < last && f < gains.length; f++) {
                peak = Math.max(peak, gains[f]);
            }
            // A gain of 255 reaches the full half height; the 1 px floor keeps silent columns
            // visible as a dot line.
            float half = Math.max(1f, peak / 255f * centre);
            canvas.drawLine(x, centre - half, x, centre + half, paint);
        }
    }
}
