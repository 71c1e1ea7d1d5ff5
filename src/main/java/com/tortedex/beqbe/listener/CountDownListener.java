/*
 * Callbacks for a countdown: formatted remaining time on each tick, then finish.
 */
package com.tortedex.beqbe.listener;

public interface CountDownListener {
    void onTick(CharSequence formatTime);
    void onFinish();
}
