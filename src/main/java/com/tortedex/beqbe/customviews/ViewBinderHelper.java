package com.tortedex.beqbe.customviews;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the open/closed state of SwipeRevealLayout rows by item id, so a recycled row shows the
 * state of the item it is bound to, not that of the item it showed before.
 */
public class ViewBinderHelper {

    private final Map<String, Boolean> openStates = new HashMap<>();

    public void bind(SwipeRevealLayout layout, final String id) {
        // Detach first, so restoring the state doesn't record it under the row's previous id.
        layout.setStateListener(null);
        Boolean open = openStates.get(id);
        if (open != null && open) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setStateListener(new SwipeRevealLayout.StateListener() {
            @Override
            public void onStateChanged(SwipeRevealLayout l, boolean isOpen) {
                openStates.put(id, isOpen);
            }
        });
    }
}
