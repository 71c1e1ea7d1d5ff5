/*
 * Tests the e-mail registration dialog that HomeActivity's loginMail button opens. openDialog sets
 * the home and dialog fields that fill and submit use, so each test calls it first. fill
 * overwrites all four fields on every call, so one step never inherits text from an earlier one.
 * submit presses the positive button, lets the server answer, and reads the inline message. The
 * tests cover a successful sign-up, the local checks that stop the form before any request, and a
 * duplicate e-mail answered by the server.
 */
package com.tortedex.beqbe.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.views.EditProfileActivity;
import com.tortedex.beqbe.views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The landing's "register by e-mail" button, the dialog's checks and the server's answer. */
public class RegisterDialogFragmentTest extends AppTestBase {

    /**
     * Both fields are set by openDialog and are read by every other helper.
     */
    private HomeActivity home;
    private AlertDialog dialog;

    private void openDialog() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.loginMail).performClick();
        idle();
        // The RegisterDialogFragment tagged "login" owns the AlertDialog whose views and buttons
        // the helpers use.
        dialog = (AlertDialog) ((RegisterDialogFragment) home.getSupportFragmentManager().findFragmentByTag("login")).getDialog();
    }

    private void fill(String name, String email, String pass, String repeat) {
        ((EditText) dialog.findViewById(R.id.username)).setText(name);
        ((EditText) dialog.findViewById(R.id.userEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(pass);
        ((EditText) dialog.findViewById(R.id.passwordRepeat)).setText(repeat);
    }

    /** Presses "register"; returns the dialog's message, or null when it is not shown. */
    private String submit() throws Exception {
        // runServices delivers any request the click made, so the message and prefs reflect the
        // server's reply.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        TextView result = dialog.findViewById(R.id.result);
        // A hidden result view gives null, both on success and when the error is shown elsewhere,
        // such as a toast.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : null;
    }

    @Test
    public void registeringCreatesTheAccountLogsInAndOpensTheProfileEditor() throws Exception {
        openDialog();
        fill("Ana Nueva", "ana.nueva@example.org", "Gazpach0-Fr10", "Gazpach0-Fr10");
        // Null means no check failed. The account must now exist, with its id and an auth token
        // saved in prefs.
        assertNull(submit());
        int id = server.store().userByEmail("ana.nueva@example.org").id;
        assertEquals(id, prefs().getInt("com.tortedex.beqbe.USER_ID", 0));
        assertNotNull(prefs().getString("auth_token", null));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditProfileActivity.class.getName(), next.getComponent().getClassName());
        // Registration leads to the profile editor with open_grid set, so the editor goes on to
        // the grid.
        assertTrue(next.getBooleanExtra("open_grid", false));
    }

    @Test
    public void theChecksStopTheFormBeforeTheServer() throws Exception {
        openDialog();
        String email = "checks@example.org";
        fill("", email, "Gazpach0-Fr10", "Gazpach0-Fr10");
        // An empty name fails the fill-all-inputs check before anything else is looked at.
        assertEquals(home.getString(R.string.fill_all_inputs), submit());
        fill("Checks", email, "Gazpach0-Fr10", "Gazpach0-Fr10");
        ((CheckBox) dialog.findViewById(R.id.condicionesCheck)).setChecked(false);
        assertEquals(home.getString(R.string.aceptar_condiciones), submit());

        ((CheckBox) dialog.findViewById(R.id.condicionesCheck)).setChecked(true);
        // A name of only spaces counts as empty.
        fill("   ", email, "Gazpach0-Fr10", "Gazpach0-Fr10");
        assertEquals(home.getString(R.string.fill_all_inputs), submit());   // not the message of the last mistake

        // The six-character "short1" and the eight-letter "password" each fail a different
        // password check, each with its own message.
        fill("Checks", email, "short1", "short1");
        assertEquals(home.getString(R.string.contrasena_no_segura_ocho), submit());
        fill("Checks", email, "password", "password");
        assertEquals(home.getString(R.string.contrasena_no_segura), submit());

        // A repeat that differs by one character from the password gives the confirm-password
        // error.
        fill("Checks", email, "Gazpach0-Fr10", "Gazpach0-Fr11");
        assertEquals(home.getString(R.string.error_confirm_pass), submit());

        // None of the failed submits created a user or started a screen, so the checks ran before
        // any request was sent.
        assertNull(server.store().userByEmail(email));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersAnswer() throws Exception {
        openDialog();
        // SEED_EMAIL is already registered, so the server refuses. Its answer comes as a toast,
        // and no token is saved.
        fill("Otra", SEED_EMAIL, "Gazpach0-Fr10", "Gazpach0-Fr10");
        submit();
        assertEquals(home.getString(R.string.error_usuario_existente), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNull(prefs().getString("auth_token", null));
    }
}
