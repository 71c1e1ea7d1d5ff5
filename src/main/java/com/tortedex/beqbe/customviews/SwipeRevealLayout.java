/*
 * A ViewDragHelper moves the main view. onInterceptTouchEvent and onTouchEvent feed touches to it,
 * onViewReleased chooses open or closed, and settle slides the view there, with computeScroll
 * advancing the animation each frame. The open field holds the target state. onLayout re-applies
 * it, because FrameLayout's layout would otherwise put the main view back at its closed spot. With
 * fewer than two children, touches fall through to FrameLayout.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Row that hides a secondary view (e.g. a delete area) under its main view. It holds two children:
 * the first is the secondary view, the second the main view. Dragging the main view sideways
 * reveals the secondary one; on release it settles open or closed. The secondary view's
 * layout_gravity says which edge it sits on: start/left (also when no horizontal gravity is set)
 * reveals by dragging right, anything else (end/right) by dragging left.
 */
public class SwipeRevealLayout extends FrameLayout {

    /** Called when the row settles open or closed. */
    interface StateListener {
        /**
         * Called from settle only when the state actually flips, including for programmatic open()
         * and close().
         */
        void onStateChanged(SwipeRevealLayout layout, boolean open);
    }

    /**
     * Its settling animation progresses only through the continueSettling calls in computeScroll.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Set as soon as settling starts, before any animation finishes.
     */
    private boolean open;
    private StateListener stateListener;

    public SwipeRevealLayout(Context context) {
        this(context, null);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the main view can be grabbed; the secondary view stays in place underneath.
                return child == getMainView();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // The helper's slop check skips a child whose drag ranges are both zero, so no
                // drag starts while the secondary width is 0.
                return revealWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // The closed left edge is the left padding, the same value openedLeft(false)
                // returns.
                int closed = getPaddingLeft();
                if (revealsFromLeft()) {
                    // With padding 0 and a 120 px secondary view, the left edge is held within
                    // 0..120 when revealing from the left. The other branch holds it within
                    // −120..0.
                    return Math.max(closed, Math.min(left, closed + revealWidth()));
                }
                return Math.max(closed - revealWidth(), Math.min(left, closed));
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Returning the current top blocks vertical movement.
                return child.getTop();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                int moved = Math.abs(releasedChild.getLeft() - getPaddingLeft());
                boolean towardsOpen = revealsFromLeft() ? xvel > 0 : xvel < 0;
                // Any horizontal fling decides by its direction alone; only a release with zero
                // velocity uses the halfway rule. With a 120 px reveal and no fling, moving 70 px
                // opens (70 > 60), while a fling back toward closed closes even from 100 px.
                boolean settleOpen = xvel != 0 ? towardsOpen : moved > revealWidth() / 2;
                settle(settleOpen, true);
            }
        });
    }

    void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public boolean isOpened() {
        return open;
    }

    public void open(boolean animate) {
        settle(true, animate);
    }

    public void close(boolean animate) {
        settle(false, animate);
    }

    private void settle(boolean toOpen, boolean animate) {
        // Compared before open is overwritten, so the listener hears only real changes.
        boolean changed = open != toOpen;
        open = toOpen;
        View main = getMainView();
        if (main != null) {
            int target = openedLeft(toOpen);
            // Before the first layout there is nothing to animate, so the view is placed directly;
            // onLayout re-applies the state anyway.
            if (animate && isLaidOut()) {
                // smoothSlideViewTo returns true while motion remains. The invalidation makes
                // computeScroll run and keep stepping it.
                if (dragHelper.smoothSlideViewTo(main, target, main.getTop())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
            } else {
                // Offsetting by the difference lands the main view's left edge exactly on target.
                main.offsetLeftAndRight(target - main.getLeft());
                requestLayout();
            }
        }
        if (changed && stateListener != null) {
            stateListener.onStateChanged(this, toOpen);
        }
    }

    private int openedLeft(boolean toOpen) {
        if (!toOpen) {
            return getPaddingLeft();
        }
        // With padding 16 and a 120 px secondary view, the open left edge is 136 when revealing
        // from the left and −104 otherwise.
        return getPaddingLeft() + (revealsFromLeft() ? revealWidth() : -revealWidth());
    }

    private View getMainView() {
        // Child index 1 is the main view and index 0 the secondary one; both getters return null
        // unless there are at least two children.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private View getSecondaryView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int revealWidth() {
        View secondary = getSecondaryView();
        // Widths come from layout, so this is 0 before the first layout pass. onLayout re-places
        // the main view once the width is known.
        return secondary == null ? 0 : secondary.getWidth();
    }

    private boolean revealsFromLeft() {
        View secondary = getSecondaryView();
        if (secondary == null) {
            return false;
        }
        int childGravity = ((LayoutParams) secondary.getLayoutParams()).gravity;
        // −1 is FrameLayout's unspecified gravity; it is treated as START.
        if (childGravity == -1) {
            childGravity = Gravity.START;
        }
        // Resolves START/END against the layout direction: in right-to-left layouts START becomes
        // RIGHT, so an unset gravity reveals by dragging left.
        int gravity = Gravity.getAbsoluteGravity(childGravity,
                ViewCompat.getLayoutDirection(this));
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // A horizontal part of 0 means only vertical gravity was given, which counts as left.
        return horizontal == Gravity.LEFT || horizontal == 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super positions children by their gravity, wiping out the offset a drag or settle gave
        // the main view.
        super.onLayout(changed, left, top, right, bottom);
        // Keep the main view where the current state puts it after every layout pass.
        View main = getMainView();
        if (main != null) {
            main.offsetLeftAndRight(openedLeft(open) - main.getLeft());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getMainView() == null) {
            return super.onInterceptTouchEvent(ev);
        }
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev);
        // Once a drag has begun, ancestors such as a scrolling list are told not to steal the rest
        // of the gesture.
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMainView() == null) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returns true so the layout keeps receiving the remaining events of the gesture.
        return true;
    }

    @Override
    public void computeScroll() {
        // continueSettling(true) moves the view one step and returns true until the slide ends, so
        // another frame is requested.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
