// Stand-in for Google Analytics SDK v3's com.google.analytics.tracking.android.Tracker: no network. Fields set on
// the tracker go with every later hit; sent hits are logged and kept in memory (getHits).
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final Map<String, String> fields = new HashMap<>();
    private final List<Map<String, String>> hits = new ArrayList<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** A null value clears the field. */
    public synchronized void set(String key, String value) {
        if (value == null) fields.remove(key);
        else fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
        Log.d("GAv3", "hit " + hit);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
