/*
 * Exercises cube and profile search against the test server. The grid's search panel starts
 * SearchActivity with the trimmed text. The results list loads 20 per page and appends the next
 * page when scrolled to the end. Tapping a result opens the cube viewer or a profile deep link,
 * and an empty field, no hits and an unreachable server each give their own feedback. Search words
 * include System.nanoTime() so that only this run's cubes match, and the @After hook removes what
 * was made.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Searching cubes from the grid's search panel and in the search screen. */
public class SearchActivityTest extends AppTestBase {

    @After
    public void removeWhatWasMade() {
        // Cubes and users are made with FullscreenActivityTest's helpers, so its cleanup is the
        // one reused here.
        new FullscreenActivityTest().removeWhatWasMade();
    }

    static SearchActivity search(String text) throws Exception {
        Intent i = new Intent(app(), SearchActivity.class);
        // With null text the screen starts without a search; search() returns only after
        // runServices, so the first page is already loaded.
        if (text != null) i.putExtra("com.tortedex.beqbe.STRING_TO_SEARCH", text);
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, i).setup().get();
        runServices();
        return s;
    }

    static RecyclerView results(SearchActivity s) {
        return s.findViewById(R.id.customGrid);
    }

    @Test
    public void gridSearchPanelOpensResultsPageByPage() throws Exception {
        String word = "zanahoria" + System.nanoTime();
        Store.User owner = FullscreenActivityTest.user("Huerta");
        // 25 matching cubes give a full first page of 20 and a second page of 5.
        for (int i = 0; i < 25; i++) FullscreenActivityTest.cube(owner, "Cubo " + word + " " + i);

        FullscreenActivity grid = FullscreenActivityTest.openGrid();
        ((EditText) grid.findViewById(R.id.cubeSearchEdit)).setText("  " + word + " ");
        // The text was typed with spaces around it, but the extra must be the bare word, so the
        // panel trims it before starting the search.
        grid.findViewById(R.id.cubeSearchBtn).performClick();
        Intent next = shadowOf(grid).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word, next.getStringExtra("com.tortedex.beqbe.STRING_TO_SEARCH"));

        // The captured intent is used to build the real SearchActivity, just as the system would
        // start it.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        runServices();
        RecyclerView list = results(s);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);                    // to the end: the next page is appended
        runServices();
        assertEquals(25, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);                    // page 3 is empty: no more pages after it
        runServices();
        list.scrollBy(0, 100000);
        // After the empty third page, another scroll starts no service, so paging has stopped.
        assertEquals(null, shadowOf(app()).getNextStartedService());
        assertEquals(25, list.getAdapter().getItemCount());

        // The last of the 25 results is the first cube made (" 0"), so results come newest first.
        list.findViewHolderForAdapterPosition(24).itemView.performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), open.getComponent().getClassName());
        // The CUBE_ID extra is the qube's key in the store's qubes map.
        assertEquals("Cubo " + word + " 0", server.store().qubes.get(open.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0)).name);
    }

    @Test
    public void aSearchTypedOnTheScreenPagesItsOwnWords() throws Exception {
        String word = "pepino" + System.nanoTime();
        Store.User owner = FullscreenActivityTest.user("Huerta");
        for (int i = 0; i < 25; i++) FullscreenActivityTest.cube(owner, "Cubo " + word + " " + i);

        // The screen opens already searching "gazpacho"; the typed word must replace it for this
        // search and for later pages.
        SearchActivity s = search("gazpacho");
        // the older search screen's field, Search button and checkboxes, which share the layout, are not shown
        assertFalse(s.findViewById(R.id.searchText).isShown());
        assertFalse(s.findViewById(R.id.searchQubesCheck).isShown());
        assertFalse(((View) s.findViewById(R.id.searchText).getParent()).isShown());
        ((EditText) s.findViewById(R.id.cubeSearchEdit)).setText(word);
        // Clicking the search button starts a new search for the word in cubeSearchEdit.
        s.findViewById(R.id.cubeSearchBtn).performClick();
        runServices();
        RecyclerView list = results(s);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        runServices();
        assertEquals(25, list.getAdapter().getItemCount());   // page 2 of the typed words, not of "gazpacho"
    }

    @Test
    public void profileResultOpensItsDeepLink() throws Exception {
        String name = "Zorro" + System.nanoTime();
        Store.User u = FullscreenActivityTest.user(name);
        SearchActivity s = search(name);
        RecyclerView list = results(s);
        // The name includes nanoTime, so exactly one profile matches.
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(DeepLinksActivity.class.getName(), open.getComponent().getClassName());
        // The deep link is profile_preurl_search formatted with the slug of the user's profile
        // qube.
        assertEquals(s.getString(R.string.profile_preurl_search, server.store().qubes.get(u.id).slug), open.getDataString());
    }

    @Test
    public void noResultsEmptyFieldAndServerError() throws Exception {
        SearchActivity s = search("nadaquehallar" + System.nanoTime());
        // With no hits, noResultsTxt is shown and the results grid is GONE.
        assertEquals(View.VISIBLE, s.findViewById(R.id.noResultsTxt).getVisibility());
        assertEquals(View.GONE, results(s).getVisibility());

        SearchActivity empty = search(null);
        // With an empty field, the screen shows the texto_busqueda toast and starts no service.
        empty.findViewById(R.id.cubeSearchBtn).performClick();
        assertEquals(s.getString(R.string.texto_busqueda), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(app()).getNextStartedService());

        // The API URL is saved, then pointed at port 1 on loopback so the request fails and the
        // error_busqueda toast shows; the finally block puts it back so later requests and tests
        // reach the server.
        String url = System.getProperty("beqbe.api.url");
        System.setProperty("beqbe.api.url", "http://127.0.0.1:1");
        try {
            ((EditText) empty.findViewById(R.id.cubeSearchEdit)).setText("gazpacho");
            empty.findViewById(R.id.cubeSearchBtn).performClick();
            runServices();
            assertEquals(s.getString(R.string.error_busqueda), ShadowToast.getTextOfLatestToast());
        } finally {
            System.setProperty("beqbe.api.url", url);
        }
        ((EditText) empty.findViewById(R.id.cubeSearchEdit)).setText("gazpacho");
        // The same search succeeds once the URL is restored; other cubes may also match
        // "gazpacho", hence at least one result rather than an exact count.
        empty.findViewById(R.id.cubeSearchBtn).performClick();
        runServices();
        assertTrue(results(empty).getAdapter().getItemCount() >= 1);
    }
}
