/*
 * Tests the alerts screen against alerts seeded in the store for a user logged in with logInAs.
 * row() scrolls to a position and forces a 480x800 layout so the row at that position is bound and
 * can be clicked or read. Alerts load in pages of 20, and scrollToTheEnd triggers the next page.
 * The tests cover opening what an alert points to, marking alerts read, paging, pull-to-refresh,
 * and a page reply that arrives while the screen is paused.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import server.Store;

public class AlertsActivityTest extends SocialTestBase {

    /**
     * findViewByPosition only returns rows that have been laid out, so the list is measured and
     * laid out explicitly after each scroll.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsMyAlertsOpensWhatTheyPointToAndMarksThemRead() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea");
        Store.Qube cube = server.store().createQube(bea, "Tarta");
        cube.privacy = 1;   // kept out of the public grid other tests count
        Store.Alert follow = server.store().alert(me.id, bea.id, "Follow", "<b>Bea</b> te sigue", 0);
        Store.Alert saved = server.store().alert(me.id, bea.id, "Subscription", "<b>Bea</b> ha guardado tu cubo", cube.id);
        logInAs(me);

        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        runServices();
        RecyclerView list = alerts.findViewById(R.id.alertsRecyclerView);
        // Both alerts are listed newest first, so row 0 is the later "saved" alert, with its <b>
        // tags rendered and not shown as text.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Bea ha guardado tu cubo", ((TextView) row(list, 0).findViewById(R.id.alertContentTxt)).getText().toString());

        // Tapping the body of a Subscription alert opens the cube it carries, by id.
        row(list, 0).findViewById(R.id.alertData).performClick();
        Intent next = shadowOf(alerts).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
        assertEquals(cube.id, next.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));

        // The button on the Follow row opens the follower's profile.
        row(list, 1).findViewById(R.id.alertBtn).performClick();
        next = shadowOf(alerts).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(bea.id, next.getIntExtra("com.tortedex.beqbe.USER_ID", 0));

        // Letting the queued work run shows that viewing the list marked both alerts read in the
        // store.
        runServices();
        assertTrue(saved.read && follow.read);
    }

    @Test
    public void scrollingToTheEndOfAFullPageLoadsTheNextOne() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea");
        logInAs(me);
        // With 25 alerts, the first page holds 20 and scrolling loads the last 5.
        for (int i = 0; i < 25; i++) server.store().alert(me.id, bea.id, "Follow", "alerta " + i, 0);

        AlertsActivity alerts = Robolectric.buildActivity(AlertsActivity.class).setup().get();
        runServices();
        RecyclerView list = alerts.findViewById(R.id.alertsRecyclerView);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToTheEnd(list);
        runServices();
        assertEquals(25, list.getAdapter().getItemCount());
        // Newest first, so the oldest alert, "alerta 0", ends up last at position 24.
        assertEquals("alerta 0", ((TextView) row(list, 24).findViewById(R.id.alertContentTxt)).getText().toString());
    }

    /**
     * Lays the list out from the top so scrollBy has rows to move, then scrolls a short and a very
     * long distance to reach the last row.
     */
    static void scrollToTheEnd(RecyclerView list) {
        row(list, 0);
        list.scrollBy(0, 200);
        list.scrollBy(0, 100000);
    }

    @Test
    public void aRefreshPutsANewAlertFirstAndAPageAskedBeforeAPauseStillComes() throws Exception {
        Store.User me = newUser("Ana"), bea = newUser("Bea");
        logInAs(me);
        // With 45 alerts, full pages of 20 leave more to load after each of the first two pages.
        for (int i = 0; i < 45; i++) server.store().alert(me.id, bea.id, "Follow", "alerta " + i, 0);
        ActivityController<AlertsActivity> screen = Robolectric.buildActivity(AlertsActivity.class).setup();
        runServices();
        RecyclerView list = screen.get().findViewById(R.id.alertsRecyclerView);

        server.store().alert(me.id, bea.id, "Follow", "nueva", 0);
        // Reads SwipeRefreshLayout's private listener field and calls onRefresh directly, the way
        // a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.get().findViewById(R.id.alertsSwipe))).onRefresh();
        scrollToTheEnd(list);   // before the refresh's reply: no page is asked meanwhile
        runServices();
        // 21 is the first page of 20 plus the new alert put on top. The scroll made during the
        // refresh added no page.
        assertEquals(21, list.getAdapter().getItemCount());
        assertEquals("nueva", ((TextView) row(list, 0).findViewById(R.id.alertContentTxt)).getText().toString());

        scrollToTheEnd(list);
        screen.pause();   // the next page's reply comes while the screen is away
        runServices();
        screen.resume();
        runServices();
        // The page asked for before the pause is still added once the screen resumes, bringing the
        // list to 40.
        assertEquals(40, list.getAdapter().getItemCount());
    }
}
