/*
 * Lets a layout placed in a FrameLayout be dragged by touch while still reporting taps. On down it
 * stores the offset between the raw pointer and the layout's margins. Each move reports new top
 * and left margins to a CubeJoystickInterface. Lifting counts as a click only if the pointer never
 * moved past a small threshold.
 */
package com.tortedex.beqbe.customlisteners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortedex.beqbe.listener.CubeJoystickInterface;

public class MyOnTouchListener implements View.OnTouchListener {

    private float mDownX;
    private float mDownY;
    private boolean isOnClick;
    private CubeJoystickInterface mListener;
    private RelativeLayout mRelLay;
    private LinearLayout mlinLay;
    private int _xDelta;
    private int _yDelta;

    public MyOnTouchListener(CubeJoystickInterface listener, LinearLayout linLay) {
        mListener = listener;
        mlinLay = linLay;
    }

    public MyOnTouchListener(CubeJoystickInterface listener, RelativeLayout linLay) {
        mListener = listener;
        mRelLay = linLay;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();

        int eventAction = event.getAction() & MotionEvent.ACTION_MASK;

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                FrameLayout.LayoutParams lParams = null;
                if (mRelLay != null) {
                    // The layout must sit in a FrameLayout, since its params are cast to that
                    // type; with neither layout set, the old offsets stay.
                    lParams = (FrameLayout.LayoutParams) mRelLay.getLayoutParams();
                } else if (mlinLay != null) {
                    lParams = (FrameLayout.LayoutParams) mlinLay.getLayoutParams();
                }
                if (lParams != null) {
                    // Example: raw X 300 with left margin 100 gives 200; a move to raw X 350 then
                    // reports x 150, so the layout follows the finger.
                    _xDelta = X - lParams.leftMargin;
                    _yDelta = Y - lParams.topMargin;
                }
                isOnClick = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated like up, and isOnClick is only reset by the next down.
                if (isOnClick && mListener != null) {
                    mListener.onCubeClicked();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                final float SCROLL_THRESHOLD = 10;
                // Distances are in view-local pixels from the down point; past 10 on either axis
                // the gesture stays a drag until the next down.
                if (isOnClick &&
                        (Math.abs(mDownX - event.getX()) > SCROLL_THRESHOLD || Math.abs(mDownY - event.getY()) > SCROLL_THRESHOLD)) {
                    isOnClick = false;
                }
                final int y = Y - _yDelta;
                final int x = X - _xDelta;
                if(mListener!=null){
                    // Top comes first, then left, and moves are reported even while the gesture
                    // still counts as a click.
                    mListener.oncubeMoved(y, x);
                }
                break;
        }
        return true;
    }
}
