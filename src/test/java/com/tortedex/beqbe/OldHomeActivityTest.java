/*
 * Tests the old home screen: the cube grid filtered by the drawer's categories, pull to refresh,
 * the empty state with its retry, and paging by twenty. It also checks deep links that open a
 * cube, a profile or a catalogue, and the banner whose prints and clicks the server counts. Cubes
 * a test adds to the seed account are collected in a list and removed after it, so the shared
 * store returns to its seed.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.tortedex.beqbe.model.Category;
import com.tortedex.beqbe.model.Qube;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/** The old home, its deep links and its banner. */
public class OldHomeActivityTest extends OldScreenTestBase {

    /**
     * The pull-to-refresh wrapper holds the real GridView, whose adapter carries the cubes.
     */
    static GridView grid(HomeActivity h) {
        return ((PullToRefreshGridView) h.findViewById(R.id.qubeGridView)).getRefreshableView();
    }

    /**
     * Names in grid order, read from the adapter rather than from views, so items off screen count
     * too.
     */
    static List<String> names(HomeActivity h) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid(h).getAdapter().getCount(); i++) l.add(((Qube) grid(h).getAdapter().getItem(i)).getName());
        return l;
    }

    /**
     * Clicks the drawer row whose category has this id, building its view from the adapter; throws
     * if no row has it.
     */
    static void chooseCategory(HomeActivity h, long id) {
        ListView drawer = h.findViewById(R.id.listSliderMenu);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((Category) drawer.getAdapter().getItem(i)).getId() == id) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no category " + id);
    }

    /**
     * One drag gesture: down at y 10, moves in 20-pixel steps from 30 to 800 each 20 ms apart,
     * then up at 800, long enough for the grid to refresh.
     */
    static void pullDown(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 800; y += 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, 50, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 800, 0));
        idle();
    }

    /**
     * The cubes this test created, removed by removeMine after each test.
     */
    private final List<Store.Qube> mine = new ArrayList<>();

    /** A listed cube of the seed account, newest of all, so it heads the old grid; removed after the test. */
    Store.Qube mine(String name, int category) {
        Store.Qube q = server.store().createQube(server.store().userByEmail(SEED_EMAIL), name);
        // Category 0 means the cube gets none.
        if (category != 0) q.categoryIds.add(category);
        mine.add(q);
        return q;
    }

    @After
    public void removeMine() {
        // Removal by id leaves the seed cubes untouched.
        for (Store.Qube q : mine) server.store().qubes.remove(q.id);
    }

    @Test
    public void showsTheGridByCategoryWithEmptyStateRefreshAndPaging() {
        oldLogIn(SEED_EMAIL, SEED_PASS);
        mine("Salmorejo cordobés", 7);
        HomeActivity home = home();
        // The newest cube heads the grid.
        assertEquals("Salmorejo cordobés", names(home).get(0));
        // the newer launcher's landing, which shares the layout, is not shown
        assertFalse(home.findViewById(R.id.imageView).isShown());
        assertFalse(home.findViewById(R.id.loginFacebook).isShown());
        assertTrue(home.findViewById(R.id.qubeGridView).isShown());
        ListView drawer = home.findViewById(R.id.listSliderMenu);
        // One more row than there are categories: the first row is "See all".
        assertEquals(server.store().categories.size() + 1, drawer.getAdapter().getCount());
        assertEquals("See all", ((TextView) drawer.getAdapter().getView(0, null, drawer)).getText().toString());

        chooseCategory(home, 7);
        assertTrue(names(home).contains("Gazpacho andaluz"));
        // Every cube shown must belong to category 7 on the server.
        for (int i = 0; i < grid(home).getAdapter().getCount(); i++)
            assertTrue(server.store().qubes.get(((Qube) grid(home).getAdapter().getItem(i)).getId().intValue()).categoryIds.contains(7));

        // a cube created elsewhere shows after pulling the grid down
        mine("Pipirrana jienense", 7);
        pullDown(home.findViewById(R.id.qubeGridView));
        assertEquals("Pipirrana jienense", names(home).get(0));
        assertFalse(((PullToRefreshGridView) home.findViewById(R.id.qubeGridView)).isRefreshing());

        // a category with no cubes: the empty state and its retry button
        int empty = server.store().categories.keySet().stream().filter(c -> server.store().qubes.values().stream()
                .noneMatch(q -> server.store().listed(q) && q.categoryIds.contains(c))).findFirst().get();
        chooseCategory(home, empty);
        assertEquals(0, grid(home).getAdapter().getCount());
        assertTrue(home.findViewById(R.id.empty_qubes_wrapper).isShown());

        // 21 cubes are one more than a page, so a second page is needed.
        for (int i = 0; i < 21; i++) mine("Paginado " + i, empty);
        tap(home, R.string.retry);
        assertFalse(home.findViewById(R.id.empty_qubes_wrapper).isShown());
        assertEquals(20, grid(home).getAdapter().getCount());
        // Selecting the last loaded item and populating the grid makes it reach its end, which
        // loads the next page.
        grid(home).setSelection(19);
        shadowOf(grid(home)).populateItems();
        idle();
        assertEquals(21, grid(home).getAdapter().getCount());
        // Created first and so the oldest, it comes last, on the second page.
        assertEquals("Paginado 0", names(home).get(20));
    }

    @Test
    public void deepLinksOpenTheProductProfileAndCatalogue() {
        oldLogIn(SEED_EMAIL, SEED_PASS);
        // Each row holds a link, the screen it must open, and the expected isCatalogue extra, or
        // null when none is checked. The ids in the links run 42, 43, 44, following the counter
        // below.
        String[][] links = {{"https://shopsite.example/?show=42-gazpacho", QubeDetailActivity.class.getName(), "false"},
                {"https://shopsite.example/p/43-beqbe", ProfileDetailActivity.class.getName(), null},
                {"https://shopsite.example/c/44-recetas", QubeDetailActivity.class.getName(), "true"}};
        long id = 42;
        for (String[] link : links) {
            HomeActivity home = home(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0]), app(), HomeActivity.class));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(link[1], next.getComponent().getClassName());
            // The number before the hyphen in each link becomes the qubeId extra.
            assertEquals(id++, next.getLongExtra("qubeId", 0));
            if (link[2] != null) assertEquals(Boolean.valueOf(link[2]), next.getSerializableExtra("isCatalogue"));
        }
    }

    @Test
    public void firstBannerIsPrintedAndItsClicksRecorded() {
        oldLogIn(SEED_EMAIL, SEED_PASS);
        // The first banner in the store's iteration order.
        Store.Banner banner = server.store().banners.values().iterator().next();
        // The new cube, which heads the grid, carries the banner.
        mine("Con banner", 0).bannerId = banner.id;
        int prints = banner.prints;
        HomeActivity home = home();
        // Showing home counts one print.
        assertEquals(prints + 1, banner.prints);
        Button button = home.findViewById(R.id.bannerButton);
        assertTrue(button.isShown());
        assertEquals("Ver receta", button.getText().toString());

        // Clicks are counted per target key; getOrDefault covers a banner never clicked on its
        // button.
        int clicks = banner.clicks.getOrDefault("button", 0);
        button.performClick();
        idle();
        assertEquals(clicks + 1, (int) banner.clicks.get("button"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(QubeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(banner.qubeId, next.getLongExtra("qubeId", 0));

        home.findViewById(R.id.bannerImage).performClick();
        idle();
        // The image click counts under its own key and opens the banner's cube, passed as a model
        // extra.
        assertTrue(banner.clicks.get("qube") > 0);
        next = shadowOf(home).getNextStartedActivity();
        assertEquals("Gazpacho andaluz", ((Qube) next.getSerializableExtra("qube")).getName());
    }
}
