/*
 * Tests following contacts and inviting contacts, using a stub address book. PhoneBook is
 * registered under ContactsContract.AUTHORITY and answers two queries: the list of contact ids,
 * and the name and e-mail of one id. phoneBook() fills its static data, registers it and grants
 * READ_CONTACTS, so it must run before the screen is built. ContactsActivity lists contacts who
 * are registered users and follows the selected ones. Its confirmation leads to
 * InviteContactsActivity, which lists the remaining contacts and records invitations.
 * okOnConfirmation presses OK on the dialog tagged CONFIRM_DIALOG that both screens show.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** Following phone contacts who are on the platform, and inviting the others by e-mail. */
public class ContactsActivityTest extends SocialTestBase {

    /** The phone's address book: one e-mail per contact, the contact id is its row. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static so the provider instance Robolectric creates reads the rows phoneBook set. Each
         * row is {name, e-mail}.
         */
        static String[][] people;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The contacts URI returns one _ID per person: the row index as a string.
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                for (int i = 0; i < people.length; i++) c.addRow(new Object[]{"" + i});
                return c;
            }
            // Any other URI is answered as the e-mail lookup. args[0] is the contact id, which is
            // also its row index.
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA});
            c.addRow(people[Integer.parseInt(args[0])]);
            return c;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Call before building the screen, since the screen reads the address book while it loads.
     */
    private static void phoneBook(String[]... people) {
        PhoneBook.people = people;
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static void okOnConfirmation(android.support.v4.app.FragmentActivity activity) {
        DialogFragment d = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CONFIRM_DIALOG");
        ((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void followsTheSelectedContactsOnTheAppThenInvitesTheOthersByEmail() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea"), carla = newUser("Carla");
        // Including me.id makes this address unique per test and not a registered user's.
        String nobody = "nadie" + me.id + "@mail.test";
        phoneBook(new String[]{"Bea", bea.email}, new String[]{"Carla", carla.email},
                new String[]{"Nadie", nobody}, new String[]{"Roto", "no es un correo"});
        logInAs(me);

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        runServices();
        RecyclerView list = contacts.findViewById(R.id.contacts_recycler);
        // Only Bea and Carla are registered, so they are the only two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        tapRow(list, 0);
        contacts.findViewById(R.id.sendInvites).performClick();
        runServices();
        // XOR checks that exactly one of the two was followed, without depending on row order.
        assertTrue(server.store().follows(me.id, bea.id) ^ server.store().follows(me.id, carla.id));
        // The followed contact leaves the list.
        assertEquals(1, list.getAdapter().getItemCount());

        // OK on the confirmation starts the invite screen and finishes this one.
        okOnConfirmation(contacts);
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(InviteContactsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(contacts.isFinishing());

        ActivityController<InviteContactsActivity> screen = Robolectric.buildActivity(InviteContactsActivity.class, next).setup();
        // A pause and resume must not make a single tap select the contact twice.
        screen.pause().resume();   // the screen comes back: a tap still picks the contact once
        InviteContactsActivity invite = screen.get();
        list = invite.findViewById(R.id.contacts_recycler);
        // The invite list holds only the unregistered address.
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        invite.findViewById(R.id.sendInvites).performClick();
        runServices();
        // The invitation is stored with the invited e-mail and the sender's id.
        assertTrue(server.store().invitations.stream().anyMatch(i -> i.get("email").getAsString().equals(nobody)
                && i.get("from").getAsInt() == me.id));
        okOnConfirmation(invite);
        assertTrue(invite.isFinishing());
    }

    @Test
    public void withNothingSelectedFollowsNobodyAndInvitesNobody() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea");
        phoneBook(new String[]{"Bea", bea.email}, new String[]{"Nadie", "nadie" + me.id + "@mail.test"});
        logInAs(me);
        // The invitation count is taken before the screens run, so the end can check that nothing
        // was added.
        int invitations = server.store().invitations.size();

        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        runServices();
        contacts.findViewById(R.id.sendInvites).performClick();
        // With nothing selected, no service is started, yet the flow still moves on to the invite
        // screen.
        assertNull(shadowOf(app()).peekNextStartedService());
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(InviteContactsActivity.class.getName(), next.getComponent().getClassName());

        InviteContactsActivity invite = Robolectric.buildActivity(InviteContactsActivity.class, next).setup().get();
        invite.findViewById(R.id.sendInvites).performClick();
        runServices();
        assertTrue(invite.isFinishing());
        assertEquals(invitations, server.store().invitations.size());
        // Bea was listed but not selected, so she is not followed.
        assertTrue(!server.store().follows(me.id, bea.id));
    }
}
