/*
 * Drives the own-profile screen under Robolectric against the shared test server: it opens the
 * screen with the IS_MINE extra, clicks its buttons and checks the intents it starts and the share
 * records the server stores. Each test first logs in a new account through newUserLoggedIn, so the
 * screen loads that account's profile. open() calls runServices after setup so that the screen's
 * server calls have finished before any assertion.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Store;

public class ProfileActivityMainTest extends ProfileTestBase {

    /** As the cube menu's profile button (or, with a go_to_* flag, a grid cell) opens it. */
    private static ProfileActivityMain open(String... flags) throws Exception {
        // IS_MINE is always true here, so the screen shows the logged-in user's own profile; each
        // extra flag is added as a boolean extra set to true.
        Intent in = new Intent(app(), ProfileActivityMain.class).putExtra("com.tortedex.beqbe.IS_MINE", true);
        for (String f : flags) in.putExtra(f, true);
        ProfileActivityMain main = Robolectric.buildActivity(ProfileActivityMain.class, in).setup().get();
        runServices();
        return main;
    }

    @Test
    public void myProfileShowsMyNameAndOpensItsLists() throws Exception {
        Store.User me = newUserLoggedIn("Ana Mía");
        ProfileActivityMain main = open();
        assertEquals("Ana Mía", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        // buttons and screens are parallel arrays: clicking buttons[i] must start screens[i], so
        // the order of one must match the other.
        int[] buttons = {R.id.cubesRelParent, R.id.collectionsRelParent, R.id.seguidoresRelParent, R.id.seguidosRelParent, R.id.editProfileBtn};
        Class<?>[] screens = {ProfileActivityCreations.class, ProfileActivity2.class, ProfileActivityFollowers.class, ProfileActivityFollowed.class, EditProfileActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // intent started by its own click.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // Only the first four targets, which are the lists, must carry IS_MINE and the profile
            // whose creator_user_id is the logged-in user's id; for the editor at index 4 only the
            // class is checked.
            if (i < 4) {
                assertTrue(next.getBooleanExtra("com.tortedex.beqbe.IS_MINE", false));
                assertEquals(me.id, ((Profile) next.getSerializableExtra("com.tortedex.beqbe.PROFILE")).creator_user_id);
            }
        }
        // With the go_to_collections flag, the collections screen (ProfileActivity2) is started
        // with no click at all.
        main = open("go_to_collections");
        assertEquals(ProfileActivity2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingMyProfileOpensEachChannelAndRecordsTheShare() throws Exception {
        Store.User me = newUserLoggedIn("Compartidora");
        ProfileActivityMain main = open();
        // For each of the six channels the share button is clicked again and the dialog is looked
        // up by its "share" tag.
        int[] channels = {R.id.share_twitter, R.id.share_email, R.id.share_whatsapp, R.id.share_beqbe, R.id.share_face, R.id.share_google};
        for (int id : channels) {
            main.findViewById(R.id.shareProfileBtn).performClick();
            // idle() runs between the click and the lookup so that the dialog shown by the click
            // is there to be found.
            idle();
            DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("share");
            dialog.getDialog().findViewById(id).performClick();
            idle();
        }
        // runServices runs after all six clicks so that the share records sent by the services
        // reach the server before it is read.
        runServices();
        List<String> opened = new ArrayList<>();
        // Drains every started intent into "action data" strings, which makes the checks below
        // independent of order.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) opened.add(i.getAction() + " " + i.getDataString());
        assertTrue(opened.contains(Intent.ACTION_SENDTO + " mailto:"));
        // The tweet URL must contain the slug of the user's profile qube; the store keys that qube
        // by the user's id.
        assertTrue(opened.stream().anyMatch(o -> o.startsWith(Intent.ACTION_VIEW + " https://twitter.com/intent/tweet?text=") && o.contains(server.store().qubes.get(me.id).slug)));
        // The whatsapp channel ends in the no_whatsapp toast, yet the list below still expects a
        // whatsapp share to be recorded.
        assertEquals(main.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
        List<String> platforms = new ArrayList<>();
        for (JsonObject s : server.store().shares)
            if (s.get("user_id").getAsInt() == me.id && s.get("qube_id").getAsInt() == me.id) platforms.add(s.get("platform").getAsString());
        // The recorded order follows the channel order; share_email and share_beqbe both record
        // "mail", share_face records "facebook" and share_google records "google-plus".
        assertEquals(Arrays.asList("twitter", "mail", "whatsapp", "mail", "facebook", "google-plus"), platforms);
    }
}
