package com.tortedex.beqbe.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortedex.beqbe.AppTestBase;

import server.Store;

/** Profile screens' tests: each one works on accounts of its own on the shared server. */
public abstract class ProfileTestBase extends AppTestBase {

    protected static final String PASS = "secret12";
    private static int n;

    /** A new account on the server (with its profile qube and showcase box). */
    protected static Store.User newUser(String name) {
        return server.store().createUser("u" + (++n) + "." + System.nanoTime() + "@test.local", PASS, name);
    }

    /** A new account, logged in through the app. */
    protected static Store.User newUserLoggedIn(String name) throws Exception {
        Store.User u = newUser(name);
        logIn(u.email, PASS);
        return u;
    }

    /** Whether the screen shows a text view with this text (a Snackbar's, for instance). */
    protected static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

}
