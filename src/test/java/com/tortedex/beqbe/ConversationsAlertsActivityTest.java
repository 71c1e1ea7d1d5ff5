/*
 * Drives the inbox and alerts screen against the in-process server, seeding conversations,
 * messages, friendships and alerts straight into its store. The first test pages the inbox, opens
 * a thread and expands its history, then opens the participant list, sends a reply through the
 * message form, and checks that a failed thread load still clears the loading view. The second
 * opens friendship-request alerts, accepts one and rejects the other, and checks that the server
 * refuses a repeat answer. It then checks that a failed conversations load hides the footer. Each
 * step asserts on both the views and the store.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Conversation;
import com.tortedex.beqbe.model.Message;
import com.tortedex.beqbe.model.User;

import org.junit.Test;

import java.util.Date;

import server.Store;

public class ConversationsAlertsActivityTest extends OldScreenTestBase {

    /** A conversation between a and b, updated minutesAgo, with n messages from b. */
    static Store.Conversation conversation(int a, int b, int minutesAgo, int n) {
        Store st = server.store();
        Store.Conversation c = new Store.Conversation();
        // Ids come from the store's own counter, so seeded rows cannot collide with rows the
        // server creates later.
        c.id = st.nextId();
        c.participants.add(a);
        c.participants.add(b);
        // The update time sets the thread's place in the inbox; for example, minutesAgo 11 puts it
        // 660000 ms before now.
        c.updated = new Date(System.currentTimeMillis() - minutesAgo * 60000L);
        for (int i = 1; i <= n; i++) {
            Store.Comment m = new Store.Comment();
            m.id = st.nextId();
            m.convId = c.id;
            m.authorId = b;
            m.text = "Hola " + i;
            // Message i is stamped (n - i) seconds before the update time, so the last one, "Hola
            // n", carries exactly c.updated; with n = 25, "Hola 1" is 24 s earlier.
            m.created = new Date(c.updated.getTime() - (n - i) * 1000L);
            // Messages sit in the store's comment map keyed by id and are tied to the thread only
            // through convId.
            st.comments.put(m.id, m);
        }
        st.conversations.put(c.id, c);
        return c;
    }

    @Test
    public void inboxLoadsMoreThenAThreadShowsItsPastAndTakesAReply() {
        User me = newUserLoggedIn("Lector");
        Store.User luz = newUser("Luz");
        // Twenty one-message threads updated 11 to 30 minutes ago, plus the newer one below, make
        // 21 threads, one more than the first page shows.
        for (int i = 1; i <= 20; i++) conversation((int) me.getId(), luz.id, i + 10, 1);
        Store.Conversation latest = conversation((int) me.getId(), luz.id, 1, 25);

        ConversationsAlertsActivity a = start(ConversationsAlertsActivity.class, new Intent(app(), ConversationsAlertsActivity.class));
        ListView list = a.findViewById(R.id.commentList);
        android.view.ViewGroup footer = a.findViewById(R.id.footer_wrapper);   // rows hold a hidden "load more" of their own
        assertEquals(20, list.getAdapter().getCount());
        footer.getChildAt(0).performClick();
        idle();
        // The second page brings only the one remaining thread: 20 + 1.
        assertEquals(21, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, footer.getVisibility());
        footer.getChildAt(0).performClick();
        idle();
        assertEquals(View.GONE, footer.getVisibility());   // nothing more

        // Row 0 is the thread updated a minute ago, showing the other participant's name and its
        // newest message.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Luz", ((TextView) row.findViewById(R.id.comment_title)).getText().toString());
        assertEquals("Hola 25", ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent thread = shadowOf(a).getNextStartedActivity();
        ConversationDetailActivity d = start(ConversationDetailActivity.class, thread);
        ListView comments = d.findViewById(R.id.commentList);
        // The thread opens with the latest 20 of its 25 messages, so the oldest one shown is
        // message 25 - 20 + 1 = 6.
        assertEquals(20, comments.getAdapter().getCount());
        assertEquals("Hola 6", ((Comment) comments.getAdapter().getItem(0)).getText());
        tap(d, R.string.full_conversation);
        // The full-conversation button loads the 5 earlier messages; a second tap adds nothing and
        // hides the button.
        assertEquals(25, comments.getAdapter().getCount());
        assertEquals("Hola 1", ((Comment) comments.getAdapter().getItem(0)).getText());
        tap(d, R.string.full_conversation);
        assertEquals(25, comments.getAdapter().getCount());
        assertEquals(View.GONE, d.findViewById(R.id.full_conversation_button).getVisibility());

        d.findViewById(R.id.qube_description_wrapper).performClick();   // the participants strip
        GenericQubeListActivity people = start(GenericQubeListActivity.class, shadowOf(d).getNextStartedActivity());
        // Two people: the logged-in user and the other participant.
        assertEquals(2, ((android.widget.GridView) people.findViewById(R.id.qubeGridViewSimple)).getAdapter().getCount());

        tap(d, R.string.reply);
        Intent asked = shadowOf(d).getNextStartedActivity();
        MessageFormActivity form = start(MessageFormActivity.class, asked);
        shadowOf(form).clickMenuItem(R.id.action_message);   // empty text: nothing is sent
        idle();
        // The store still holds exactly the 25 seeded messages.
        assertEquals(25, server.store().messages(latest.id).size());
        ((EditText) form.findViewById(R.id.message_text)).setText("Gracias");
        shadowOf(form).clickMenuItem(R.id.action_message);
        idle();
        assertTrue(form.isFinishing());
        // The reply lands at index 25, right after the 25 seeded messages.
        assertEquals("Gracias", server.store().messages(latest.id).get(25).text);
        // Feeding the form's result back to the thread appends the reply as the thread's last row.
        returnResult(d, asked, form);
        assertEquals("Gracias", ((Comment) comments.getAdapter().getItem(comments.getAdapter().getCount() - 1)).getText());

        UserController.getController().setToken("caducado");   // the thread fails to load: its loading frame still goes
        start(ConversationDetailActivity.class, thread);
        // The application-wide loading view must be cleared even though the load failed.
        assertNull(MyApplication.getInstance().getLoadingView());
    }

    /** A friendship request from the receiving side, read in the alerts tab, accepted; another one rejected. */
    @Test
    public void alertsTabOpensAFriendshipRequestThatIsMarkedReadAndAnswered() {
        Store st = server.store();
        User me = newUserLoggedIn("Invitado");
        int myId = (int) me.getId();
        Store.User luz = newUser("Luz"), sol = newUser("Sol");
        Store.Alert[] asked = new Store.Alert[2];
        Store.User[] from = {luz, sol};
        // Each request runs from a seeded user to the logged-in user, with no status set, plus a
        // FriendshipRequest alert for that user carrying the sender's id.
        for (int i = 0; i < 2; i++) {
            Store.Friendship f = new Store.Friendship();
            f.fromId = from[i].id;
            f.toId = myId;
            st.friendships.add(f);
            asked[i] = st.alert(myId, from[i].id, "FriendshipRequest", "<b>" + from[i].name + "</b> quiere ser tu amigo", from[i].id);
        }

        Intent open = new Intent(app(), ConversationsAlertsActivity.class).putExtra("show_alerts", true);
        ConversationsAlertsActivity a = start(ConversationsAlertsActivity.class, open);
        ListView list = a.findViewById(R.id.commentList);
        assertEquals(2, list.getAdapter().getCount());
        // The alert created second is listed first.
        assertEquals("Sol", ((Message) list.getAdapter().getItem(0)).getSender().getName());

        // Row 1 is therefore the first request, and opening it marks its alert read on the server.
        shadowOf(list).performItemClick(1);
        MessageDetailActivity m = start(MessageDetailActivity.class, shadowOf(a).getNextStartedActivity());
        assertTrue(st.alerts.get(asked[0].id).read);
        assertEquals("Luz", ((TextView) m.findViewById(R.id.message_title)).getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.friendship_options).getVisibility());
        m.findViewById(R.id.image).performClick();   // the attached qube: her profile
        assertEquals(ProfileDetailActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        // Accepting shows the sent toast, closes the detail screen and stores the friendship as
        // accepted.
        tap(m, R.string.accept);
        assertEquals(a.getString(R.string.sent), toast());
        assertTrue(m.isFinishing());
        assertEquals("accepted", st.friendship(myId, luz.id).status);

        shadowOf(list).performItemClick(0);
        m = start(MessageDetailActivity.class, shadowOf(a).getNextStartedActivity());
        tap(m, R.string.reject);
        assertEquals("rejected", st.friendship(myId, sol.id).status);
        tap(m, R.string.reject);   // already answered: the server refuses
        assertEquals(a.getString(R.string.error_general), toast());

        UserController.getController().setToken("caducado");   // the conversations tab fails to load
        // Switching to the conversations tab with the bad token must still leave the footer
        // hidden.
        a.conversationsClick(null);
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.footer_wrapper).getVisibility());
    }
}
