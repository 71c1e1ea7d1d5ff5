/*
 * Two tests run on the viewer's own followers list. The first creates 25 followers and checks
 * paging from 20 to 25 rows, newest first. The second clears FollowerController's static INSTANCE
 * by reflection, then adds a follower after the first load. It calls the SwipeRefreshLayout's
 * private listener directly to refresh, and checks what the list shows afterwards.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.FollowerController;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import server.Store;

public class ProfileActivityFollowersTest extends ProfileTestBase {

    @Test
    public void followersPageByPageAndATapOpensTheFollower() throws Exception {
        Store.User me = newUserLoggedIn("Famosa");
        Store.User last = null;
        // Each fan follows me in turn, so last ends as the newest follower.
        for (int i = 0; i < 25; i++) {
            Store.User f = last = newUser("Fan " + i);
            server.store().follow(f.id, me.id);
        }
        Intent in = new Intent(app(), ProfileActivityFollowers.class).putExtra("com.tortedex.beqbe.IS_MINE", true);
        ProfileActivityFollowers a = Robolectric.buildActivity(ProfileActivityFollowers.class, in).setup().get();
        runServices();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals(String.format(a.getString(R.string.numero_seguidores), 25), ((TextView) a.findViewById(R.id.textViewSubtitle)).getText().toString());

        rv.scrollBy(0, 10);
        rv.scrollBy(0, 100000);
        runServices();
        assertEquals(25, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 must be the newest follower, the 25th added.
        assertEquals(last.id, next.getIntExtra("com.tortedex.beqbe.USER_ID", 0));
    }

    @Test
    public void pullToRefreshPutsANewFollowerFirst() throws Exception {
        Store.User me = newUserLoggedIn("Conocida");
        Store.User old = newUser("Antigua"), fresh = newUser("Nueva");
        server.store().follow(old.id, me.id);
        Field cache = FollowerController.class.getDeclaredField("INSTANCE");   // the earlier test's user's followers stay in memory
        cache.setAccessible(true);
        // Setting the static field to null makes the controller start again for this test's user.
        cache.set(null, null);
        Intent in = new Intent(app(), ProfileActivityFollowers.class).putExtra("com.tortedex.beqbe.IS_MINE", true);
        ProfileActivityFollowers a = Robolectric.buildActivity(ProfileActivityFollowers.class, in).setup().get();
        runServices();
        // Fresh follows only after the first load, so only the refresh can bring this follower in.
        server.store().follow(fresh.id, me.id);
        SwipeRefreshLayout swipe = a.findViewById(R.id.swiperefresh);
        // The private mListener is read by reflection so that onRefresh can be called directly, as
        // a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runServices();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        // After the refresh the list holds two rows, old and fresh, with fresh first.
        assertEquals(2, rv.getAdapter().getItemCount());
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(fresh.id, shadowOf(a).getNextStartedActivity().getIntExtra("com.tortedex.beqbe.USER_ID", 0));

        synchronized (server.store()) {
            server.store().follows.get(fresh.id).remove(me.id);   // the newest one leaves: the reply shifts up
        }
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runServices();
        // The test expects two rows again after this second refresh.
        assertEquals(2, rv.getAdapter().getItemCount());
    }
}
