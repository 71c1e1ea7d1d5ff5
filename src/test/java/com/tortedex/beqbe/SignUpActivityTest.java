/*
 * Robolectric tests of the old sign-up form. Each attempt fills all five inputs and taps the
 * register button found by its text. A valid sign-up creates the user on the server, logs in, and
 * starts the profile editor in sign-up mode followed by the home screen. Invalid input shows a
 * toast and creates nothing.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tortedex.beqbe.controller.UserController;

import org.junit.Test;

import server.Store;

/** The old sign-up form and its checks. */
public class SignUpActivityTest extends OldScreenTestBase {

    /**
     * tap finds the button showing the register text anywhere in the window, fails with an
     * AssertionError if there is none, and idles after the click, so the toast and store can be
     * checked right away.
     */
    static void fill(SignUpActivity a, String name, String email, String pass, String confirm, boolean terms) {
        ((EditText) a.findViewById(R.id.username)).setText(name);
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        ((EditText) a.findViewById(R.id.confirm_pass)).setText(confirm);
        ((CheckBox) a.findViewById(R.id.accept_terms_check)).setChecked(terms);
        tap(a, R.string.register);
    }

    @Test
    public void signsUpLogsInAndOpensHomeThenTheProfileEditor() {
        // nanoTime keeps the address new on the server for each run.
        String email = "pepa" + System.nanoTime() + "@test.local";
        SignUpActivity a = start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        fill(a, "Pepa", email, "clave123", "clave123", true);
        Store.User user = server.store().userByEmail(email);
        assertEquals("Pepa", user.name);
        assertEquals(user.id, UserController.getController().getUserId());
        // Intents come back in the order they were started: the editor first, then home.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(start(EditProfileActivity.class, edit).singupEditing);
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a = start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        // A second sign-up with the same address is refused with email_in_use.
        fill(a, "Otra Pepa", email, "clave123", "clave123", true);
        assertEquals(a.getString(R.string.email_in_use), toast());
    }

    @Test
    public void checksFieldsThenPasswordRepeatThenTerms() {
        String email = "juan" + System.nanoTime() + "@test.local";
        SignUpActivity a = start(SignUpActivity.class, new Intent(app(), SignUpActivity.class));
        // The checks run in a fixed order. Empty passwords give fill_all_inputs even with terms
        // accepted, and mismatched passwords give error_confirm_pass before the unchecked terms
        // are reported. Only then does error_accept_terms appear.
        fill(a, "Juan", email, "", "", true);
        assertEquals(a.getString(R.string.fill_all_inputs), toast());
        fill(a, "Juan", email, "clave123", "clave124", false);
        assertEquals(a.getString(R.string.error_confirm_pass), toast());
        fill(a, "Juan", email, "clave123", "clave123", false);
        assertEquals(a.getString(R.string.error_accept_terms), toast());
        // None of the failed attempts created a user or started a screen.
        assertNull(server.store().userByEmail(email));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
