/*
 * Installed with addOnItemTouchListener, it runs each intercepted event that lands on a child
 * through a GestureDetector that reports only single taps. It then passes that child's adapter
 * position to ItemClickedListener.onClick.
 */
package com.tortedex.beqbe.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a single tap on a RecyclerView row into ItemClickedListener.onClick(adapter position).
 * Scrolls and flings are left to the RecyclerView.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private final GestureDetector gestureDetector;
    private final ItemClickedListener clickListener;

    public RecyclerTouchListener(Context context, RecyclerView recyclerView, ItemClickedListener clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
            int position = rv.getChildAdapterPosition(child);
            // Example: with rows 0 and 1 scrolled off, a tap on the third visible row reports 4,
            // the adapter position, not the index among visible children.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(position);
            }
        }
        // Returning false leaves scrolls and flings to the RecyclerView, and it means onTouchEvent
        // is never called for this listener.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
