/*
 * Sends a qube to an accepted friend through the send option of the qube detail screen. On the way
 * it checks that a recipient matching no friend and an empty text are both refused, and that a
 * qube picked in the selector replaces the attached one. The friendship is seeded straight into
 * the server store, and the store is read back to find the new conversation and its first message.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CreateConversationActivityTest extends OldQubeTestBase {

    @Test
    public void sendsAQubeToAFriendOnly() {
        Store st = server.store();
        // nanoTime in the address keeps the email unique across tests that share the store.
        Store.User friend = st.createUser("luz" + System.nanoTime() + "@beqbe.local", "secret123", "Luz");
        User me = newUserLoggedIn("Sender");
        Store.Friendship f = new Store.Friendship();
        f.fromId = (int) me.getId();
        f.toId = friend.id;
        // The friendship is seeded as accepted, so the name typed later resolves to this user.
        f.status = "accepted";
        st.friendships.add(f);
        QubeDetailActivity detail = start(QubeDetailActivity.class, QubeDetailActivityTest.detail(seededQube("Gazpacho andaluz").id));
        QubeDetailActivityTest.choose(QubeDetailActivityTest.options(detail), 2);   // send
        CreateConversationActivity a = start(CreateConversationActivity.class, shadowOf(detail).getNextStartedActivity());
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.atttachedQubeWrapper).getVisibility());   // the qube comes attached
        TextView to = a.findViewById(R.id.friendsChooser);
        // The recipients field takes comma-separated names; a name matching no friend yields the
        // no-valid-recipients toast.
        to.setText("Nadie, ");
        ((TextView) a.findViewById(R.id.message_text)).setText("Mira esto");
        shadowOf(a).clickMenuItem(R.id.action_message);
        assertEquals(a.getString(R.string.no_valid_recipients), ShadowToast.getTextOfLatestToast());

        // The count is taken before the empty-text attempt, so the assert below shows that no
        // conversation was created.
        int convs = st.conversations.size();
        to.setText("Luz, ");
        ((TextView) a.findViewById(R.id.message_text)).setText("");
        shadowOf(a).clickMenuItem(R.id.action_message);
        idle();
        assertEquals(convs, st.conversations.size());   // empty text: nothing is sent

        // With the attached qube removed, the add button opens the selector, whose item 0 is
        // returned as the result.
        a.removeAttachedQubeClick(null);   // another qube, from my library, through the selector
        a.findViewById(R.id.addButton).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        QubeSelectorActivity selector = start(QubeSelectorActivity.class, asked);
        android.widget.GridView grid = selector.findViewById(R.id.qubeGridViewSimple);
        Qube mine = (Qube) grid.getAdapter().getItem(0);
        grid.performItemClick(null, 0, 0);
        returnResult(a, asked, selector);

        ((TextView) a.findViewById(R.id.message_text)).setText("Mira esto");
        shadowOf(a).clickMenuItem(R.id.action_message);
        idle();
        assertTrue(a.isFinishing());
        Store.Conversation sent = null;
        // Keeps whichever conversation the map yields last, used here as the one just sent.
        for (Store.Conversation c : st.conversations.values()) sent = c;
        assertTrue(sent.participants.contains(friend.id));
        Store.Comment first = st.messages(sent.id).get(0);
        assertEquals("Mira esto", first.text);
        // The first message carries the qube chosen in the selector, not the one attached at the
        // start.
        assertEquals(mine.getId().intValue(), first.attachedQubeId);
    }
}
