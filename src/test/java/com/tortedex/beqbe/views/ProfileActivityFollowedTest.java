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
    public void anothersFollowingListOpensEachProfile() throws Exception {
        newUserLoggedIn("Mirona");
        Store.User bea = newUser("Bea");
        Store.User cris = newUser("Cris");
        server.store().follow(bea.id, cris.id);
        Intent in = new Intent(app(), ProfileActivityFollowed.class).putExtra("com.tortedex.beqbe.IS_MINE", false)
                .putExtra("com.tortedex.beqbe.USER_ID", bea.id);
        ProfileActivityFollowed a = Robolectric.buildActivity(ProfileActivityFollowed.class, in).setup().get();
        runServices();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals(String.format(a.getString(R.string.numero_siguiendo), 1), ((TextView) a.findViewById(R.id.textViewSubtitle)).getText().toString());
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(cris.id, next.getIntExtra("com.tortedex.beqbe.USER_ID", 0));
    }
}
