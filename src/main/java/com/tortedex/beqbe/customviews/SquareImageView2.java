package com.tortedex.beqbe.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Square ImageView that takes the shorter of its measured sides, so it never grows past the room
 * it was given in either direction (SquareImageView follows the width only).
 */
public class SquareImageView2 extends AppCompatImageView {

    public SquareImageView2(Context context) {
        super(context);
    }

    public SquareImageView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int side = height > 0 ? Math.min(getMeasuredWidth(), height) : getMeasuredWidth();
        setMeasuredDimension(side, side);
    }
}
