package com.tortedex.beqbe.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Sends a refreshed push token to the server (MyIntentService stores it once the server took it).
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        MyIntentService.startUpdatingFCMToken(this, FirebaseInstanceId.getInstance().getToken());
    }
}
