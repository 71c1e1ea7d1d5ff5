package com.tortedex.beqbe.videotrimmer.interfaces;

/**
 * Interface definition for a callback to be invoked
 * when the playback progress changes
 */

public interface OnProgressVideoListener {
    /**
     * time is a position out of max; scale is passed through with no meaning given here.
     */
    void updateProgress(int time, int max, float scale);
}
