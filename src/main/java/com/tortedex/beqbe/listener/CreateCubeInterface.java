/*
 * Single callback reporting that creating a cube was canceled.
 */
package com.tortedex.beqbe.listener;

public interface CreateCubeInterface {
    void onCreateCanceled();
}
