// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: no network and no login screen. A login signs
// in the account set with FacebookSdk.setAccount (onSuccess), or is cancelled when none is set (onCancel). The
// result arrives later on the main thread through the registered CallbackManager, as an activity result would.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.Profile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {

    public static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private CallbackManager callbackManager;
    private Set<String> requested = new HashSet<>();

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        manager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                finishLogin(resultCode, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        requested = new HashSet<>(permissions);
        FacebookSdk.post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    int resultCode = FacebookSdk.getAccountId() != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
                    callbackManager.onActivityResult(REQUEST_CODE, resultCode, null);
                }
            }
        });
    }

    private void finishLogin(int resultCode, FacebookCallback<LoginResult> callback) {
        String id = FacebookSdk.getAccountId();
        if (resultCode != Activity.RESULT_OK || id == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = FacebookSdk.newAccessToken(requested);
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token, requested));
        // The profile follows the token, as the SDK fetches it after the login.
        Profile.setCurrentProfile(FacebookSdk.newProfile());
    }
}
