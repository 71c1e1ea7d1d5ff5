// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): no network. It holds the Facebook account that a
// test or the start command signs in with (setAccount) and the links that account shares.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class FacebookSdk {

    private static String id, name, email, token;
    private static final List<ShareLinkContent> sharedLinks = new ArrayList<>();

    private FacebookSdk() {
    }

    /** The account that logs in next (LoginManager, Session); null id = no account, logins are cancelled. */
    public static synchronized void setAccount(String userId, String userName, String userEmail, String accessToken) {
        id = userId;
        name = userName;
        email = userEmail;
        token = accessToken;
    }

    /** No account any more: also logs out (current token and profile) and empties the feed. */
    public static void clearAccount() {
        setAccount(null, null, null, null);
        synchronized (FacebookSdk.class) {
            sharedLinks.clear();
        }
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    static synchronized String[] account() {
        return id == null ? null : new String[]{id, name, email, token};
    }

    public static String getAccountId() {
        String[] a = account();
        return a == null ? null : a[0];
    }

    /** A token for the account with the granted permissions, or null with no account. */
    public static AccessToken newAccessToken(Set<String> permissions) {
        String[] a = account();
        return a == null ? null : new AccessToken(a[3], a[0], permissions);
    }

    public static Profile newProfile() {
        String[] a = account();
        return a == null ? null : new Profile(a[0], a[1]);
    }

    /** Publishes a link on the account's feed; returns the post id, or null with no account. */
    public static synchronized String publish(ShareLinkContent content) {
        if (id == null) return null;
        sharedLinks.add(content);
        return id + "_" + sharedLinks.size();
    }

    public static synchronized List<ShareLinkContent> getSharedLinks() {
        return new ArrayList<>(sharedLinks);
    }

    /** Runs r on the main thread later, as the SDK delivers its results. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
