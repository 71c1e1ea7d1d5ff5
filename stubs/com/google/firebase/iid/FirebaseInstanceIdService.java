// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceIdService: no network, no Play services.
// After FirebaseInstanceId.setToken the push host (a test or the start command) starts the service, which
// tells the app through onTokenRefresh.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
