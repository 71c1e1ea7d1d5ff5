/*
 * Robolectric tests of the old search screen. A search reads a text field and two checkboxes for
 * qubes and profiles, then starts a results list whose intent carries the matches under "qubes"
 * and a heading under "title".
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.tortedex.beqbe.model.Qube;

import org.junit.Test;

import java.util.List;

public class SearchActivityTest extends OldQubeTestBase {

    /**
     * Sets the text and both checkboxes, then calls searchClick and returns the "qubes" extra of
     * the started intent, or null when nothing was started. The cast is unchecked because the
     * extra comes back as a plain Serializable.
     */
    @SuppressWarnings("unchecked")
    static List<Qube> search(SearchActivity a, String text, boolean qubes, boolean profiles) {
        ((TextView) a.findViewById(R.id.searchText)).setText(text);
        ((CheckBox) a.findViewById(R.id.searchQubesCheck)).setChecked(qubes);
        ((CheckBox) a.findViewById(R.id.searchProfilesCheck)).setChecked(profiles);
        a.searchClick(null);
        idle();
        Intent results = shadowOf(a).getNextStartedActivity();
        return results == null ? null : (List<Qube>) results.getSerializableExtra("qubes");
    }

    @Test
    public void searchesQubesAndShowsTheResults() {
        SearchActivity a = start(SearchActivity.class, new Intent(app(), SearchActivity.class));
        // the newer search screen's field, buttons and grid, which share the layout, are not shown
        assertFalse(a.findViewById(R.id.cubeSearchEdit).isShown());
        assertFalse(a.findViewById(R.id.closeSearch).isShown());
        assertFalse(a.findViewById(R.id.customGrid).isShown());
        ((TextView) a.findViewById(R.id.searchText)).setText("gazpacho");
        ((ViewGroup) a.findViewById(R.id.searchText).getParent()).getChildAt(1).performClick();   // its Search button
        idle();
        Intent results = shadowOf(a).getNextStartedActivity();
        // The heading is results_of formatted with the search text.
        assertEquals(String.format(a.getString(R.string.results_of), "gazpacho"), results.getStringExtra("title"));
        GenericQubeListActivity list = start(GenericQubeListActivity.class, results);
        GridView grid = list.findViewById(R.id.qubeGridViewSimple);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Gazpacho andaluz", ((Qube) grid.getAdapter().getItem(0)).getName());
    }

    @Test
    public void typeFollowsTheCheckboxesAndEmptyTextSearchesNothing() {
        SearchActivity a = start(SearchActivity.class, new Intent(app(), SearchActivity.class));
        // Empty text starts no search, so the helper returns null.
        assertNull(search(a, "", true, true));
        List<Qube> profiles = search(a, "beqbe", false, true);
        assertTrue(!profiles.isEmpty());
        for (Qube q : profiles) assertEquals(Qube.PROFILE, q.getType());
        for (Qube q : search(a, "beqbe", true, false)) assertTrue(!Qube.PROFILE.equals(q.getType()));
        // With both boxes checked there are strictly more results than profiles alone, so qubes
        // matching "beqbe" are expected too.
        assertTrue(search(a, "beqbe", true, true).size() > profiles.size());
        assertTrue(search(a, "{beqbe}", true, true).isEmpty());   // braces are searched as text, not taken for a URL template
    }
}
