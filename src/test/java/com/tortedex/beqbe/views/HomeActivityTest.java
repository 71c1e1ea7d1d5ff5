package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void withoutTokenShowsTheFourLandingButtons() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Log in with Facebook", ((Button) home.findViewById(R.id.loginFacebook)).getText().toString());
        assertEquals("Log in with Google", ((Button) home.findViewById(R.id.loginGoogle)).getText().toString());
        assertTrue(home.findViewById(R.id.loginMail).isShown());
        assertTrue(home.findViewById(R.id.createAccount).isShown());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void withSavedTokenGoesStraightToTheGrid() {
        prefs().edit().putString("auth_token", "t0k3n").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("loading_grid", false));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logInByEmailStoresTheSessionAndOpensTheGrid() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onDialogAccederClick(SEED_EMAIL, SEED_PASS);
        runServices();
        assertEquals(server.store().userByEmail(SEED_EMAIL).id, prefs().getInt("com.tortedex.beqbe.USER_ID", 0));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
    }
}
