package com.tortedex.beqbe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Helpers for the old home, log in and sign up screens. */
public abstract class OldScreenTestBase extends OldQubeTestBase {

    protected static HomeActivity home(Intent intent) {
        return start(HomeActivity.class, intent);
    }

    protected static HomeActivity home() {
        return home(new Intent(app(), HomeActivity.class));
    }

    /** A user of one's own on the server, so counts of devices and alerts start at zero. */
    protected static Store.User newUser(String name) {
        String email = name.toLowerCase() + System.nanoTime() + "@test.local";
        return server.store().createUser(email, "secreto1", name);
    }

    /** Taps the button that shows the given text, as the user would. */
    protected static void tap(Activity a, int textRes) {
        View b = find(a.getWindow().getDecorView(), a.getString(textRes));
        if (b == null) throw new AssertionError("no button " + a.getString(textRes));
        b.performClick();
        idle();
    }

    private static View find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
