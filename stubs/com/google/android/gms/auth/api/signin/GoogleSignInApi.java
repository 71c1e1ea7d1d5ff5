// Stand-in for Google Play services' GoogleSignInApi: no network and no account picker. The sign-in intent's
// result signs in the account set with GoogleSignIn.setAccount, or fails when none is set.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final int SIGN_IN_FAILED = 12500, SIGN_IN_CANCELLED = 12501;

    private GoogleSignInOptions pending;

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = client.getOptions(Auth.GOOGLE_SIGN_IN_API);
        if (options == null)
            throw new IllegalStateException("GoogleApiClient has no Auth.GOOGLE_SIGN_IN_API");
        synchronized (this) {
            pending = options;
        }
        return new Intent(ACTION_SIGN_IN).setPackage(client.getContext().getPackageName());
    }

    /** The outcome of the sign-in intent: no data means the user backed out. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInOptions options;
        synchronized (this) {
            options = pending;
            pending = null;
        }
        if (data == null) return new GoogleSignInResult(null, SIGN_IN_CANCELLED);
        GoogleSignInAccount account = GoogleSignIn.signIn(options != null && options.isEmailRequested());
        return new GoogleSignInResult(account, account != null ? 0 : SIGN_IN_FAILED);
    }
}
