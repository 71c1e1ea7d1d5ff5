/*
 * Opens another user's profile from the user id in the intent. It checks the shown name, the
 * followers link, sharing on Twitter, and the follow button editProfileBtn in both directions.
 * Users are created through ProfileTestBase in the shared test server's store, and the tests read
 * that store to see what the app sent. Refused follow and unfollow calls must leave the store
 * unchanged and show the matching error toast.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import server.Store;

public class OtherProfileActivityTest extends ProfileTestBase {

    /** As a cube's creator avatar opens it. */
    private static OtherProfileActivity open(int userId) throws Exception {
        // IS_MINE is false and USER_ID names the profile to show; runServices() lets that profile
        // arrive before the caller reads the views.
        Intent in = new Intent(app(), OtherProfileActivity.class).putExtra("com.tortedex.beqbe.IS_MINE", false)
                .putExtra("com.tortedex.beqbe.USER_ID", userId);
        OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, in).setup().get();
        runServices();
        return other;
    }

    @Test
    public void anotherUsersProfileShowsThemOpensTheirListsAndShares() throws Exception {
        Store.User me = newUserLoggedIn("Yo");
        Store.User bea = newUser("Bea Otra");
        OtherProfileActivity other = open(bea.id);
        assertEquals("Bea Otra", ((TextView) other.findViewById(R.id.user_name)).getText().toString());
        other.findViewById(R.id.seguidoresRelParent).performClick();
        Intent next = shadowOf(other).getNextStartedActivity();
        assertEquals(ProfileActivityFollowers.class.getName(), next.getComponent().getClassName());
        // The default here is true, so a missing IS_MINE extra fails the check.
        assertFalse(next.getBooleanExtra("com.tortedex.beqbe.IS_MINE", true));
        // The followers screen receives the shown user's Profile, matched by id.
        assertEquals(bea.id, ((Profile) next.getSerializableExtra("com.tortedex.beqbe.PROFILE")).id);

        other.findViewById(R.id.shareProfileBtn).performClick();   // sharing the profile, on Twitter
        idle();
        ((DialogFragment) other.getSupportFragmentManager().findFragmentByTag("share")).getDialog().findViewById(R.id.share_twitter).performClick();
        idle();
        // idle() handles the click on the looper, then runServices() lets the share record reach
        // the server.
        runServices();
        assertTrue(shadowOf(other).getNextStartedActivity().getDataString().startsWith("https://twitter.com/intent/tweet?text="));
        // The last entry in shares is the newest. Its user_id is the viewer, its qube_id carries
        // Bea's user id, and its platform is "twitter".
        JsonObject shared = server.store().shares.get(server.store().shares.size() - 1);
        assertEquals(Arrays.asList(me.id, bea.id, "twitter"), Arrays.asList(shared.get("user_id").getAsInt(), shared.get("qube_id").getAsInt(), shared.get("platform").getAsString()));
    }

    @Test
    public void followThenUnfollow() throws Exception {
        Store.User me = newUserLoggedIn("Seguidor");
        Store.User bea = newUser("Bea Seguida");
        // This intent has no IS_MINE extra, unlike the one built by open().
        Intent in = new Intent(app(), OtherProfileActivity.class).putExtra("com.tortedex.beqbe.USER_ID", bea.id);
        OtherProfileActivity other = Robolectric.buildActivity(OtherProfileActivity.class, in).setup().get();
        other.findViewById(R.id.editProfileBtn).performClick();   // before her profile has arrived: nothing is sent
        runServices();
        // The click made before the profile loaded created no follow on the server.
        assertFalse(server.store().follows(me.id, bea.id));
        other.findViewById(R.id.editProfileBtn).performClick();
        runServices();
        assertTrue(server.store().follows(me.id, bea.id));
        other.findViewById(R.id.editProfileBtn).performClick();
        runServices();
        assertFalse(server.store().follows(me.id, bea.id));
        // No toast appears in any of the three steps, so both calls were accepted.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void followAndUnfollowNeedLoginAndReportServerRefusal() throws Exception {
        Store.User bea = newUser("Bea Anónima");
        OtherProfileActivity other = open(bea.id);
        other.findViewById(R.id.editProfileBtn).performClick();
        idle();
        assertNotNull(other.getSupportFragmentManager().findFragmentByTag("log in"));
        // With no user stored, the tap shows the login fragment and starts no service.
        assertNull(shadowOf(app()).peekNextStartedService());

        // Logged in, but the server answers 422 (following oneself) instead of 201: the flag stays.
        Store.User me = newUserLoggedIn("Yo Misma");
        // Opening one's own id with IS_MINE false lets a follow of oneself be sent.
        other = open(me.id);
        other.findViewById(R.id.editProfileBtn).performClick();
        runServices();
        assertEquals(other.getString(R.string.error_following_user), ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().follows(me.id, me.id));

        // Unfollowing answered with 401 (the session ended on the server) instead of 204: the follow stays.
        Store.User bea2 = newUser("Bea Seguida");
        server.store().follow(me.id, bea2.id);
        other = open(bea2.id);
        // The removal runs while holding the store's own lock, so it cannot interleave with other
        // code that locks the store.
        synchronized (server.store()) {
            // Dropping every token that maps to me's id ends the session on the server while the
            // app still holds its token.
            server.store().tokens.values().removeIf(id -> id == me.id);
        }
        other.findViewById(R.id.editProfileBtn).performClick();
        runServices();
        assertEquals(other.getString(R.string.error_unfollowing_user), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().follows(me.id, bea2.id));
    }
}
