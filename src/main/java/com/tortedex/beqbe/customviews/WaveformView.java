package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tortedex.beqbe.model.CheapSoundFile;

/**
 * Waveform of a decoded sound file for the audio trimmer: one bar per frame gain, fitted to the
 * view's width. It can show a part of the file only (setFrameRange), a selected span (drawn
 * brighter) and a playback cursor, all given in frames of the sound file.
 */
public class WaveformView extends View {

    private final Paint selectedPaint = new Paint();
    private final Paint unselectedPaint = new Paint();
    private final Paint cursorPaint = new Paint();

    private int[] gains;
    private int fromFrame;
    private int toFrame;
    private int selectionStart;
    private int selectionEnd;
    private int playbackFrame = -1;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedPaint.setColor(Color.rgb(0, 150, 136));
        unselectedPaint.setColor(Color.rgb(176, 190, 197));
        cursorPaint.setColor(Color.rgb(244, 67, 54));
        cursorPaint.setStrokeWidth(3f);
    }

    public void setSoundFile(CheapSoundFile soundFile) {
        gains = soundFile.getFrameGains();
        fromFrame = 0;
        toFrame = gains.length;
        selectionStart = 0;
        selectionEnd = gains.length;
        playbackFrame = -1;
        invalidate();
    }

    public boolean hasSoundFile() {
        return gains != null;
    }

    /** Shows only the frames from..to (to excluded). */
    public void setFrameRange(int from, int to) {
        fromFrame = from;
        toFrame = Math.max(from + 1, to);
        invalidate();
    }

    public void setSelection(int startFrame, int endFrame) {
        selectionStart = startFrame;
        selectionEnd = endFrame;
        invalidate();
    }

    /** -1 hides the cursor. */
    public void setPlaybackFrame(int frame) {
        playbackFrame = frame;
        invalidate();
    }

    /** Horizontal pixel of a frame inside this view. */
    public float frameToPixel(int frame) {
        return (frame - fromFrame) * getWidth() / (float) (toFrame - fromFrame);
    }

    /** Frames spanned by one pixel; 0 before the file or the size are known. */
    public float framesPerPixel() {
        return getWidth() == 0 ? 0 : (toFrame - fromFrame) / (float) getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (gains == null || gains.length == 0 || getWidth() == 0) {
            return;
        }
        int width = getWidth();
        float centre = getHeight() / 2f;
        float frames = toFrame - fromFrame;
        for (int x = 0; x < width; x++) {
            // Each pixel shows the loudest frame it covers.
            int first = fromFrame + (int) (x * frames / width);
            int last = Math.max(first + 1, fromFrame + (int) ((x + 1) * frames / width));
            int peak = 0;
            for (int f = first; f < last && f < gains.length; f++) {
                peak = Math.max(peak, gains[f]);
            }
            float half = Math.max(1f, peak / 255f * centre);
            Paint paint = first >= selectionStart && first < selectionEnd ? selectedPaint : unselectedPaint;
            canvas.drawLine(x, centre - half, x, centre + half, paint);
        }
        if (playbackFrame >= fromFrame && playbackFrame <= toFrame) {
            float px = frameToPixel(playbackFrame);
            canvas.drawLine(px, 0, px, getHeight(), cursorPaint);
        }
    }
}
