/*
 * Drives the landing screen through Robolectric against the test server set up by AppTestBase. A
 * saved token skips straight to the grid. The e-mail dialog either logs in or shows the server's
 * error. The forgot-password dialog asks the server to mail the user. The Facebook and Google
 * buttons first show a privacy cube and then create the account on the server. The helpers chain
 * clicks, idle() and runServices() so that each dialog is shown before it is read, and each
 * service call has answered before prefs, toasts and the store are checked. The @After method
 * clears both social accounts so none carries into the next test.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void withoutTokenShowsTheFourLandingButtons() {
        // setup() takes the activity through create, start and resume, so the views are attached
        // and isShown() reflects their real visibility.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Log in with Facebook", ((Button) home.findViewById(R.id.loginFacebook)).getText().toString());
        assertEquals("Log in with Google", ((Button) home.findViewById(R.id.loginGoogle)).getText().toString());
        assertTrue(home.findViewById(R.id.loginMail).isShown());
        assertTrue(home.findViewById(R.id.createAccount).isShown());
        // the older home's grid and drawer, which share the layout, are not shown
        assertFalse(home.findViewById(R.id.qubeGridView).isShown());
        assertFalse(home.findViewById(R.id.listSliderMenu).isShown());
        // Without a token the landing stays open, unlike the saved-token case below, which
        // finishes.
        assertTrue(!home.isFinishing());
    }

    @Test
    public void withSavedTokenGoesStraightToTheGrid() {
        // The token is written before the activity is built, so onCreate finds it when it reads
        // prefs.
        prefs().edit().putString("auth_token", "t0k3n").commit();
        // It finishes in onCreate, so the platform goes on to no other lifecycle step.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).create().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
        // The grid intent must carry loading_grid set to true; the false default makes a missing
        // extra fail the check.
        assertTrue(next.getBooleanExtra("loading_grid", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logInByEmailStoresTheSessionAndOpensTheGrid() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // SEED_EMAIL and SEED_PASS come from AppTestBase and match a user already in the server's
        // store.
        logInThroughTheDialog(home, SEED_EMAIL, SEED_PASS);
        // The stored USER_ID must equal the store's id for that e-mail. 0 is the default when
        // nothing is stored, so a failed login shows up as a mismatch.
        assertEquals(server.store().userByEmail(SEED_EMAIL).id, prefs().getInt("com.tortedex.beqbe.USER_ID", 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Clears any account a test gave the Facebook and Google SDKs, so it cannot sign in during a
     * later test.
     */
    @After
    public void signOutOfTheSocialAccounts() {
        FacebookSdk.clearAccount();
        GoogleSignIn.clearAccount();
    }

    /** Opens the landing's e-mail login dialog ("createAccount" opens it) and sends the form. */
    private static AlertDialog logInThroughTheDialog(HomeActivity home, String email, String pass) throws Exception {
        home.findViewById(R.id.createAccount).performClick();
        // idle() runs the main looper so the dialog is shown before getLatestDialog() reads it.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) dialog.findViewById(R.id.loginPassword)).setText(pass);
        // The positive button sends the form. runServices() then lets the service call reach the
        // test server and answer before the caller checks toasts, prefs or started activities.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // The dialog is returned so a caller can check that it stays open after a failed login.
        return dialog;
    }

    @Test
    public void aWrongPasswordShowsTheServersDescription() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog dialog = logInThroughTheDialog(home, SEED_EMAIL, "not-my-password");
        assertEquals("E-mail o contraseña incorrectos", ShadowToast.getTextOfLatestToast());
        // On a wrong password the dialog must stay open, no auth_token may be stored, and no
        // screen may be started.
        assertTrue(dialog.isShowing());
        assertNull(prefs().getString("auth_token", null));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** Login dialog → "forgot password" → e-mail → send; returns the toast shown. */
    private static String recoverPassword(HomeActivity home, String email) throws Exception {
        home.findViewById(R.id.createAccount).performClick();
        idle();
        // The forgot-password link lives inside the login dialog, so it is read from that dialog
        // before the recovery dialog replaces it as the latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.forgotPass).performClick();
        idle();
        AlertDialog forgot = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.forgotEmail)).setText(email);
        forgot.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runServices();
        // The latest toast is the result, so callers compare it against a string resource.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void forgotPasswordAsksTheServerToMailTheUser() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(home.getString(R.string.email_pass_recovery_sended), recoverPassword(home, SEED_EMAIL));
        // The last entry of passwordResets is the newest request, and its "email" field must be
        // the address typed.
        assertEquals(SEED_EMAIL, server.store().passwordResets.get(server.store().passwordResets.size() - 1).get("email").getAsString());
    }

    @Test
    public void forgotPasswordForAnUnknownEmailSaysSo() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The count is taken first, so the test can show that an unknown address adds no reset
        // request.
        int resets = server.store().passwordResets.size();
        assertEquals(home.getString(R.string.user_no_exists), recoverPassword(home, "nadie@example.org"));
        assertEquals(resets, server.store().passwordResets.size());
    }

    @Test
    public void theTermsLinkOfTheRegisterFormShowsTheTermsCube() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Here loginMail opens the register form, while createAccount opens the login dialog.
        home.findViewById(R.id.loginMail).performClick();
        idle();
        // The conditions link asks the server for the terms cube, so services run before the new
        // dialog is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtConditions).performClick();
        runServices();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        // The WebView is found inside the dialog's view tree, and the data of its last
        // loadDataWithBaseURL call must contain the terms text.
        assertTrue(shadowOf(webViewIn(terms.getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
                .contains("Al usar Beqbe aceptas"));
    }

    /**
     * Searches the view tree depth first. It returns v itself when v is a WebView; otherwise it
     * recurses into each child of a ViewGroup and returns the first match. A leaf that is not a
     * group skips the loop and yields null.
     */
    private static WebView webViewIn(View v) {
        if (v instanceof WebView) return (WebView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            WebView w = webViewIn(((ViewGroup) v).getChildAt(i));
            if (w != null) return w;
        }
        return null;
    }

    /** Taps a social button and accepts the privacy cube that is shown first. */
    private static HomeActivity acceptPrivacyAfter(int button) throws Exception {
        // Builds a fresh landing activity for the tap.
        return acceptPrivacyAfter(Robolectric.buildActivity(HomeActivity.class).setup().get(), button);
    }

    /**
     * This overload takes an existing activity, so a retry can run on the state the earlier
     * attempt left behind.
     */
    private static HomeActivity acceptPrivacyAfter(HomeActivity home, int button) throws Exception {
        home.findViewById(button).performClick();
        // The tapped button must be unclickable at once, before the privacy cube has arrived.
        assertFalse(home.findViewById(button).isClickable());
        // runServices() lets the privacy cube come back from the server before the dialog is read.
        runServices();
        // The privacy prompt is the support-library AlertDialog, not the framework one used by the
        // e-mail dialogs, so the cast differs.
        android.support.v7.app.AlertDialog privacy = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return home;
    }

    /**
     * Checks three things: the stored USER_ID, that the stored auth_token maps back to the same
     * user in the store, and that the grid was started.
     */
    private static void assertLoggedInAs(HomeActivity home, Store.User user) {
        assertEquals(user.id, prefs().getInt("com.tortedex.beqbe.USER_ID", 0));
        assertEquals(server.store().userByToken(prefs().getString("auth_token", null)), user);
        // getNextStartedActivity() removes the intent it returns, so a later call sees only
        // activities started afterwards.
        assertEquals(FullscreenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void facebookLoginCreatesTheAccountOnTheServer() throws Exception {
        // Gives the SDK an account whose uid "fb-1001" is then looked up with userByUid.
        FacebookSdk.setAccount("fb-1001", "Fede Book", "fede@example.org", "fb-token");
        HomeActivity home = acceptPrivacyAfter(R.id.loginFacebook);
        // A second runServices() lets the account creation answer after the SDK login has
        // finished.
        runServices();
        Store.User user = server.store().userByUid("fb-1001");
        assertEquals("fede@example.org", user.email);
        assertLoggedInAs(home, user);
    }

    @Test
    public void facebookLoginTriedAgainAfterACancelLogsInOnce() throws Exception {
        HomeActivity home = acceptPrivacyAfter(R.id.loginFacebook);   // no account: the log in is cancelled
        runServices();
        assertNull(shadowOf(home).getNextStartedActivity());
        FacebookSdk.setAccount("fb-1002", "Fede Dos", "fede2@example.org", "fb-token");
        // The same activity is reused, so the second try runs on the state the cancelled one left
        // behind.
        acceptPrivacyAfter(home, R.id.loginFacebook);
        runServices();
        assertLoggedInAs(home, server.store().userByUid("fb-1002"));
        assertNull(shadowOf(home).getNextStartedActivity());   // one grid screen, not one per try
    }

    @Test
    public void googleLoginCreatesTheAccountOnTheServer() throws Exception {
        GoogleSignIn.setAccount("g-2002", "Gala Gómez", "gala@example.org", null);
        HomeActivity home = acceptPrivacyAfter(R.id.loginGoogle);
        // The privacy dialog's WebView must show the first ingredient text of the store's cube
        // under PRIVACY_SLUG, so the prompt comes from the server.
        assertTrue(shadowOf(webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadDataWithBaseURL().data
                .contains(server.store().qubeBySlug(Store.PRIVACY_SLUG).ingredients.get(0).text));
        // Google sign-in is started for a result. The test answers it with RESULT_OK and an empty
        // intent, as returning from the sign-in screen would.
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        runServices();
        Store.User user = server.store().userByUid("g-2002");
        assertEquals("gala@example.org", user.email);
        // A Google login must also set is_google_login in prefs.
        assertTrue(prefs().getBoolean("is_google_login", false));
        assertLoggedInAs(home, user);
    }

    @Test
    public void cancellingThePrivacyCubeSignsNobodyIn() throws Exception {
        // An account is set so that accepting the cube would succeed; the negative button must
        // still leave no such user on the server.
        GoogleSignIn.setAccount("g-3003", "Nadia No", "nadia@example.org", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.loginGoogle).performClick();
        runServices();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After the cancel, the button is clickable again and no sign-in activity has been
        // started.
        assertTrue(home.findViewById(R.id.loginGoogle).isClickable());
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        assertNull(server.store().userByUid("g-3003"));
    }
}
