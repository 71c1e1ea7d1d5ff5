/*
 * Opens the logged-in user's own boxes list. It expects a single row, the first box the store
 * holds for a new user. Tapping that row must start ProfileActivityCreations with the box's id and
 * name.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;

public class ProfileActivity2Test extends ProfileTestBase {

    @Test
    public void myBoxesAndATapOpensTheBox() throws Exception {
        Store.User me = newUserLoggedIn("Coleccionista");
        // A user made by newUserLoggedIn already has a box in the store, and the list below must
        // show exactly one.
        Store.Box box = server.store().boxesOf(me.id).get(0);
        Intent in = new Intent(app(), ProfileActivity2.class).putExtra("com.tortedex.beqbe.IS_MINE", true);
        ProfileActivity2 a = Robolectric.buildActivity(ProfileActivity2.class, in).setup().get();
        runServices();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        assertEquals(1, rv.getAdapter().getItemCount());
        // tapRow comes from ProfileTestBase and clicks the row at the given position.
        tapRow(rv, 0);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivityCreations.class.getName(), next.getComponent().getClassName());
        assertEquals(box.id, next.getIntExtra("com.tortedex.beqbe.BOX_ID", 0));
        assertEquals(box.name, next.getStringExtra("box_name"));
    }
}
