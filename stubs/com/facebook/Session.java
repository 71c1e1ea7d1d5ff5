// Stand-in for the Facebook SDK 3.x com.facebook.Session: no network and no login screen. Opening signs in the
// account set with FacebookSdk.setAccount (state OPENED), or fails when none is set (CLOSED_LOGIN_FAILED). The
// outcome arrives later on the main thread through onActivityResult, as the login activity's result would.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.Collections;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private StatusCallback callback;
    private AccessToken accessToken;

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    /** Opens a new active session; without login UI there is no cached token to open it with, so null. */
    public static Session openActiveSession(final Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (!allowLoginUI) return null;
        final Session session = new Session();
        synchronized (Session.class) {
            activeSession = session;
        }
        session.callback = callback;
        session.state = SessionState.OPENING;
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                int resultCode = FacebookSdk.getAccountId() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                session.onActivityResult(activity, DEFAULT_AUTHORIZE_ACTIVITY_CODE, resultCode, null);
            }
        });
        return session;
    }

    /** Completes an opening login; true when the result was this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) return false;
        Exception exception = null;
        accessToken = resultCode == Activity.RESULT_OK
                ? FacebookSdk.newAccessToken(Collections.<String>emptySet()) : null;
        if (accessToken != null) {
            state = SessionState.OPENED;
        } else {
            state = SessionState.CLOSED_LOGIN_FAILED;
            exception = new FacebookException("Log in attempt aborted.");
        }
        if (callback != null) callback.call(this, state, exception);
        return true;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        state = SessionState.CLOSED;
        if (callback != null) callback.call(this, state, null);
    }
}
