/*
 * Robolectric tests of the bottom bar on the old home screen. tapBar clicks a bar button and
 * returns the class name of the screen it starts. Logged out, only search opens directly and the
 * account buttons lead to the login form; logged in, each button opens its own screen.
 */
package com.tortedex.beqbe.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tortedex.beqbe.ConversationsAlertsActivity;
import com.tortedex.beqbe.CreateFastQubeActivity;
import com.tortedex.beqbe.HomeActivity;
import com.tortedex.beqbe.LoginFormActivity;
import com.tortedex.beqbe.MyProfileDetailActivity;
import com.tortedex.beqbe.OldScreenTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.SearchActivity;

import org.junit.Test;

/** The old bottom bar, logged out and logged in. */
public class BottomBarControllerTest extends OldScreenTestBase {

    /**
     * If the click starts nothing, next is null and getComponent throws a NullPointerException
     * instead of an assertion error.
     */
    static String tapBar(HomeActivity home, int button) {
        home.findViewById(button).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void loggedOutTheHomeAsksToLogInAndTheBarSendsThereForWhatNeedsAnAccount() {
        HomeActivity home = home();
        // Logged out, the home screen starts the login form right away yet still fills its grid.
        assertEquals(LoginFormActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(((android.widget.GridView) ((com.handmark.pulltorefresh.library.PullToRefreshGridView)
                home.findViewById(R.id.qubeGridView)).getRefreshableView()).getAdapter().getCount() > 0);
        assertEquals(SearchActivity.class.getName(), tapBar(home, R.id.searchButton));
        // Messages, profile and create all need an account, so each is sent to login.
        for (int button : new int[] {R.id.messageButton, R.id.profileButton, R.id.createQubeButton})
            assertEquals(LoginFormActivity.class.getName(), tapBar(home, button));
    }

    @Test
    public void loggedInEachButtonOpensItsScreen() {
        oldLogIn(SEED_EMAIL, SEED_PASS);
        HomeActivity home = home();
        assertEquals(ConversationsAlertsActivity.class.getName(), tapBar(home, R.id.messageButton));
        assertEquals(MyProfileDetailActivity.class.getName(), tapBar(home, R.id.profileButton));
        assertEquals(CreateFastQubeActivity.class.getName(), tapBar(home, R.id.createQubeButton));
        home.findViewById(R.id.homeButton).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Masking the flags checks that the CLEAR_TOP bit is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
