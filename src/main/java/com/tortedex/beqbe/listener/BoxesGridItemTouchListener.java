/*
 * Attached to a RecyclerView as an item touch listener, it feeds each intercepted event that lands
 * on a child into a GestureDetector whose onSingleTapUp returns true. When that detector reports a
 * completed tap, it passes the child's adapter position to OnItemClickListener.
 * onInterceptTouchEvent always returns false, so scrolling and the children's own touch handling
 * carry on.
 */
package com.tortedex.beqbe.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Tap on a box of the boxes grid: reports the adapter position of the tapped box.
 */
public class BoxesGridItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public BoxesGridItemTouchListener(Context context, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View childView = view.findChildViewUnder(e.getX(), e.getY());
        // The detector sees only events that land on a child, and it returns true on the up event
        // that completes a single tap.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            // Taps on a child view that has no adapter position are dropped.
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(position);
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
