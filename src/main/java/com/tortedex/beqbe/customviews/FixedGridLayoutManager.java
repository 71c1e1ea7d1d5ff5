package com.tortedex.beqbe.customviews;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Two-way scrolling grid of equally sized cells: a fixed number of columns, as many rows as the
 * items need. The cell size is the measured size of the first item. Only the cells that intersect
 * the visible area are attached.
 */
public class FixedGridLayoutManager extends RecyclerView.LayoutManager {

    private int mTotalColumnCount = 1;
    private int mCellWidth;
    private int mCellHeight;
    /** Pixels the content is scrolled by, from its top-left corner. */
    private int mOffsetX;
    private int mOffsetY;
    private int mPendingScrollPosition = RecyclerView.NO_POSITION;

    public void setTotalColumnCount(int count) {
        mTotalColumnCount = Math.max(1, count);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        mCellWidth = 0;
        mCellHeight = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (mCellWidth == 0 || mCellHeight == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            mCellWidth = getDecoratedMeasuredWidth(first);
            mCellHeight = getDecoratedMeasuredHeight(first);
            detachAndScrapView(first, recycler);
        }
        if (mPendingScrollPosition != RecyclerView.NO_POSITION) {
            int position = Math.min(mPendingScrollPosition, getItemCount() - 1);
            mOffsetX = (position % mTotalColumnCount) * mCellWidth;
            mOffsetY = (position / mTotalColumnCount) * mCellHeight;
            mPendingScrollPosition = RecyclerView.NO_POSITION;
        }
        mOffsetX = Math.max(0, Math.min(mOffsetX, maxOffsetX()));
        mOffsetY = Math.max(0, Math.min(mOffsetY, maxOffsetY()));
        fill(recycler);
        // Whatever was scrapped and not reused is no longer visible.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || mCellWidth == 0) {
            return 0;
        }
        int delta = Math.max(-mOffsetX, Math.min(dx, maxOffsetX() - mOffsetX));
        mOffsetX += delta;
        offsetChildrenHorizontal(-delta);
        fill(recycler);
        return delta;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0 || mCellHeight == 0) {
            return 0;
        }
        int delta = Math.max(-mOffsetY, Math.min(dy, maxOffsetY() - mOffsetY));
        mOffsetY += delta;
        offsetChildrenVertical(-delta);
        fill(recycler);
        return delta;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0) {
            return;
        }
        mPendingScrollPosition = position;
        requestLayout();
    }

    /**
     * Position of the cell at the top-left corner of the visible area (partly shown or not).
     */
    public int findFirstVisibleItemPosition() {
        if (getItemCount() == 0 || mCellWidth == 0 || mCellHeight == 0) {
            return RecyclerView.NO_POSITION;
        }
        int position = (mOffsetY / mCellHeight) * mTotalColumnCount + mOffsetX / mCellWidth;
        return Math.min(position, getItemCount() - 1);
    }

    private int rowCount() {
        return (getItemCount() + mTotalColumnCount - 1) / mTotalColumnCount;
    }

    private int visibleWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int maxOffsetX() {
        return Math.max(0, mTotalColumnCount * mCellWidth - visibleWidth());
    }

    private int maxOffsetY() {
        return Math.max(0, rowCount() * mCellHeight - visibleHeight());
    }

    /**
     * Removes the cells that left the visible area and adds the ones that entered it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int firstCol = mOffsetX / mCellWidth;
        int lastCol = Math.min(mTotalColumnCount - 1, (mOffsetX + Math.max(visibleWidth(), 1) - 1) / mCellWidth);
        int firstRow = mOffsetY / mCellHeight;
        int lastRow = Math.min(rowCount() - 1, (mOffsetY + Math.max(visibleHeight(), 1) - 1) / mCellHeight);

        SparseArray<View> attached = new SparseArray<>();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            int position = getPosition(child);
            int row = position / mTotalColumnCount;
            int col = position % mTotalColumnCount;
            if (row < firstRow || row > lastRow || col < firstCol || col > lastCol) {
                removeAndRecycleView(child, recycler);
            } else {
                attached.put(position, child);
            }
        }

        for (int row = firstRow; row <= lastRow; row++) {
            for (int col = firstCol; col <= lastCol; col++) {
                int position = row * mTotalColumnCount + col;
                if (position >= getItemCount() || attached.get(position) != null) {
                    continue;
                }
                View view = recycler.getViewForPosition(position);
                addView(view);
                measureChildWithMargins(view, 0, 0);
                int left = getPaddingLeft() + col * mCellWidth - mOffsetX;
                int top = getPaddingTop() + row * mCellHeight - mOffsetY;
                layoutDecorated(view, left, top, left + mCellWidth, top + mCellHeight);
            }
        }
    }
}
