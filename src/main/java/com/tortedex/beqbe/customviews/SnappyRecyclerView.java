/*
 * A RecyclerView that moves in whole cells. Its gesture detector sees touches before the children,
 * and a fling becomes a smooth scroll of one to three column widths and/or row heights in one of
 * eight directions. Each time scrolling comes to rest, a nearby item is lined up with the top-left
 * corner. Cell size comes from setColWidth and setColHeight, setCubeIsOpen turns flinging off, and
 * the layout manager must be a FixedGridLayoutManager.
 */
package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class SnappyRecyclerView extends RecyclerView implements GestureDetector.OnGestureListener {

    /**
     * Both start at 0, so flings scroll nothing until they are set.
     */
    private int colWidth;
    private int colHeight;
    private GestureDetector gestureScanner;
    private static final int SWIPE_MIN_DISTANCE = 50;
    private static final int SWIPE_THRESHOLD_VELOCITY = 300;
    private boolean cubeIsOpen = false;

    private int direction = 0;

    public SnappyRecyclerView(Context context) {
        super(context);

        if (gestureScanner == null) {
            gestureScanner = new GestureDetector(context, this);
        }
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (gestureScanner == null) {
            gestureScanner = new GestureDetector(context, this);
        }
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (gestureScanner == null) {
            gestureScanner = new GestureDetector(context, this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Of the listener methods only onFling returns true, so touches are taken from the
        // children only once the detector recognises a fling.
        return (gestureScanner.onTouchEvent(e));

    }

    public void setColWidth(int colWidth) {
        this.colWidth = colWidth;
    }

    public void setColHeight(int colHeight) {
        this.colHeight = colHeight;
    }



    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        switch (state) {
            case SCROLL_STATE_IDLE:


                // The cast fails unless the layout manager is a FixedGridLayoutManager.
                int position = ((FixedGridLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();

                Log.d("First visible item", position + "");

                // The item checked is the one 21 positions past the first visible one; if it is
                // not laid out, no snap happens.
                View view = getLayoutManager().findViewByPosition(position + 21);

                if (view != null) {
                    int height = view.getMeasuredHeight();
                    int width = view.getMeasuredWidth();

                    Log.d("View height", height + "");
                    Log.d("View width", width + "");

                    int left = view.getLeft();
                    int top = view.getTop();


                    Log.d("View left", left + "");
                    Log.d("View top", top + "");

                    //Snaps the top-left of the item to root view of recycler
                    if (left < -2 && left > -width && top > 2 && top < height) {
                        scrollBy(left, top);
                    }

                    //Snaps only horizontally to left
                    else if (left < 0 && left > -width) {
                        scrollBy(left, 0);
                    }

                    //Snaps only vertically to top
                    else if (top > 2 && top < height) {
                        scrollBy(0, top);
                    }
                }

                break;

        }
    }

    public void setCubeIsOpen(boolean open) {
        this.cubeIsOpen = open;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // While a cube is open the fling is not intercepted and no step scroll is made.
        if (cubeIsOpen)
            return false;

        int times = 1;
        int direction = 0;


        // Diagonals are tested first and need both axes past 50 px and 300 px/s; after that,
        // horizontal tests win over vertical ones. Codes 1 and 2 are horizontal, 3 and 4 vertical,
        // 5 to 8 diagonal, and 0 means none matched.
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// right to left swipe up
            direction = 5;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// left to right swipe up
            direction = 6;
        } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// right to left swipe down
            direction = 8;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// left to right swipe down
            direction = 7;
        } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {// right to left swipe
            direction = 1;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {// left to right swipe
            direction = 2;
        } else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// Bottom to up swipe
            direction = 3;
        } else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {// Top to down Swipe
            direction = 4;

        }

        float scrollX = Math.abs(velocityX);

        float scrollY = Math.abs(velocityY);

        // Diagonals step by either speed, vertical flings by the Y speed, horizontal ones by the X
        // speed: above 2000 px/s gives 2 steps, above 4000 gives 3. Example: a right-to-left fling
        // at 2500 px/s gives times 2 and smoothScrollBy(2 * colWidth, 0).
        if (direction > 4) {
            if (scrollX > 4000 || scrollY > 4000) {
                times = 3;
            } else if (scrollX > 2000 || scrollY > 2000) {
                times = 2;
            }
        } else if (direction > 2) {
            if (scrollY > 4000) {
                times = 3;
            } else if (scrollY > 2000) {
                times = 2;
            }
        } else {
            if (scrollX > 4000) {
                times = 3;
            } else if (scrollX > 2000) {
                times = 2;
            }
        }

        Log.d("SnappyRecyclerView", "ScrollX: " + scrollY);
        Log.d("SnappyRecyclerView", "ScrollY: " + scrollX);


        final LinearInterpolator decelerator = new LinearInterpolator();
        float value = 3f;
        decelerator.getInterpolation(value);


        switch (direction) {
            case 1:
                smoothScrollBy(colWidth*times, 0);
                break;
            case 2:
                smoothScrollBy(-colWidth*times, 0);
                break;
            case 3:
                smoothScrollBy(0, colHeight*times);
                break;
            case 4:
                smoothScrollBy(0, -colHeight*times);
                break;
            case 5:
                smoothScrollBy(colWidth*times, colHeight*times);
                break;
            case 6:
                smoothScrollBy(-colWidth*times, colHeight*times);
                break;
            case 7:
                smoothScrollBy(-colWidth*times, -colHeight*times);
                break;
            case 8:
                smoothScrollBy(colWidth*times, -colHeight*times);
                break;
            default:
                break;
        }

        // True even when no direction matched, so every fling the detector reports is intercepted.
        return true;
    }
}
