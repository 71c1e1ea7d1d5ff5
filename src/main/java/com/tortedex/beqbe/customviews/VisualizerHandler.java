/*
 * Maps each incoming level to one of four fixed amplitudes for the visualization's first layer.
 */
package com.tortedex.beqbe.customviews;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    protected void onDataReceivedImpl(Float data, int layersCount, float[] dBmArray, float[] ampsArray) {

        Float amplitude2 = data / 100f;

        Float amplitude = amplitude2;

        // Level/100 steps: up to 0.5 gives 0, up to 0.6 gives 0.2, up to 0.7 gives 0.6, and above
        // that 1, so data 65 gives 0.6.
        if (amplitude2 <= 0.5) {
            amplitude = 0f;
        } else if (amplitude2 > 0.5 && amplitude2 <= 0.6) {
            amplitude = 0.2f;
        } else if (amplitude2 > 0.6 && amplitude2 <= 0.7) {
            amplitude = 0.6f;
        } else if (amplitude2 > 0.7) {
            amplitude = 1f;
        }

        // Only index 0 of each array is set; any exception, such as from an empty array, is
        // ignored.
        try {
            dBmArray[0] = amplitude;
            ampsArray[0] = amplitude;
        }catch(Exception e){

        }

    }

    public void stop () {
        try {
            calmDownAndStopRendering();
        }catch(Exception e){

        }
    }

}
