package com.tortedex.beqbe.videotrimmer.interfaces;

/**
 * Interface definition for a callback to be invoked
 * when the source video is prepared for playing
 */

public interface OnK4LVideoListener {
    /**
     * Takes no arguments; the implementer must query the player state itself.
     */
    void onVideoPrepared();
}
