/*
 * Handles drag events on the save-cube drop area. When a drag starts it sets the given background
 * on the cube view; on a drop onto the save target it reads a cube id and a saved flag from the
 * clip data, notifies the OnCubeDropped listener and hides the drop area. Drags labelled as the
 * floating button are left alone.
 */
package com.tortedex.beqbe.customlisteners;

import android.content.ClipData;
import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.views.FullscreenActivity;

public class MyDragListener implements View.OnDragListener {

    private final Drawable draw;
    private final View cube;
    private final FullscreenActivity.OnCubeDropped mListener;

    public MyDragListener(Drawable draw, View cube, FullscreenActivity.OnCubeDropped listener) {
        this.draw = draw;
        this.cube = cube;
        this.mListener = listener;
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        boolean result = false;

        // Drags of the floating button are not handled here
        if (event.getClipDescription() == null || !event.getClipDescription().getLabel().equals("FloatingButton")) {
            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    cube.setBackground(draw);
                    break;
                case DragEvent.ACTION_DROP:
                    if (v.getId() == R.id.guardar_cubo_big || v.getId() == R.id.saveCubeParent) {

                        if (v.getId() == R.id.guardar_cubo_big) {

                            int cubeId = 0;
                            boolean saved = false;
                            // Defaults are cube id 0 and saved false; the id stays 0 if the first
                            // item's text is not an integer.
                            if (event.getClipData() != null) {
                                ClipData clipData = event.getClipData();
                                ClipData.Item i = clipData.getItemAt(0);
                                try {
                                    cubeId = Integer.parseInt(i.getText().toString());
                                } catch (NumberFormatException ex) {
                                    ex.printStackTrace();
                                }

                                // A clip with more than one item marks the cube as saved.
                                saved = clipData.getItemCount() > 1;

                            }

                            if (mListener != null) mListener.onCubeDropped(cubeId, saved);

                            // A drop on the save target hides its parent; a drop on the parent
                            // container hides only that container.
                            ViewGroup viewgroup = ((ViewGroup) v.getParent());
                            viewgroup.setVisibility(View.GONE);
                        } else {
                            v.setVisibility(View.GONE);
                        }

                    }

                    break;
                default:
                    break;
            }
            // All other drags get true, which keeps the view receiving the rest of the drag.
            result = true;
        }

        return result;
    }
}
