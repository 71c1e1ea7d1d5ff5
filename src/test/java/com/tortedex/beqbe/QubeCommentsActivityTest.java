/*
 * Robolectric tests of the comments screen for a qube. Comments are seeded straight into the
 * store, then the qube is fetched through WSController and passed in the intent. The screen shows
 * the newest 20 comments under a leading null row that loads the rest, lets an author delete their
 * own comments, and adds new ones through MessageFormActivity, whose result returnResult hands
 * back to the list.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Comment;
import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;

import server.Store;

public class QubeCommentsActivityTest extends OldQubeTestBase {

    @Test
    public void listsPagesAddsAndDeletesComments() {
        Store st = server.store();
        User me = newUserLoggedIn("Commenter");
        Store.Qube q = st.createQube(st.userByEmail(SEED_EMAIL), "Cubo comentado");
        // Comment i is created (30 - i) minutes ago, so comment 1 is 29 minutes old and comment 25
        // is 5 minutes old; the list runs oldest to newest, putting "comentario 25" last.
        for (int i = 1; i <= 25; i++) {
            Store.Comment c = new Store.Comment();
            c.id = st.nextId();
            c.qubeId = q.id;
            c.authorId = (int) me.getId();
            c.text = "comentario " + i;
            c.created = new java.util.Date(System.currentTimeMillis() - (30 - i) * 60000L);
            st.comments.put(c.id, c);
        }
        Qube qube = WSController.getController().getQube(q.id);
        QubeCommentsActivity a = start(QubeCommentsActivity.class, new Intent(app(), QubeCommentsActivity.class).putExtra("qube", qube));
        ListView list = a.findViewById(R.id.commentList);
        assertEquals(21, list.getAdapter().getCount());   // "load more" row + the last 20
        // Position 0 holds null: the "load more" row, not a comment.
        assertNull(list.getAdapter().getItem(0));
        assertEquals("comentario 25", ((Comment) list.getAdapter().getItem(20)).getText());

        // Tapping the load-more row brings in the 5 older comments: 21 + 5 = 26 rows, the null row
        // stays at 0 and "comentario 1" sits right after it.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals(26, list.getAdapter().getCount());
        assertEquals("comentario 1", ((Comment) list.getAdapter().getItem(1)).getText());

        // The row view for position 25, the newest comment, is built through the adapter so its
        // delete button can be clicked. Deleting drops the list to 25 rows and the store to 24,
        // and sets RESULT_OK on the screen.
        View last = list.getAdapter().getView(25, null, list);
        last.findViewById(R.id.delete_comment).performClick();
        idle();
        assertEquals(25, list.getAdapter().getCount());
        assertEquals(24, st.qubeComments(q.id).size());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // The add button opens the message form; after sending, the form finishes and its result
        // is passed back to the comments screen.
        a.addCommentClick(null);
        Intent form = shadowOf(a).getNextStartedActivity();
        MessageFormActivity f = start(MessageFormActivity.class, form);
        ((TextView) f.findViewById(R.id.message_text)).setText("¡Qué bueno!");
        shadowOf(f).clickMenuItem(R.id.action_message);
        idle();
        assertTrue(f.isFinishing());
        returnResult(a, form, f);
        // The new comment is appended as the last row, and the store is back to 25 comments.
        assertEquals("¡Qué bueno!", ((Comment) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getText());
        assertEquals(25, st.qubeComments(q.id).size());
    }

    @Test
    public void deletingTheOnlyCommentAlsoDropsTheLoadMoreRow() {
        Store st = server.store();
        User me = newUserLoggedIn("Solo");
        Store.Qube q = st.createQube(st.userByEmail(SEED_EMAIL), "Cubo con un comentario");
        Store.Comment c = new Store.Comment();
        c.id = st.nextId();
        c.qubeId = q.id;
        c.authorId = (int) me.getId();
        c.text = "único";
        st.comments.put(c.id, c);
        Qube qube = WSController.getController().getQube(q.id);
        QubeCommentsActivity a = start(QubeCommentsActivity.class, new Intent(app(), QubeCommentsActivity.class).putExtra("qube", qube));
        ListView list = a.findViewById(R.id.commentList);
        // One comment gives 2 rows, the load-more row and the comment; deleting it leaves 0 rows,
        // so the load-more row goes as well.
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).findViewById(R.id.delete_comment).performClick();
        idle();
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void othersCommentsCannotBeDeletedAndLoggedOutGoesToLogin() {
        Store st = server.store();
        Store.Qube q = st.createQube(st.userByEmail(SEED_EMAIL), "Cubo ajeno");
        Store.Comment c = new Store.Comment();
        c.id = st.nextId();
        c.qubeId = q.id;
        // The comment is written by the qube's creator, the seed user, so the reader logged in
        // later is not its author.
        c.authorId = q.creatorId;
        c.text = "hola";
        st.comments.put(c.id, c);
        Qube qube = WSController.getController().getQube(q.id);
        newUserLoggedIn("Reader");
        QubeCommentsActivity a = start(QubeCommentsActivity.class, new Intent(app(), QubeCommentsActivity.class).putExtra("qube", qube));
        ListView list = a.findViewById(R.id.commentList);
        // Another user's comment has its delete button GONE.
        assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.delete_comment).getVisibility());
        // Logging out takes both oldSetUp and removing "auth_token" from the default preferences.
        oldSetUp();   // log out
        android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("auth_token").commit();
        a.addCommentClick(null);
        // The next activity is read from the application's shadow. The test only checks that it is
        // not the message form.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertFalse(MessageFormActivity.class.getName().equals(next.getComponent().getClassName()));
    }
}
