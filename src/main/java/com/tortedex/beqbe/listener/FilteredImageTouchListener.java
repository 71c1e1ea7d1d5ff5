/*
 * Uses the same single-tap detection as the other item touch listeners. Instead of the position,
 * it reports the filter field of the ThumbnailsAdapter item at that position. Events are never
 * consumed, because onInterceptTouchEvent returns false.
 */
package com.tortedex.beqbe.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tortedex.beqbe.adapters.ThumbnailsAdapter;
import com.zomato.photofilters.imageprocessors.Filter;

/**
 * Tap on a filter thumbnail: reports the Filter of the tapped ThumbnailItem.
 */
public class FilteredImageTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(Filter filter);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public FilteredImageTouchListener(Context context, OnItemClickListener listener) {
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
        // Only events over a child reach the detector, which reports true once the up event of a
        // single tap arrives.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(childView);
            // If the RecyclerView holds another adapter, or none, the tap is ignored instead of
            // failing on the cast.
            if (position != RecyclerView.NO_POSITION && view.getAdapter() instanceof ThumbnailsAdapter) {
                mListener.onItemClick(((ThumbnailsAdapter) view.getAdapter()).getItem(position).filter);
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
