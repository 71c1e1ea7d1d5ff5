/*
 * Opens a chat with a Friend built from a store user. An empty send shows a toast and starts no
 * service. A real send is stored in the server's conversation between the two users, shown in the
 * list, and clears the input.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Friend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import server.Store;

public class ConversationActivityTest extends SocialTestBase {

    @Test
    public void sendsAMessageToAFriendThatTheServerStoresAndTheChatShows() throws Exception {
        Store.User me = newUser("Ana"), other = newUser("Bea");
        logInAs(me);
        // The Friend is filled from the store user so the chat addresses that user's id and name.
        Friend friend = new Friend();
        friend.id = other.id;
        friend.user_id = other.id;
        friend.name = other.name;
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(app(), ConversationActivity.class).putExtra("friend", friend)).setup().get();
        RecyclerView list = chat.findViewById(R.id.alertsRecyclerView);

        // An empty input is refused locally with a toast, before any service runs.
        chat.findViewById(R.id.sendButton).performClick();
        assertEquals("The text can not be empty", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).peekNextStartedService());
        idle();

        ((EditText) chat.findViewById(R.id.messageEditText)).setText("Hola Bea");
        chat.findViewById(R.id.sendButton).performClick();
        // runServices delivers the send, so the store and the list can be checked.
        runServices();

        Store.Conversation c = server.store().conversationBetween(me.id, other.id);
        List<String> texts = server.store().messages(c.id).stream().map(m -> m.text).collect(Collectors.toList());
        // The conversation holds exactly the one message, sent once.
        assertEquals(List.of("Hola Bea"), texts);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("", ((EditText) chat.findViewById(R.id.messageEditText)).getText().toString());
    }
}
