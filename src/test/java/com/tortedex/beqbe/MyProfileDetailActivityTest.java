/*
 * Tests my profile and its friends screen. The showcase tab lists the cube placed in the user's
 * first box. The library tab lists the library, filtered by name without regard to case. The
 * friends screen lists accepted friendships and invites friends through the Facebook SDK: first
 * the log in fails with no account, then it logs in and sends, then it cancels with the session
 * already open.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.Session;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class MyProfileDetailActivityTest extends OldScreenTestBase {

    /**
     * The name of the cube model at a grid position.
     */
    static String name(GridView grid, int i) {
        return ((Qube) grid.getAdapter().getItem(i)).getName();
    }

    @Test
    public void showsShowcaseAndFilteredLibraryThenInvitesFacebookFriends() throws Exception {
        Store st = server.store();
        User me = newUserLoggedIn("Yo");
        Store.User mine = st.users.get((int) me.getId());
        Store.Qube soup = st.createQube(mine, "Sopa fría");
        // Placing the cube in the user's first box is what puts it in the showcase.
        st.boxesOf(mine.id).get(0).qubeIds.add(soup.id);
        // Adds a library record for a seeded cube, giving the library one entry this user did not
        // make.
        st.addLibRec(mine.id, seededQube("Gazpacho andaluz").id, "Subscription");
        Store.Friendship f = new Store.Friendship();
        f.fromId = mine.id;
        f.toId = newUser("Luz").id;
        f.status = "accepted";
        // An accepted friendship from this user, which the friends screen must list.
        st.friendships.add(f);

        MyProfileDetailActivity a = start(MyProfileDetailActivity.class, new Intent(app(), MyProfileDetailActivity.class));
        assertEquals("Yo", ((TextView) a.findViewById(R.id.qube_title)).getText().toString());
        GridView grid = a.findViewById(R.id.qubeGridViewSimple);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Sopa fría", name(grid, 0));
        a.findViewById(R.id.library_tab).performClick();
        assertEquals(3, grid.getAdapter().getCount());   // my profile, my qube, the saved one
        ((EditText) a.findViewById(R.id.library_search)).setText("GAZ");
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Gazpacho andaluz", name(grid, 0));
        a.findViewById(R.id.showcase_tab).performClick();
        assertEquals("Sopa fría", name(grid, 0));

        a.findViewById(R.id.qube_friends).performClick();
        idle();
        MyProfileFriendsActivity friends = start(MyProfileFriendsActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals("Luz", name((GridView) friends.findViewById(R.id.qubeGridViewSimple), 0));
        java.lang.reflect.Field active = Session.class.getDeclaredField("activeSession");   // none left by other tests
        active.setAccessible(true);
        // The static field is cleared by reflection so that the first click starts with no open
        // session.
        active.set(null, null);
        try {
            friends.findViewById(R.id.addFriendsButton).performClick();   // no Facebook account: the log in fails
            idle();
            // The account the SDK logs in with next; finally clears it so later tests see none.
            FacebookSdk.setAccount("77", "Yo", "yo@fb.local", "fb-token");
            friends.findViewById(R.id.addFriendsButton).performClick();   // logs in again
            idle();
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(friends.getString(R.string.facebook_request_message), shadowOf(d).getMessage().toString());
            // The positive button sends the request.
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals("Request sent", toast());
            friends.findViewById(R.id.addFriendsButton).performClick();   // the session is open now
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertEquals("Request cancelled", toast());
        } finally {
            FacebookSdk.clearAccount();
        }
    }
}
