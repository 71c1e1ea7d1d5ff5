/*
 * Checks the old log-in form. Valid credentials close the form, store the user id in preferences,
 * open the session in the controllers, flag the library for reloading and register one android
 * device for the user. Empty or wrong input keeps the form open and the user logged out.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.UserController;

import org.junit.Test;

import server.Store;

/** The old log-in form, with the device registration that opening the session starts. */
public class LoginFormActivityTest extends OldScreenTestBase {

    /**
     * Fills both fields and taps the form's log-in button.
     */
    static void fill(LoginFormActivity a, String email, String pass) {
        ((EditText) a.findViewById(R.id.email)).setText(email);
        ((EditText) a.findViewById(R.id.password)).setText(pass);
        tap(a, R.string.login_mail);
    }

    @Test
    public void logsInKeepsTheSessionAndRegistersTheDevice() {
        Store.User user = newUser("Lola");
        LoginFormActivity a = start(LoginFormActivity.class, new Intent(app(), LoginFormActivity.class));
        fill(a, user.email, "secreto1");
        assertTrue(a.isFinishing());
        assertEquals(user.id, PreferenceManager.getDefaultSharedPreferences(app()).getLong("id_user", 0));
        assertTrue(UserController.getController().isUserLogued());
        // The server's token map must link the session token to this user.
        assertEquals(server.store().tokens.get(UserController.getController().getToken()), Integer.valueOf(user.id));
        assertTrue(LibraryController.getController().mustReloadQubes());
        assertEquals(1, server.store().devices.stream().filter(d -> d.userId == user.id && "android".equals(d.kind)).count());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheFormOpen() {
        LoginFormActivity a = start(LoginFormActivity.class, new Intent(app(), LoginFormActivity.class));
        // An empty password is caught on the device; a wrong one comes back from the server as an
        // access error.
        fill(a, SEED_EMAIL, "");
        assertEquals(a.getString(R.string.fill_all_inputs), toast());
        fill(a, SEED_EMAIL, "otra");
        assertEquals(a.getString(R.string.error_acceso), toast());
        assertFalse(a.isFinishing());
        assertFalse(UserController.getController().isUserLogued());
    }
}
