// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignIn: no network. It holds the
// device's Google account that a test or the start command sets (setAccount) and the one signed in to the app.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {

    private static GoogleSignInAccount deviceAccount;
    private static GoogleSignInAccount signedIn;

    private GoogleSignIn() {
    }

    /** The account that signs in next; a null id = no account, sign-ins fail. photoUrl may be null. */
    public static synchronized void setAccount(String id, String displayName, String email, String photoUrl) {
        deviceAccount = id == null ? null : new GoogleSignInAccount(id, displayName, email, photoUrl);
    }

    /** No account on the device any more, and none signed in. */
    public static synchronized void clearAccount() {
        deviceAccount = null;
        signedIn = null;
    }

    static synchronized GoogleSignInAccount signIn(boolean withEmail) {
        GoogleSignInAccount a = deviceAccount;
        signedIn = a == null ? null
                : withEmail ? a : new GoogleSignInAccount(a.getId(), a.getDisplayName(), null, a.photoUrl);
        return signedIn;
    }

    static synchronized void signOut() {
        signedIn = null;
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedIn;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }
}
