/*
 * Robolectric tests of the home grid, FullscreenActivity, against the fake server that all tests
 * share. Helpers put promoted cubes on the server so that it lists them first, and record every
 * user and cube id in made for the @After method to remove. openGrid builds the activity with
 * loading_grid, runs the queued services and lets the main looper run two seconds of delayed work,
 * so the adapter is filled and scrolled to its centre. Tests then reach cells by adapter position
 * and tap or long-press them. They check the started Intent, the toast, the cache files in the
 * files directory or the server's Store.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.customviews.FixedGridLayoutManager;
import com.tortedex.beqbe.dialogs.CustomConfirmationDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import server.Store;

/** The home grid: browse, category filters, recentre, open and save a cube. */
public class FullscreenActivityTest extends AppTestBase {

    /** Cell 178 is the first that gridSequence fills: the server's first cube, the newest promoted one. */
    private static final int FIRST_CUBE_CELL = 178;

    /** What a test put on the server, taken off again afterwards so other tests see the seed as it was. */
    private static final List<Integer> made = new ArrayList<>();

    /**
     * The nanoTime suffix keeps each email unique on the shared server.
     */
    static Store.User user(String name) {
        Store.User u = server.store().createUser(name.replace(' ', '_') + System.nanoTime() + "@x.local", "secret123", name);
        made.add(u.id);
        return u;
    }

    static Store.Qube cube(Store.User owner, String name) {
        Store.Qube q = server.store().createQube(owner, name);
        made.add(q.id);
        return q;
    }

    /** A promoted cube of a fresh user, so the server lists it first. */
    static Store.Qube promotedCube(String name, int category) {
        Store.Qube q = cube(user("Owner"), name);
        q.promoted = true;
        q.categoryIds.add(category);
        return q;
    }

    @After
    public void removeWhatWasMade() {
        for (Integer id : made) {
            // Each recorded id is removed from both maps, because users and cubes go into the same
            // list.
            server.store().qubes.remove(id);
            server.store().users.remove(id);
        }
        made.clear();
    }

    static FullscreenActivity openGrid() throws Exception {
        // The loading_grid extra makes the grid load from the server; opened without it, the
        // activity reads the cache file instead, as the first test shows.
        FullscreenActivity a = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(app(), FullscreenActivity.class).putExtra("loading_grid", true)).setup().get();
        runServices();
        settle();
        return a;
    }

    static void settle() {
        // Advances the main looper clock by two seconds so that delayed tasks, such as scrolls,
        // complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static View cell(FullscreenActivity a, int position) {
        // The position must be laid out on screen, because findViewHolderForAdapterPosition
        // returns null otherwise.
        return a.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String title(FullscreenActivity a, int position) {
        return ((TextView) cell(a, position).findViewById(R.id.qube_title)).getText().toString();
    }

    /** Drags the grid to its top-left corner, where the centre cell 0 and the first category cells are. */
    static void scrollToCorner(FullscreenActivity a) {
        // A scroll far past the edges stops at the top-left corner.
        a.recyclerView.scrollBy(-100000, -100000);
        idle();
    }

    static int firstVisible(FullscreenActivity a) {
        return ((FixedGridLayoutManager) a.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /** Names of the cubes (type 6) on screen. */
    static Set<String> shownCubes(FullscreenActivity a) {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < a.recyclerView.getChildCount(); i++) {
            View v = a.recyclerView.getChildAt(i);
            // Only cube cells count: views that have both a title and an image and whose holder is
            // a CubeViewHolder. This leaves out the category cells and the fixed cells.
            if (v.findViewById(R.id.qube_title) != null && v.findViewById(R.id.imageView2) != null
                    && a.recyclerView.getChildViewHolder(v) instanceof com.tortedex.beqbe.adapters.MainGridAdapter.CubeViewHolder)
                names.add(((TextView) v.findViewById(R.id.qube_title)).getText().toString());
        }
        return names;
    }

    static Set<String> namesInCategory(int cat) {
        Set<String> names = new HashSet<>();
        // What the server holds in the category, used as the allowed set for what the screen
        // shows.
        for (Store.Qube q : server.store().qubes.values()) if (q.categoryIds.contains(cat)) names.add(q.name);
        return names;
    }

    @Test
    public void browseShowsServerCubesAroundTheFixedCellsAndThenFromCache() throws Exception {
        Store.Qube q = promotedCube("J4 portada " + System.nanoTime(), 9);
        logIn(SEED_EMAIL, SEED_PASS);
        FullscreenActivity a = openGrid();
        // 441 cells make a 21 by 21 grid. First visible 177 is row 8, column 9, so cube cell 178
        // is on screen right after opening.
        assertEquals(441, a.recyclerView.getAdapter().getItemCount());
        assertEquals(177, firstVisible(a));
        assertEquals(q.name, title(a, FIRST_CUBE_CELL));
        scrollToCorner(a);
        // At the corner, cell 0 has view type 1, cell 21 is the Art category cell, and cell 22, of
        // type 7, is the cell that opens the grid options.
        assertEquals(1, a.recyclerView.getAdapter().getItemViewType(0));
        assertEquals(a.getString(R.string.category_art), title(a, 21));
        assertEquals(7, a.recyclerView.getAdapter().getItemViewType(22));
        // A successful load writes grid_cache.json.
        assertTrue(new File(app().getFilesDir(), "grid_cache.json").exists());

        // Reopened, the grid comes from the cache file at once, without asking the server.
        FullscreenActivity again = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        // No service was started, which shows that the reopened grid did not ask the server.
        assertNull(shadowOf(app()).getNextStartedService());
        settle();
        assertEquals(q.name, title(again, FIRST_CUBE_CELL));
    }

    @Test
    public void serverFailureShowsTheGridError() throws Exception {
        String url = System.getProperty("beqbe.api.url");
        // Nothing listens on port 1 of the loopback address, so the grid request fails. The old
        // URL is restored in finally so that later tests reach the server again.
        System.setProperty("beqbe.api.url", "http://127.0.0.1:1");
        try {
            FullscreenActivity a = openGrid();
            assertEquals(a.getString(R.string.error_obtener_grid), ShadowToast.getTextOfLatestToast());
            // On failure the grid stays empty and the error toast is shown.
            assertEquals(0, a.recyclerView.getAdapter().getItemCount());
        } finally {
            System.setProperty("beqbe.api.url", url);
        }
    }

    @Test
    public void categoryCellFiltersTheGridAndBackGoesHome() throws Exception {
        Store.Qube home = promotedCube("J4 deportes " + System.nanoTime(), 9);
        FullscreenActivity a = openGrid();
        scrollToCorner(a);
        cell(a, 21).performClick();                 // "Art", category 15, anonymous
        runServices();
        settle();
        Set<String> shown = shownCubes(a);
        assertFalse(shown.isEmpty());
        assertTrue(shown + "", namesInCategory(15).containsAll(shown));
        // The category's results are cached under a file name built from its id.
        assertTrue(new File(app().getFilesDir(), "cat_15.json").exists());
        // While the grid is filtered, the joystick shows the home icon.
        assertEquals(R.drawable.joystick_home, shadowOf(((android.widget.ImageView) a.findViewById(R.id.img_newjoystick))
                .getDrawable()).getCreatedFromResId());

        // Back on a filtered grid returns to the home grid instead of finishing.
        a.onBackPressed();
        runServices();
        settle();
        assertFalse(a.isFinishing());
        assertEquals(home.name, title(a, FIRST_CUBE_CELL));

        new File(app().getFilesDir(), "grid_cache.json").delete();   // opened on a category with no home grid kept
        // Opened with a category extra, the activity shows that category's cubes straight away.
        FullscreenActivity art = Robolectric.buildActivity(FullscreenActivity.class,
                new Intent(app(), FullscreenActivity.class).putExtra("category", 15)).setup().get();
        runServices();
        settle();
        shown = shownCubes(art);
        assertFalse(shown.isEmpty());
        assertTrue(shown + "", namesInCategory(15).containsAll(shown));
    }

    @Test
    public void gridOptionsSearchOneSeveralOrNoCategories() throws Exception {
        Store.Qube moda = promotedCube("J4 moda " + System.nanoTime(), 1);
        logIn(SEED_EMAIL, SEED_PASS);
        FullscreenActivity a = openGrid();
        File files = app().getFilesDir();

        chooseCategories(a, 1);                      // Tecnología (2)
        // Cache file names list the chosen ids joined by commas, and an empty choice gives
        // cat_.json.
        assertTrue(new File(files, "cat_2.json").exists());
        Set<String> shown = shownCubes(a);
        assertFalse(shown.isEmpty());
        assertTrue(shown + "", namesInCategory(2).containsAll(shown));

        chooseCategories(a, 0, 1);                   // Moda (1) and Tecnología (2)
        assertTrue(new File(files, "cat_1,2.json").exists());
        shown = shownCubes(a);
        Set<String> either = namesInCategory(1);
        either.addAll(namesInCategory(2));
        // With two categories chosen, the promoted Moda cube must be among those shown, and every
        // cube shown must belong to one of the two.
        assertTrue(shown + "", shown.contains(moda.name) && either.containsAll(shown));

        chooseCategories(a);                         // none: an empty list of categories
        assertTrue(new File(files, "cat_.json").exists());
    }

    /** Taps a "create" cell, ticks the given rows of the options dialog and taps Search. */
    private static void chooseCategories(FullscreenActivity a, int... rows) throws Exception {
        // The options cell 22 is on screen only from the corner.
        scrollToCorner(a);
        cell(a, 22).performClick();
        idle();
        DialogFragment options = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("options");
        View root = options.getDialog().getWindow().getDecorView();
        android.support.v7.widget.RecyclerView list = root.findViewById(R.id.gridOptionsCats);
        for (int row : rows) {
            View item = list.findViewHolderForAdapterPosition(row).itemView;
            float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
            // Rows are tapped with a raw down and up at their centre, and the dialog's list reacts
            // to these. The coordinates are in the list's own frame, as getLeft and getTop are.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
            idle();
        }
        // Search runs the filtered request, and settle lets the grid redraw.
        root.findViewById(R.id.gridOptionsSearch).performClick();
        runServices();
        settle();
    }

    @Test
    public void centreCellRecentresTheGrid() throws Exception {
        FullscreenActivity a = openGrid();
        scrollToCorner(a);
        // Confirms the scroll reached the corner before the tap.
        assertEquals(0, firstVisible(a));
        cell(a, 0).performClick();
        settle();
        assertEquals(177, firstVisible(a));          // columns 9-11, rows 8-12: cell 220 in the middle
    }

    @Test
    public void tappingACubeOpensItsPage() throws Exception {
        Store.Qube q = promotedCube("J4 abrir " + System.nanoTime(), 4);
        FullscreenActivity a = openGrid();
        cell(a, FIRST_CUBE_CELL).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
        // The cube's id travels as the CUBE_ID extra.
        assertEquals(q.id, next.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));
    }

    @Test
    public void draggingACubeOnTheSaveTargetSavesItOnce() throws Exception {
        Store.Qube q = promotedCube("J4 guardar " + System.nanoTime(), 7);
        logIn(SEED_EMAIL, SEED_PASS);
        // The seed user's id keys the library record on the server.
        int me = server.store().userByEmail(SEED_EMAIL).id;
        FullscreenActivity a = openGrid();

        dragToSave(a, FIRST_CUBE_CELL);
        assertEquals(a.getString(R.string.exito_guardar_cubo), ShadowToast.getTextOfLatestToast());
        // The first save creates a library record and marks the cell with the saved badge.
        assertNotNull(server.store().libRec(me, q.id));
        assertNotNull(cell(a, FIRST_CUBE_CELL).findViewById(R.id.savedCube));

        // Already saved by the app's own record of the first save: it answers itself, the server is not asked again.
        server.store().library.remove(server.store().libRec(me, q.id));
        // The second drop must be answered from the app's own record.
        dragToSave(a, FIRST_CUBE_CELL);
        assertEquals(a.getString(R.string.already_saved_cube), ShadowToast.getTextOfLatestToast());
        // No new record appears, because the server was not asked.
        assertNull(server.store().libRec(me, q.id));
    }

    @Test
    public void savingByDragNeedsALogin() throws Exception {
        promotedCube("J4 sin sesion " + System.nanoTime(), 7);
        FullscreenActivity a = openGrid();
        dragToSave(a, FIRST_CUBE_CELL);
        // Without a session, the drop asks for a login through a dialog tagged "log in" and queues
        // no service.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("log in") instanceof CustomConfirmationDialog);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    /** Long-presses a cube cell, then drops what the app's drag carries on the big save target. */
    private static void dragToSave(FullscreenActivity a, int position) throws Exception {
        // Cleared first so that the clip read below is the one this long press starts.
        ShadowWindowManagerGlobal.clearLastDragClipData();
        // The long press starts the drag and shows the save target.
        cell(a, position).performLongClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.saveCubeParent).getVisibility());
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        // A drop event carrying the same clip is built by hand, because Robolectric does not
        // deliver the drag itself.
        DragEvent drop = DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipDescription(clip.getDescription()).setClipData(clip).build();
        // Only the big save target receives the drop. runServices then sends the save, and settle
        // lets the toast and the badge appear.
        a.findViewById(R.id.guardar_cubo_big).dispatchDragEvent(drop);
        runServices();
        settle();
    }
}
