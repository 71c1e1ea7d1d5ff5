/*
 * Robolectric tests of the qube detail screen. A qube is loaded by id, its header opens the
 * more-info screen, and the options dialog offers share and denounce when logged out, or save,
 * manage and remove when logged in. Box membership is toggled through a second dialog, and gallery
 * and RSS ingredients are rendered. The static helpers detail, options and choose are also used by
 * ProfileDetailActivityTest.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class QubeDetailActivityTest extends OldQubeTestBase {

    /**
     * As with profiles, the "qube" extra is empty and the id travels as a Long under "qubeId".
     */
    static Intent detail(int qubeId) {
        Intent i = new Intent(app(), QubeDetailActivity.class);
        i.putExtra("qube", new Qube());
        i.putExtra("qubeId", Long.valueOf(qubeId));
        return i;
    }

    static AlertDialog options(QubeDetailActivity a) {
        shadowOf(a).clickMenuItem(R.id.action_options);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The item view is built through the adapter and passed to performItemClick, with item as both
     * position and id. idle() then lets the work the choice starts, and any toast it shows, finish
     * before the caller asserts.
     */
    static void choose(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle();
    }

    @Test
    public void opensAQubeWithItsIngredientsAndOptions() {
        QubeDetailActivity a = start(QubeDetailActivity.class, detail(seededQube("Gazpacho andaluz").id));
        assertEquals("Gazpacho andaluz", ((TextView) a.findViewById(R.id.qube_title)).getText().toString());
        LinearLayout scroll = a.findViewById(R.id.scrollContent);
        // More than one child means the ingredients were added to the scroll content.
        assertTrue(scroll.getChildCount() > 1);
        ((android.view.View) a.findViewById(R.id.qube_image).getParent()).performClick();   // the header: more info
        QubeDetailMoreInfoActivity info = start(QubeDetailMoreInfoActivity.class, shadowOf(a).getNextStartedActivity());
        StringBuilder shown = new StringBuilder();
        for (int id : new int[]{R.id.qube_title, R.id.qube_creator, R.id.qube_description, R.id.qube_tags})
            shown.append(((TextView) info.findViewById(id)).getText()).append('|');
        // Each field is followed by '|', including the last, so the expected string ends with one.
        assertEquals("Gazpacho andaluz|Beqbe|La receta de siempre, fresquita.|verano, receta|", shown.toString());
        AlertDialog options = options(a);
        assertEquals(2, options.getListView().getAdapter().getCount());   // logged out: share, denounce
        // Choosing share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT; its
        // text begins with the title and a newline.
        choose(options, 0);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Gazpacho andaluz\n"));
    }

    @Test
    public void savesTheQubeThenManagesItsBoxesAndRemovesIt() {
        User me = newUserLoggedIn("Saver");
        int qubeId = seededQube("Gazpacho andaluz").id;
        QubeDetailActivity a = start(QubeDetailActivity.class, detail(qubeId));
        choose(options(a), 1);   // save
        assertEquals(a.getString(R.string.qube_added_to_library), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().libRec((int) me.getId(), qubeId) != null);

        AlertDialog manage = options(a);
        // Once the qube is saved, item 1 changes from save to manage.
        assertEquals(a.getString(R.string.manage), manage.getListView().getAdapter().getItem(1));
        choose(manage, 1);
        AlertDialog boxes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.showcase), boxes.getListView().getAdapter().getItem(0));
        // Choosing the showcase in the boxes dialog adds the qube to it; reopening shows that row
        // checked, and choosing it again removes the qube, so the choice is a toggle.
        choose(boxes, 0);
        Store.Box showcase = server.store().boxesOf((int) me.getId()).get(0);
        assertTrue(showcase.qubeIds.contains(qubeId));

        choose(options(a), 1);
        boxes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(boxes.getListView().isItemChecked(0));
        choose(boxes, 0);
        assertFalse(showcase.qubeIds.contains(qubeId));

        // Manage is opened once more and its dialog is confirmed with the positive button. The
        // test expects that to remove the saved record and show the deleted toast.
        choose(options(a), 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(a.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(null, server.store().libRec((int) me.getId(), qubeId));
    }

    @Test
    public void galleryOpensInTheViewerAndFeedsAreRead() {
        Store st = server.store();
        Store.Qube q = st.createQube(st.userByEmail(SEED_EMAIL), "Galería de prueba");
        Store.Gallery g = new Store.Gallery();
        g.id = st.nextId();
        g.qubeId = q.id;
        // Two slides, each backed by an asset created for the qube's creator, which is why the
        // pager below has 2 pages.
        for (String fp : new String[]{"seed-gazpacho", "seed-welcome"}) {
            Store.Slide s = new Store.Slide();
            s.assetId = st.createAsset(q.creatorId, fp, "image/png").id;
            g.slides.add(s);
        }
        st.galleries.put(g.id, g);
        // The gallery ingredient points to the stored gallery through elementType and elementId.
        Store.Ingredient i = new Store.Ingredient();
        i.id = st.nextId();
        i.kind = "gallery";
        i.elementType = "Gallery";
        i.elementId = g.id;
        q.ingredients.add(i);
        // The RSS ingredient at position 1 reads the test server's feed, whose newest public qube
        // is the one just created.
        Store.Ingredient rss = new Store.Ingredient();
        rss.id = st.nextId();
        rss.position = 1;
        rss.kind = "rss";
        rss.text = server.url() + "/feed.rss";
        q.ingredients.add(rss);

        QubeDetailActivity a = start(QubeDetailActivity.class, detail(q.id));
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.gallery_icon).getVisibility());   // more than one image
        ((android.view.View) a.findViewById(R.id.gallery_image).getParent()).performClick();
        // The viewer is started from the application context, so the intent is read from the
        // application's shadow.
        Intent viewer = shadowOf(app()).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), viewer.getComponent().getClassName());
        TextView firstItem = a.findViewById(R.id.simple_cell_title);   // the feed's newest public qube
        assertEquals("Galería de prueba", firstItem.getText().toString());
        GalleryActivity gallery = start(GalleryActivity.class, viewer);
        ViewPager pager = gallery.findViewById(R.id.viewPager);
        // The viewer opens on the first of the two slides.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }
}
