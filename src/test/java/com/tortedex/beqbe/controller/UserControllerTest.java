/*
 * Robolectric tests that log a user in with oldLogIn and drive HomeActivity and
 * MyProfileDetailActivity against the in-memory server store. They check push registration, the
 * unread-alert bubble and log out through the store's device list, shared preferences,
 * UserController and the Facebook session. The devices helper counts one user's registered tokens
 * before and after each step. Each UI step is followed by idle(), so queued work runs before the
 * asserts read any state.
 */
package com.tortedex.beqbe.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.Session;
import com.tortedex.beqbe.HomeActivity;
import com.tortedex.beqbe.MyProfileDetailActivity;
import com.tortedex.beqbe.OldScreenTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import server.Store;

/** Push registration and the unread bubble, and log out. */
public class UserControllerTest extends OldScreenTestBase {

    /**
     * Returns the push tokens the store holds for user u, in store order. An empty list means the
     * user has no registered device.
     */
    static List<String> devices(Store.User u) {
        return server.store().devices.stream().filter(d -> d.userId == u.id).map(d -> d.token).collect(Collectors.toList());
    }

    @Test
    public void homeRegistersTheDeviceAgainAfterAnUpdateAndShowsTheUnreadCount() {
        Store.User u = newUser("Ana");
        oldLogIn(u.email, "secreto1");
        Store.Device old = new Store.Device();
        old.userId = u.id;
        old.token = "gcm-old";
        old.kind = "android";
        server.store().devices.add(old);
        // Stores "gcm-old" with an app version of -7 under HomeActivity's preferences. The asserts
        // below expect Home to treat that id as stale and register again.
        app().getSharedPreferences("HomeActivity", 0).edit().putString(UserController.PROPERTY_REG_ID, "gcm-old").putInt("appVersion", -7).commit();
        // Adds three unread alerts that the user sends to themselves, so the bubble should read
        // "3".
        for (int i = 0; i < 3; i++) server.store().alert(u.id, u.id, "Subscription", "aviso " + i, 0);

        org.robolectric.android.controller.ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        HomeActivity home = c.get();
        List<String> tokens = devices(u);
        assertEquals(1, tokens.size());
        // The old token is replaced rather than added to: exactly one token remains, and it is a
        // fresh "gcm-" one.
        assertTrue(tokens.get(0).startsWith("gcm-") && !tokens.get(0).equals("gcm-old"));
        // Home also saved the new token back under PROPERTY_REG_ID, so the next start can compare
        // against it.
        assertEquals(tokens.get(0), app().getSharedPreferences("HomeActivity", 0).getString(UserController.PROPERTY_REG_ID, ""));
        assertTrue(home.findViewById(R.id.message_bubble).isShown());
        assertEquals("3", ((TextView) home.findViewById(R.id.message_bubble_text)).getText().toString());

        // Eight more alerts make 11 unread, and the bubble then shows "+9" instead of the count.
        for (int i = 0; i < 8; i++) server.store().alert(u.id, u.id, "Subscription", "más " + i, 0);
        // Pausing and resuming makes Home read the count again, and idle() lets the reply land
        // before the assert.
        c.pause().resume();
        idle();
        assertEquals("+9", ((TextView) home.findViewById(R.id.message_bubble_text)).getText().toString());
        // Once every alert is read, the next resume must hide the bubble entirely.
        server.store().alertsOf(u.id).forEach(a -> a.read = true);
        c.pause().resume();
        idle();
        assertFalse(home.findViewById(R.id.message_bubble).isShown());
    }

    @Test
    public void logOutFromTheProfileOptionsEndsTheSessionEverywhere() {
        Store.User u = newUser("Berta");
        oldLogIn(u.email, "secreto1");
        HomeActivity home = home();
        assertEquals(1, devices(u).size());
        // Gives the test Facebook SDK an account so the session below can open. The finally block
        // clears it so later tests start without one.
        FacebookSdk.setAccount("10", "Berta", u.email, "fb-token");
        Session session = Session.openActiveSession(home, true, null);
        idle();
        assertTrue(session.isOpened());
        try {
            MyProfileDetailActivity profile = start(MyProfileDetailActivity.class, new Intent(app(), MyProfileDetailActivity.class));
            // Opens the profile's config menu and picks the first item of its list dialog, which
            // is log out.
            shadowOf(profile).clickMenuItem(R.id.action_config);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            idle();
            // Log out must remove the server-side device, clear the auth token, the controller's
            // logged-in flag and the Facebook session, and start HomeActivity.
            assertTrue(devices(u).isEmpty());
            assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("auth_token", null));
            assertFalse(UserController.getController().isUserLogued());
            assertFalse(session.isOpened());
            assertEquals(HomeActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        } finally {
            FacebookSdk.clearAccount();
        }
    }
}
