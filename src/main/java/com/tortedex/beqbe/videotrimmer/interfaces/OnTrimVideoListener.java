package com.tortedex.beqbe.videotrimmer.interfaces;

import android.net.Uri;

/**
 * Interface definition for a callback to be invoked
 * when a video file is finished trimmer
 */

public interface OnTrimVideoListener {
    /**
     * final on an interface parameter does not bind implementations. uri points to the trimmed
     * output.
     */
    void getResult(final Uri uri, long duration);

    void deleteAction();
    void onTrimStarted();
    void cancelAction();

    /**
     * message is a text meant for display; no exception is passed along with it.
     */
    void onError(String message);

    void onSaveAction();

    void backAction();
}
