/*
 * Draws a two-thumb range selector over a track and turns horizontal touches into 0–100 values. On
 * touch down the nearer thumb is picked, moves clamp and store its value, and up or cancel
 * releases it; each listener hears about every stage. The first time the view gets a nonzero
 * width, listeners also get one onCreate per thumb. Touch handling, setThumbValue and onDraw all
 * share the values array, and clampValue keeps values[0] <= values[1]. Pixel positions leave half
 * a thumb of margin at each end, so thumbs at 0 and 100 stay fully visible.
 */
package com.tortedex.beqbe.videotrimmer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tortedex.beqbe.videotrimmer.interfaces.OnRangeSeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar with two thumbs (index 0 = start, 1 = end) whose values run from 0 to 100, the percentage
 * of the video they point at. The start thumb never passes the end one. Listeners hear when the
 * thumbs are created and when the user starts, moves and stops one.
 */
public class RangeSeekBarView extends View {

    /**
     * Start at index 0, end at index 1, starting as the full range; every write goes through
     * clampValue, so the order holds.
     */
    private final float[] values = {0f, 100f};
    private final List<OnRangeSeekBarListener> listeners = new ArrayList<>();
    private final Paint trackPaint = new Paint();
    private final Paint rangePaint = new Paint();
    private final Paint thumbPaint = new Paint();
    /**
     * Thumb width in pixels, 12 dp scaled by density (24 px at density 2); half of it is also the
     * margin at each end of the track.
     */
    private final float thumbWidth;
    /**
     * Thumb being dragged, or -1 between gestures; move and up events only act while it is 0 or 1.
     */
    private int currentThumb = -1;
    /**
     * Ensures onCreate is sent only once, even if the size changes again later.
     */
    private boolean created;

    public RangeSeekBarView(Context context) {
        this(context, null);
    }

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(Color.rgb(207, 216, 220));
        rangePaint.setColor(Color.argb(120, 0, 150, 136));
        thumbPaint.setColor(Color.rgb(0, 150, 136));
    }

    /**
     * A listener added after the first nonzero size never gets onCreate.
     */
    public void addOnRangeSeekBarListener(OnRangeSeekBarListener listener) {
        listeners.add(listener);
    }

    /**
     * index must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException.
     */
    public float getThumbValue(int index) {
        return values[index];
    }

    /** Sets a thumb without telling the listeners; the order of the thumbs is kept. */
    public void setThumbValue(int index, float value) {
        values[index] = clampValue(index, value);
        invalidate();
    }

    /**
     * Clamps to 0..100 first, then against the other thumb: with values {30, 70}, clampValue(0,
     * 85) gives 85 then min(85, 70) = 70, and clampValue(1, -5) gives 0 then max(0, 30) = 30.
     */
    private float clampValue(int index, float value) {
        value = Math.max(0f, Math.min(100f, value));
        return index == 0 ? Math.min(value, values[1]) : Math.max(value, values[0]);
    }

    private float usableWidth() {
        // The floor of 1 keeps xToValue from dividing by zero before layout or when the view is
        // narrower than a thumb.
        return Math.max(1f, getWidth() - thumbWidth);
    }

    /**
     * Example: width 224 and thumbWidth 24 give a usable width of 200, so value 50 maps to 12 +
     * 100 = 112.
     */
    private float valueToX(float value) {
        return thumbWidth / 2 + value / 100f * usableWidth();
    }

    private float xToValue(float x) {
        // Inverse of valueToX; touches in the margins give values outside 0..100 (x = 0 gives -6
        // in the example above), which clampValue trims.
        return (x - thumbWidth / 2) / usableWidth() * 100f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!created && w > 0) {
            created = true;
            for (OnRangeSeekBarListener l : listeners) {
                // Reports the current values, which setThumbValue may already have changed before
                // layout.
                l.onCreate(this, 0, values[0]);
                l.onCreate(this, 1, values[1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = xToValue(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins and ties go to the start thumb: with values {20, 60}, a
                // touch at 40 is 20 away from both and picks thumb 0.
                currentThumb = Math.abs(value - values[0]) <= Math.abs(value - values[1]) ? 0 : 1;
                // Both thumbs together: take the one on the side that was touched.
                if (values[0] == values[1]) {
                    currentThumb = value > values[0] ? 1 : 0;
                }
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnRangeSeekBarListener l : listeners) {
                    l.onSeekStart(this, currentThumb, values[currentThumb]);
                }
                // Returning true on down is what makes the view receive the move and up events of
                // this gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (currentThumb >= 0) {
                    // The thumb jumps to the finger position rather than moving by a delta, so a
                    // touch off the thumb snaps it there on the first move.
                    values[currentThumb] = clampValue(currentThumb, value);
                    invalidate();
                    for (OnRangeSeekBarListener l : listeners) {
                        l.onSeek(this, currentThumb, values[currentThumb]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (currentThumb >= 0) {
                    // Copied before the reset, so listeners get the released thumb while
                    // currentThumb already reads -1.
                    int thumb = currentThumb;
                    currentThumb = -1;
                    for (OnRangeSeekBarListener l : listeners) {
                        l.onSeekStop(this, thumb, values[thumb]);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // Track across the full width in the middle third of the height; drawn first so the range
        // and thumbs cover it.
        canvas.drawRect(0, h / 3, getWidth(), h * 2 / 3, trackPaint);
        float start = valueToX(values[0]);
        float end = valueToX(values[1]);
        // The range fill runs between the thumb centres over the full height, underneath the
        // thumbs drawn next.
        canvas.drawRect(start, 0, end, h, rangePaint);
        canvas.drawRect(start - thumbWidth / 2, 0, start + thumbWidth / 2, h, thumbPaint);
        canvas.drawRect(end - thumbWidth / 2, 0, end + thumbWidth / 2, h, thumbPaint);
    }
}
