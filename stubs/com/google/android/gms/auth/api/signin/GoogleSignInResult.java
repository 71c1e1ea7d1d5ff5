// Stand-in for Google Play services' GoogleSignInResult.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final int statusCode;

    GoogleSignInResult(GoogleSignInAccount account, int statusCode) {
        this.account = account;
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0 && account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    /** 0 on success, 12500 when no account signed in, 12501 when cancelled. */
    public int getStatusCode() {
        return statusCode;
    }
}
