/*
 * Exercises the report screen for a seeded cube, checking its send menu action against the
 * server's report list. Logged out, sending needs a message and then an email. Logged in, the
 * email field is hidden and no email is sent. The base setup starts each test logged out.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.Qube;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DenounceQubeActivityTest extends OldQubeTestBase {

    /**
     * Loads the cube through the client controller, in the model form the screen receives, rather
     * than passing the server record.
     */
    static DenounceQubeActivity open() {
        Qube qube = WSController.getController().getQube(seededQube("Gazpacho andaluz").id);
        return start(DenounceQubeActivity.class, new Intent(app(), DenounceQubeActivity.class).putExtra("qube", qube));
    }

    @Test
    public void loggedOutNeedsAMessageAndAnEmail() {
        DenounceQubeActivity a = open();
        // Counted before sending, so the new report is found at this index even when earlier tests
        // left reports behind.
        int reports = server.store().reports.size();
        shadowOf(a).clickMenuItem(R.id.action_message);
        // An empty message is refused without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.message_text)).setText("Contenido copiado");
        shadowOf(a).clickMenuItem(R.id.action_message);
        assertEquals(a.getString(R.string.email_required), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.denounce_email)).setText("ana@example.org");
        shadowOf(a).clickMenuItem(R.id.action_message);
        idle();
        assertEquals(a.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(reports + 1, server.store().reports.size());
        assertTrue(server.store().reports.get(reports).toString().contains("ana@example.org"));
    }

    @Test
    public void loggedInSendsWithoutEmail() {
        newUserLoggedIn("Reporter");
        DenounceQubeActivity a = open();
        assertEquals(View.GONE, a.findViewById(R.id.denounce_email).getVisibility());
        ((TextView) a.findViewById(R.id.message_text)).setText("Spam");
        shadowOf(a).clickMenuItem(R.id.action_message);
        idle();
        assertEquals(a.getString(R.string.sent), ShadowToast.getTextOfLatestToast());
        // The last stored report is this one, and its text must carry no email field.
        assertFalse(server.store().reports.get(server.store().reports.size() - 1).toString().contains("email"));
    }
}
