// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging: no network. Registering
// hands back a registration id made here, the same one for a sender until setRegistrationId changes it.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private static final Map<String, String> registrationIds = new HashMap<>();

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) instance = new GoogleCloudMessaging();
        return instance;
    }

    /** Sets the id the next register(senderId) hands back (a test or the start command). */
    public static synchronized void setRegistrationId(String senderId, String registrationId) {
        registrationIds.put(senderId, registrationId);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) throw new IllegalArgumentException("No senderIds");
        String key = String.join(",", senderIds);
        synchronized (GoogleCloudMessaging.class) {
            String id = registrationIds.get(key);
            if (id == null) {
                id = "gcm-" + UUID.randomUUID();
                registrationIds.put(key, id);
            }
            return id;
        }
    }
}
