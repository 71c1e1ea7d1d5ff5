/*
 * Tests the floating cube menu: open_cube reveals a panel of buttons, and each button either
 * starts a screen or acts in place. grid() builds the grid screen and lets its startup work
 * finish. press() opens the menu, clicks one button and returns the class of the activity that
 * button started, or null when it started none. The first test runs logged in and checks where
 * each button leads on the grid and on another screen. The second runs logged out and expects
 * every member-only button to ask for log in instead.
 */
package com.tortedex.beqbe.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;
import com.tortedex.beqbe.views.AlertsActivity;
import com.tortedex.beqbe.views.ConversationsActivity;
import com.tortedex.beqbe.views.CubeFragmentActivity;
import com.tortedex.beqbe.views.FullscreenActivity;
import com.tortedex.beqbe.views.HomeActivity;
import com.tortedex.beqbe.views.ProfileActivityMain;
import com.tortedex.beqbe.views.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The floating cube menu on the grid and on the other screens. */
public class CubeMenuControllerTest extends AppTestBase {

    /**
     * Builds FullscreenActivity through its whole lifecycle, then calls runServices so requests
     * the screen queued at start are processed before any click.
     */
    private static FullscreenActivity grid() throws Exception {
        FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        runServices();
        return a;
    }

    /** Clicks as a user does, one frame apart (ButterKnife drops a second click in the same frame). */
    private static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each press sees only what its own
     * button started.
     */
    private static String press(FullscreenActivity a, int button) {
        click(a, R.id.open_cube);
        click(a, button);
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachButtonOpensItsScreen() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        FullscreenActivity a = grid();
        click(a, R.id.open_cube);
        assertEquals(View.VISIBLE, a.findViewById(R.id.buttons_parent).getVisibility());

        // Add, alerts and messages each start their own screen.
        assertEquals(CubeFragmentActivity.class.getName(), press(a, R.id.btn_add));
        assertEquals(AlertsActivity.class.getName(), press(a, R.id.btn_alerts));
        assertEquals(ConversationsActivity.class.getName(), press(a, R.id.btn_msgs));
        // Profile is pressed by hand so the IS_MINE extra, which marks the viewer's own profile,
        // can be checked too.
        click(a, R.id.open_cube);
        click(a, R.id.btn_profile);
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivityMain.class.getName(), profile.getComponent().getClassName());
        assertTrue(profile.getBooleanExtra("com.tortedex.beqbe.IS_MINE", false));

        // On the grid, search starts no activity: press returns null and the inline panel becomes
        // visible instead.
        assertNull(press(a, R.id.btn_search));       // on the grid: the inline search panel
        assertEquals(View.VISIBLE, a.findViewById(R.id.searchParent).getVisibility());
        assertNull(press(a, R.id.btn_home_center));  // closes it again
        assertEquals(View.GONE, a.findViewById(R.id.searchParent).getVisibility());
        // btn_close hides the buttons and leaves open_cube showing again.
        click(a, R.id.btn_close);
        assertEquals(View.VISIBLE, a.findViewById(R.id.open_cube).getVisibility());

        // Elsewhere, search opens the search screen and home goes back to the grid.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        click(s, R.id.open_cube);
        click(s, R.id.btn_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        click(s, R.id.btn_home_center);
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP plus finishing the search screen returns to the existing grid
        // instead of stacking another copy on top.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(s.isFinishing());
    }

    @Test
    public void loggedOutTheMemberButtonsAskToLogIn() throws Exception {
        // No logIn here, so the add, alerts, messages and profile buttons must not open their
        // screens.
        FullscreenActivity a = grid();
        for (int button : new int[]{R.id.btn_add, R.id.btn_alerts, R.id.btn_msgs, R.id.btn_profile}) {
            assertNull(press(a, button));
            idle();
            // Each refused button adds a confirmation dialog tagged "log in". Dismissing it before
            // the next button means the next lookup finds that button's own dialog.
            CustomConfirmationDialog d = (CustomConfirmationDialog) a.getSupportFragmentManager().findFragmentByTag("log in");
            assertTrue(d.isAdded());
            d.dismissAllowingStateLoss();
            idle();
        }
        // Confirming the dialog sends the user to HomeActivity, the landing with the log-in
        // options.
        a.onDialogOkClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
