/*
 * Formats each CountDownTimer tick as "00:SS" text for a CountDownListener and passes the finish
 * on.
 */
package com.tortedex.beqbe.customlisteners;

import android.os.CountDownTimer;

import com.tortedex.beqbe.listener.CountDownListener;

public class MyCountDownTimer extends CountDownTimer {

    private CountDownListener mListener;

    public MyCountDownTimer(long millisInFuture, long countDownInterval, CountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.mListener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Whole seconds, rounded down: 7500 ms gives 7, padded to "07", so "00:07"; minutes stay
        // 00, so above 59999 ms the seconds pass 59.
        CharSequence chars = String.valueOf(millisUntilFinished / 1000);
        if (millisUntilFinished < 10000)
            chars = "0" + chars;

        chars = "00:" + chars;

        mListener.onTick(chars);
    }

    @Override
    public void onFinish() {
        mListener.onFinish();
    }
}
