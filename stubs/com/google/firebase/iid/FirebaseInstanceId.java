// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: no network. The push token is made here on
// first use and stays until setToken replaces it (a test or the start command; null = not generated yet).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private static String token;
    private static boolean made;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public static synchronized void setToken(String newToken) {
        token = newToken;
        made = true;
    }

    public synchronized String getToken() {
        if (!made) setToken("fcm-" + UUID.randomUUID());
        return token;
    }
}
