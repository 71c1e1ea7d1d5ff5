/*
 * Checks where the app's messaging service sends a pushed chat message: an open conversation list
 * moves the sender's row to the top with the new text, a message for the open chat is added to
 * that chat, and any other message becomes a notification keyed by the sender's id. Messages are
 * written straight into the store with say() before logging in, so the app finds the conversations
 * when it loads. push() starts the service with the extras a push carries. A second test checks
 * that a refreshed token is stored on the server as a device of the logged-in user.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Friend;
import com.tortedex.beqbe.services.MyFirebaseInstanceIDService;
import com.tortedex.beqbe.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

/** X2: a pushed message goes to the open chat, the open conversation list, or a notification. */
public class PushMessagesTest extends SocialTestBase {

    /** Hands a message to the app's messaging service as the push host does. */
    private static void push(Store.User from, String text) {
        // The extras mirror a push payload and are all strings: a fresh id from the store's
        // counter, the sender's id, the text and a fixed ISO date.
        Intent data = new Intent(app(), MyFirebaseMessagingService.class)
                .putExtra("id", "" + server.store().nextId()).putExtra("sender_id", "" + from.id)
                .putExtra("text", text).putExtra("date", "2030-01-01T10:00:00Z");
        // startCommand(0, 1) delivers the intent as a single start; idle() then lets the screen
        // updates it posts run before the caller asserts.
        Robolectric.buildService(MyFirebaseMessagingService.class, data).create().startCommand(0, 1);
        idle();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Measuring and laying out at 480x800 gives the layout manager attached rows; without
        // this, findViewByPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id)).getText().toString();
    }

    @Test
    public void aPushedMessageReachesTheOpenListTheOpenChatOrANotification() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea"), carla = newUser("Carla");
        say(bea, me, "Hola");
        say(carla, me, "Buenas");
        logInAs(me);

        ActivityController<ConversationsActivity> convs = Robolectric.buildActivity(ConversationsActivity.class).setup();
        runServices();
        RecyclerView list = convs.get().findViewById(R.id.alertsRecyclerView);
        // Carla wrote last, so her conversation is at row 0.
        assertEquals("Carla", rowText(list, 0, R.id.alertNameTxt));
        push(bea, "¿Cenamos?");
        // Bea's push moves her conversation to row 0, and its preview becomes the pushed text.
        assertEquals("Bea", rowText(list, 0, R.id.alertNameTxt));
        assertEquals("¿Cenamos?", rowText(list, 0, R.id.alertContentTxt));
        Store.User dora = newUser("Dora");   // no conversation yet: a notification tells of it
        push(dora, "Soy nueva");
        // Dora has no conversation, so the list stays at two rows and the message shows up as
        // notification dora.id.
        assertEquals(2, list.getAdapter().getItemCount());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Soy nueva", shadowOf(shadowOf(nm).getNotification(dora.id)).getContentText().toString());
        // Paused so the list screen is no longer in front for the pushes that follow.
        convs.pause();

        // The chat partner is given as a Friend whose id and user_id are both Bea's id.
        Friend friend = new Friend();
        friend.id = friend.user_id = bea.id;
        friend.name = bea.name;
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).putExtra("friend", friend)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.alertsRecyclerView);
        push(bea, "¿A las nueve?");
        // A count of 1 shows that Bea's push went into the open chat's adapter.
        assertEquals(1, messages.getAdapter().getItemCount());
        assertEquals("¿A las nueve?", rowText(messages, 0, R.id.messageTxt));

        push(carla, "¿Y yo?");
        // Carla's message belongs to another conversation: the chat's count stays at 1, and
        // notification carla.id appears with a content intent that opens ConversationsActivity.
        assertEquals(1, messages.getAdapter().getItemCount());
        Notification shown = shadowOf(nm).getNotification(carla.id);
        assertEquals("¿Y yo?", shadowOf(shown).getContentText().toString());
        assertEquals(ConversationsActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aRefreshedTokenIsSentToTheServer() throws Exception {
        Store.User me = newUser("Ana");
        logInAs(me);
        // The token includes the user's id, so the device record below can only match this user.
        FirebaseInstanceId.setToken("token-" + me.id);
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        runServices();
        // Passes only if the store holds a device that pairs this user's id with that token.
        assertTrue(server.store().devices.stream().anyMatch(d -> d.userId == me.id && d.token.equals("token-" + me.id)));
    }
}
