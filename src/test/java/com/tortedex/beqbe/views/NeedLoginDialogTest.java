/*
 * Builds the grid with only an auth token saved and taps the profile button. The test expects the
 * "log in" fragment and no started activity. After logIn from AppTestBase stores a user, the same
 * tap must start ProfileActivityMain.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A screen that needs an account asks to log in until a user id is stored. */
public class NeedLoginDialogTest extends AppTestBase {

    /**
     * Services run so the grid's start-up calls answer. The started activities are then cleared,
     * so later checks see only what the tap starts.
     */
    private static FullscreenActivity grid() throws Exception {
        FullscreenActivity grid = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        runServices();
        shadowOf(grid).clearNextStartedActivities();
        return grid;
    }

    @Test
    public void aTokenWithoutAUserIdStillAsksToLogInWhileALoginOpensTheProfile() throws Exception {
        prefs().edit().putString("auth_token", "t0k3n").commit();
        FullscreenActivity grid = grid();
        grid.findViewById(R.id.btn_profile).performClick();
        idle();
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertNotNull(grid.getSupportFragmentManager().findFragmentByTag("log in"));

        logIn(SEED_EMAIL, SEED_PASS);
        grid.findViewById(R.id.btn_profile).performClick();
        idle();
        assertEquals(ProfileActivityMain.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
    }
}
