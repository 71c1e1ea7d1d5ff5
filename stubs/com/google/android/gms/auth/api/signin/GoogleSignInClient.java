// Stand-in for Google Play services' GoogleSignInClient: signs the app's Google account out, locally.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInClient {
    GoogleSignInClient(GoogleSignInOptions options) {
    }

    public void signOut() {
        GoogleSignIn.signOut();
    }
}
