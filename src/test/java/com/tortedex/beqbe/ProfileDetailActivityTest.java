/*
 * Robolectric tests of the profile screen, run against the in-process server whose store each test
 * seeds by hand with users, qubes, boxes, friendships, links and library records. Each click that
 * should open another screen is checked by taking the started intent from the activity's shadow
 * and starting that screen with start(...), so one test walks profile, friends list, collections,
 * box contents and more info in turn. The second test drives the options dialog through the
 * friendship states none, pending and accepted, using choose from QubeDetailActivityTest.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;

import java.util.List;

import server.Store;

public class ProfileDetailActivityTest extends OldScreenTestBase {

    /**
     * The extra "qube" is an empty Qube and only "qubeId" carries the id, boxed as Long. The title
     * assertion below expects "Ana", which shows the screen loads the profile from the server by
     * that id.
     */
    static Intent profile(int id) {
        return new Intent(app(), ProfileDetailActivity.class).putExtra("qube", new Qube()).putExtra("qubeId", Long.valueOf(id));
    }

    @Test
    public void showsAProfileItsFriendsAndItsCollections() {
        Store st = server.store();
        Store.User ana = newUser("Ana");
        Store.User luz = newUser("Luz");
        Store.Qube q = st.createQube(ana, "Tarta de queso");
        // The user's first box is treated as the showcase; the collections list is later expected
        // to leave it out, so only "Postres" is counted.
        Store.Box showcase = st.boxesOf(ana.id).get(0);
        showcase.qubeIds.add(q.id);
        // A second box is built field by field with a fresh id from nextId and put straight into
        // the store's map, so the profile has exactly one collection to show.
        Store.Box box = new Store.Box();
        box.id = st.nextId();
        box.userId = ana.id;
        box.name = "Postres";
        box.qubeIds.add(q.id);
        st.boxes.put(box.id, box);
        // One accepted friendship from Ana to Luz, which is why the friends button is expected to
        // read "1" and the friends list to hold only Luz.
        Store.Friendship f = new Store.Friendship();
        f.fromId = ana.id;
        f.toId = luz.id;
        f.status = "accepted";
        st.friendships.add(f);
        // The link is what the more-info screen is later expected to list and open as the intent's
        // data.
        Store.Link link = new Store.Link();
        link.id = st.nextId();
        link.userId = ana.id;
        link.url = "https://ana.example/";
        st.links.put(link.id, link);

        ProfileDetailActivity a = start(ProfileDetailActivity.class, profile(ana.id));
        assertEquals("Ana", ((TextView) a.findViewById(R.id.qube_title)).getText().toString());
        assertEquals("1", ((Button) a.findViewById(R.id.qube_friends)).getText().toString());
        GridView grid = a.findViewById(R.id.qubeGridViewSimple);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Tarta de queso", ((Qube) grid.getAdapter().getItem(0)).getName());

        a.findViewById(R.id.qube_friends).performClick();
        idle();
        Intent friends = shadowOf(a).getNextStartedActivity();
        GenericQubeListActivity list = start(GenericQubeListActivity.class, friends);
        GridView people = list.findViewById(R.id.qubeGridViewSimple);
        assertEquals(1, people.getAdapter().getCount());
        assertEquals("Luz", ((Qube) people.getAdapter().getItem(0)).getName());

        // collectionsClick is called directly with a null view, so the handler must not use its
        // argument.
        a.collectionsClick(null);
        ProfileCollectionsActivity cols = start(ProfileCollectionsActivity.class, shadowOf(a).getNextStartedActivity());
        ListView boxes = cols.findViewById(R.id.simple_list);
        assertEquals(1, boxes.getAdapter().getCount());   // the showcase is left out
        assertEquals("Postres", boxes.getAdapter().getItem(0));
        // Tapping row 0 opens the box's contents, whose header is expected to carry the box name.
        shadowOf(boxes).performItemClick(0);
        GenericQubeListActivity inBox = start(GenericQubeListActivity.class, shadowOf(cols).getNextStartedActivity());
        assertEquals("Postres", ((TextView) inBox.findViewById(R.id.header_title)).getText().toString());
        ProfileDetailActivity gone = start(ProfileDetailActivity.class, profile(999999));   // no such profile
        assertEquals(a.getString(R.string.error_general), toast());
        assertTrue(gone.isFinishing());
        // The box's screen started before the failed profile still holds its qube, so the failure
        // does not disturb other open screens.
        assertEquals("Tarta de queso", ((Qube) ((GridView) inBox.findViewById(R.id.qubeGridViewSimple)).getAdapter().getItem(0)).getName());

        a.findViewById(R.id.qube_image).performClick();   // the header: more info, with the profile's links
        QubeDetailMoreInfoActivity info = start(QubeDetailMoreInfoActivity.class, shadowOf(a).getNextStartedActivity());
        TextView shown = info.findViewById(R.id.simple_cell_title);
        assertEquals("https://ana.example/", shown.getText().toString());
        ((android.view.View) shown.getParent()).performClick();
        assertEquals("https://ana.example/", shadowOf(info).getNextStartedActivity().getDataString());
    }

    /**
     * Opens the menu's options item and takes the most recent dialog from ShadowDialog, cast to
     * the framework AlertDialog class.
     */
    static android.app.AlertDialog options(ProfileDetailActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_options);
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** A friendship from the asking side: request, a second tap while pending does nothing, delete once accepted. */
    @Test
    public void friendshipIsRequestedFromTheProfileAndRemovedOnceAccepted() {
        Store st = server.store();
        User me = newUserLoggedIn("Pide");
        Store.User ana = newUser("Ana");
        Store.LibRec saved = st.addLibRec((int) me.getId(), ana.id, "Subscription");   // a saved profile: its last access is sent
        // The epoch date makes the check below meaningful: any real access time set by opening the
        // profile is greater than 0.
        saved.lastAccess = new java.util.Date(0);
        // The library is reloaded synchronously so the app knows the profile is saved before the
        // screen starts.
        com.tortedex.beqbe.controller.LibraryController.getController().loadLibrarySynchronous();
        ProfileDetailActivity a = start(ProfileDetailActivity.class, profile(ana.id));
        assertTrue(saved.lastAccess.getTime() > 0);
        android.app.AlertDialog o = options(a);
        // With no friendship yet, the first option carries the friendship_rejected_title label and
        // choosing it sends a request.
        assertEquals(a.getString(R.string.friendship_rejected_title), o.getListView().getAdapter().getItem(0));
        QubeDetailActivityTest.choose(o, 0);
        assertEquals(a.getString(R.string.sent), toast());
        // The friendship is looked up from the asking side, me to Ana, and is expected to be
        // pending with a FriendshipRequest alert waiting for Ana.
        Store.Friendship f = st.friendship((int) me.getId(), ana.id);
        assertEquals("pending", f.status);
        assertTrue(st.alertsOf(ana.id).get(0).type.equals("FriendshipRequest"));

        o = options(a);
        // While pending, the same item shows friendship_pending_title; choosing it gives
        // error_general and leaves the status unchanged.
        assertEquals(a.getString(R.string.friendship_pending_title), o.getListView().getAdapter().getItem(0));
        QubeDetailActivityTest.choose(o, 0);
        assertEquals(a.getString(R.string.error_general), toast());
        assertEquals("pending", f.status);

        f.status = "accepted";   // Ana accepts (see ConversationsAlertsActivityTest)
        // A reload is needed for the app to see the status changed in the store; then the item
        // reads friendship_accepted_title and choosing it deletes the friendship, so the lookup
        // returns null.
        com.tortedex.beqbe.controller.LibraryController.getController().loadLibrarySynchronous();
        o = options(a);
        assertEquals(a.getString(R.string.friendship_accepted_title), o.getListView().getAdapter().getItem(0));
        QubeDetailActivityTest.choose(o, 0);
        assertEquals(a.getString(R.string.sent), toast());
        assertEquals(null, st.friendship((int) me.getId(), ana.id));
    }
}
