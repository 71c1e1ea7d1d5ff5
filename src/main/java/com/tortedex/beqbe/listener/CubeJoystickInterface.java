/*
 * Callbacks for a clicked cube and for a move given avance and orientation.
 */
package com.tortedex.beqbe.listener;

public interface CubeJoystickInterface {

    void onCubeClicked();
    void oncubeMoved(int avance, int orientation);
}
