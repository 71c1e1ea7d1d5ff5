/*
 * Seeds the store with a published cube and a draft by the viewer, plus two cubes by Bea, one with
 * privacy 0. It puts the published cube in the viewer's first box. It then checks three lists: the
 * viewer's creations (two rows, only the draft marked as saved), Bea's creations (one row), and
 * the box (one row, whose tap opens the cube). The seeded cubes are removed afterwards even if a
 * check fails.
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

public class ProfileActivityCreationsTest extends ProfileTestBase {

    private static RecyclerView open(Intent in) throws Exception {
        ProfileActivityCreations a = Robolectric.buildActivity(ProfileActivityCreations.class, in).setup().get();
        runServices();
        return a.findViewById(R.id.recycler_view);
    }

    @Test
    public void creationsMineAnothersAndOneBox() throws Exception {
        Store.User me = newUserLoggedIn("Creadora");
        Store.Qube mine = server.store().createQube(me, "Mi cubo");
        server.store().createQube(me, "Mi borrador").draft = true;
        Store.User bea = newUser("Bea");
        server.store().createQube(bea, "Público de Bea");
        // This cube has privacy 0, and the count of 1 for Bea's list expects it to be left out.
        server.store().createQube(bea, "Privado de Bea").privacy = 0;
        Store.Box box = server.store().boxesOf(me.id).get(0);
        box.qubeIds.add(mine.id);
        try {
            check(me, bea, box);
        } finally {
            // The server is shared by every test class: keep these cubes out of the others' grids and feeds.
            server.store().qubes.values().removeIf(q -> !q.isProfile() && (q.creatorId == me.id || q.creatorId == bea.id));
        }
    }

    private static void check(Store.User me, Store.User bea, Store.Box box) throws Exception {

        Intent in = new Intent(app(), ProfileActivityCreations.class).putExtra("com.tortedex.beqbe.IS_MINE", true);
        RecyclerView rv = open(in);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Laying the list out at 1080x1920 binds the view holders, so
        // findViewHolderForAdapterPosition returns them.
        rv.layout(0, 0, 1080, 1920);
        for (int i = 0; i < 2; i++) {
            android.view.View item = rv.findViewHolderForAdapterPosition(i).itemView;
            boolean draft = "Mi borrador".equals(((TextView) item.findViewById(R.id.qube_title)).getText().toString());
            // The savedCube marker must be visible on the draft's row only, whichever order the
            // two rows come in.
            assertEquals(draft, item.findViewById(R.id.savedCube).getVisibility() == android.view.View.VISIBLE);
        }

        in = new Intent(app(), ProfileActivityCreations.class).putExtra("com.tortedex.beqbe.IS_MINE", false)
                .putExtra("com.tortedex.beqbe.USER_ID", bea.id);
        assertEquals(1, open(in).getAdapter().getItemCount());

        in = new Intent(app(), ProfileActivityCreations.class).putExtra("com.tortedex.beqbe.IS_MINE", true)
                .putExtra("com.tortedex.beqbe.BOX_ID", box.id).putExtra("box_name", box.name);
        rv = open(in);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.layout(0, 0, 1080, 1920);
        // Tapping the box's only row must open that cube.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The cube screen is read from the application's shadow, not from the activity's.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
    }
}
