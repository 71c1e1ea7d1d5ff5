/*
 * Turns horizontal finger movement into pixel deltas for a trimmer handle, while letting short
 * touches behave as ordinary clicks. ACTION_DOWN records the raw screen X. A move beyond the
 * system touch slop starts a drag, cancels the inherited press, and from then on reports each
 * step's delta to the listener. UP or CANCEL after a drag ends it with markerTouchEnd. Raw
 * coordinates are used because they do not shift when the view itself is moved mid-gesture.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Draggable handle of the audio trimmer (start or end of the selection). Horizontal drags are
 * reported to its MarkerListener in pixels; a tap stays a normal click. Without an image it draws a
 * plain bar.
 */
public class MarkerView extends AppCompatImageView {

    public interface MarkerListener {
        void markerMoved(MarkerView marker, float dx);

        void markerTouchEnd(MarkerView marker);
    }

    /**
     * Used only by the fallback bar drawn in onDraw.
     */
    private final Paint paint = new Paint();
    /**
     * Density-scaled distance in pixels the finger must travel from the down point before a drag
     * begins.
     */
    private final int touchSlop;
    private MarkerListener listener;
    /**
     * Raw X of the last reported position; each markerMoved delta is measured from it.
     */
    private float lastX;
    /**
     * Raw X at ACTION_DOWN, fixed for the gesture and used only for the slop test.
     */
    private float downX;
    private boolean dragging;

    public MarkerView(Context context) {
        this(context, null);
    }

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setColor(Color.rgb(255, 152, 0));
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both start at the down point, so the first reported delta covers the slop
                // distance too: with slop 8, down at 100 and a move to 110, |10| > 8 starts the
                // drag and markerMoved gets dx = 10.
                downX = lastX = event.getRawX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragging = true;
                    // A drag is no click: cancel the press the view is tracking.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    if (listener != null) {
                        listener.markerMoved(this, event.getRawX() - lastX);
                    }
                    lastX = event.getRawX();
                    // Consumed, so the superclass never sees drag moves.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (listener != null) {
                        listener.markerTouchEnd(this);
                    }
                    // Consumed so the superclass gets no UP for this gesture; its press was
                    // already cancelled, so no click fires.
                    return true;
                }
                break;
        }
        // Taps and moves within the slop reach the normal ImageView handling, which can perform
        // the click.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            // The bar fills the middle third of the width at full height; for a 30 px wide view it
            // spans x 10 to 20.
            canvas.drawRect(getWidth() / 3f, 0, getWidth() * 2 / 3f, getHeight(), paint);
        } else {
            super.onDraw(canvas);
        }
    }
}
