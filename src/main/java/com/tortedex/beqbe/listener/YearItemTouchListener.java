/*
 * Detects single taps on RecyclerView rows the same way as RecyclerTouchListener. When the adapter
 * is a YearsAdapter, it passes the value of getItemAtPosition for the tapped row to
 * OnItemClickListener. Any other adapter makes the tap a no-op, and the listener never intercepts,
 * so the list still scrolls normally.
 */
package com.tortedex.beqbe.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tortedex.beqbe.adapters.YearsAdapter;

/**
 * Tap on a row of the year picker: reports the year shown in the row (read from YearsAdapter), not
 * its position.
 */
public class YearItemTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(int year);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public YearItemTouchListener(Context context, OnItemClickListener listener) {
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
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            // A tap on position 3 reports getItemAtPosition(3), the year in that row, rather than
            // 3.
            if (position != RecyclerView.NO_POSITION && view.getAdapter() instanceof YearsAdapter) {
                mListener.onItemClick(((YearsAdapter) view.getAdapter()).getItemAtPosition(position));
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
