// Stand-in for Google Analytics SDK v3's com.google.analytics.tracking.android.MapBuilder: builds hit parameters.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

    private final Map<String, String> params = new HashMap<>();

    /**
     * This is private in this stub, while the SDK's MapBuilder offers set as a public method.
     */
    private MapBuilder set(String key, String value) {
        if (value != null) params.put(key, value);
        return this;
    }

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    /** value may be null. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
