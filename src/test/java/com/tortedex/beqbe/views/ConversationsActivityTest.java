/*
 * Tests the conversations screen: its list of chats, paging in 20s, and its contacts tab of mutual
 * follows. Conversations and follows are seeded in the store before the screen is built, and
 * runServices delivers each request. Tapping a row starts ConversationActivity with either a
 * Conversation or a Friend extra. The chat marks messages read when it pauses. Scrolling reuses
 * AlertsActivityTest.scrollToTheEnd.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.model.Conversation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.Store;

public class ConversationsActivityTest extends SocialTestBase {

    @Test
    public void listsMyConversationsAndTheOpenedChatLoadsItsMessagesAndMarksThemRead() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea");
        // Two messages from Bea to Ana form one conversation. The last is kept so its id can be
        // checked as the read mark.
        say(bea, me, "Hola Ana");
        Store.Comment last = say(bea, me, "¿Vienes?");
        logInAs(me);

        ConversationsActivity convs = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        runServices();
        RecyclerView list = convs.findViewById(R.id.alertsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        tapRow(list, 0);
        Intent open = shadowOf(convs).getNextStartedActivity();
        // The Conversation extra names Bea as the other party.
        assertEquals(bea.id, ((Conversation) open.getSerializableExtra("conversation")).conversator.user_id);

        ActivityController<ConversationActivity> chat = Robolectric.buildActivity(ConversationActivity.class, open).setup();
        runServices();
        assertEquals("Bea", ((TextView) chat.get().findViewById(R.id.textView)).getText().toString());
        assertEquals(2, ((RecyclerView) chat.get().findViewById(R.id.alertsRecyclerView)).getAdapter().getItemCount());
        // Pausing the chat sends the read mark, which must equal the id of Bea's last message.
        chat.pause();
        runServices();
        assertEquals(last.id, (int) server.store().conversationBetween(me.id, bea.id).readUpTo.get(me.id));
    }

    @Test
    public void scrollingToTheEndLoadsEachFurtherPage() throws Exception {
        Store.User me = newUser("Ana");
        logInAs(me);   // before the conversations, which logging in would cache all at once
        // 45 conversations, each with a new user, so pages give 20, then 40, then 45.
        for (int i = 0; i < 45; i++) say(newUser("Amiga" + i), me, "Hola " + i);

        ActivityController<ConversationsActivity> convs = Robolectric.buildActivity(ConversationsActivity.class).setup();
        runServices();
        RecyclerView list = convs.get().findViewById(R.id.alertsRecyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        AlertsActivityTest.scrollToTheEnd(list);
        runServices();
        assertEquals(40, list.getAdapter().getItemCount());
        AlertsActivityTest.scrollToTheEnd(list);
        convs.pause();   // the page's reply comes while the screen is away
        runServices();
        convs.resume();
        runServices();
        assertEquals(45, list.getAdapter().getItemCount());
    }

    @Test
    public void contactsTabPagesOnAfterAPause() throws Exception {
        Store.User me = newUser("Ana");
        logInAs(me);
        for (int i = 0; i < 25; i++) {
            Store.User friend = newUser("Amiga" + i);
            // follows maps a user id to the ids they follow. Adding both directions makes each new
            // user a mutual follow.
            server.store().follows.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<>()).add(friend.id);
            server.store().follows.computeIfAbsent(friend.id, k -> new java.util.LinkedHashSet<>()).add(me.id);
        }
        ActivityController<ConversationsActivity> convs = Robolectric.buildActivity(ConversationsActivity.class).setup();
        runServices();
        // The contacts tab reuses the same RecyclerView. idle() lets the switch happen, and
        // runServices answers its request.
        convs.get().findViewById(R.id.textViewContacts).performClick();
        idle();
        runServices();
        RecyclerView list = convs.get().findViewById(R.id.alertsRecyclerView);
        // 25 mutual follows: 20 on the first page, and 25 once the page asked before the pause
        // arrives.
        assertEquals(20, list.getAdapter().getItemCount());
        AlertsActivityTest.scrollToTheEnd(list);
        convs.pause();
        runServices();
        convs.resume();
        runServices();
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void contactsTabListsMutualFollowsAndOpensAChatWithOne() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea"), carla = newUser("Carla");
        // Ana follows Bea and Carla, but only Bea follows back, so the tab lists just Bea.
        server.store().follows.computeIfAbsent(me.id, k -> new java.util.LinkedHashSet<>()).addAll(java.util.List.of(bea.id, carla.id));
        server.store().follows.computeIfAbsent(bea.id, k -> new java.util.LinkedHashSet<>()).add(me.id);
        logInAs(me);

        ConversationsActivity convs = Robolectric.buildActivity(ConversationsActivity.class).setup().get();
        runServices();
        convs.findViewById(R.id.textViewContacts).performClick();
        idle();
        runServices();
        RecyclerView list = convs.findViewById(R.id.alertsRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());

        tapRow(list, 0);
        Intent open = shadowOf(convs).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), open.getComponent().getClassName());
        // A contacts row opens the chat with a Friend extra and not a Conversation.
        assertEquals("Bea", ((com.tortedex.beqbe.model.Friend) open.getSerializableExtra("friend")).name);
    }
}
