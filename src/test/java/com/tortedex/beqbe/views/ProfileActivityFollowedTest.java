/*
 * Has Bea follow 25 new users and opens her following list as a different logged-in viewer. It
 * checks that the first page holds 20 and that the subtitle shows 25. After scrolling to the end
 * it expects all 25 rows. The first row must open the user Bea followed last.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

public class ProfileActivityFollowedTest extends ProfileTestBase {

    @Test
    public void anothersFollowingListPagesAndOpensEachProfile() throws Exception {
        newUserLoggedIn("Mirona");
        Store.User bea = newUser("Bea");
        Store.User last = null;
        // The assignment inside the call leaves last as the 25th user followed.
        for (int i = 0; i < 25; i++) server.store().follow(bea.id, (last = newUser("Cris " + i)).id);
        Intent in = new Intent(app(), ProfileActivityFollowed.class).putExtra("com.tortedex.beqbe.IS_MINE", false)
                .putExtra("com.tortedex.beqbe.USER_ID", bea.id);
        ProfileActivityFollowed a = Robolectric.buildActivity(ProfileActivityFollowed.class, in).setup().get();
        runServices();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals(String.format(a.getString(R.string.numero_siguiendo), 25), ((TextView) a.findViewById(R.id.textViewSubtitle)).getText().toString());

        // A small scroll then a very large one moves the list to its end, after which the test
        // expects the remaining 5 to be fetched once services run.
        rv.scrollBy(0, 10);
        rv.scrollBy(0, 100000);
        runServices();
        assertEquals(25, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 is the user followed last, so the list puts the newest first.
        assertEquals(last.id, next.getIntExtra("com.tortedex.beqbe.USER_ID", 0));
    }
}
