/*
 * Walks the profile editor, opened from my profile's options menu, and checks each change in the
 * server store. It covers validation, the guard on leaving, adding and removing links, then
 * country, city, year, description and category. Save is refused until both a country and a
 * category are set. Leaving by up or back is refused before a save.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.countrypicker.CountryPicker;
import com.tortedex.beqbe.model.User;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The old profile editor, opened from my profile's options. */
public class EditProfileActivityTest extends OldScreenTestBase {

    /**
     * Opens the country picker fragment and clicks the row whose text equals the display name of
     * this ISO code. That name follows the default locale, so the match does too. Throws if no row
     * matches.
     */
    static void pickCountry(EditProfileActivity a, String code) {
        a.findViewById(R.id.country).performClick();
        idle();
        CountryPicker picker = (CountryPicker) a.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER");
        ListView list = (ListView) picker.getView();
        for (int i = 0; i < list.getCount(); i++) {
            if (((String) list.getItemAtPosition(i)).equals(new java.util.Locale("", code).getDisplayCountry())) {
                shadowOf(list).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError(code);
    }

    /**
     * Hands the action bar's home item straight to the activity, as pressing up would.
     */
    static void up(Activity a) {
        a.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();
    }

    @Test
    public void editsPersonalDataLinksAndCategoriesThenSaves() {
        Store st = server.store();
        User me = newUserLoggedIn("Editora");
        // The store's user map is keyed by int, so the long id is narrowed; this record is kept to
        // read the saved fields at the end.
        Store.User mine = st.users.get((int) me.getId());
        MyProfileDetailActivity profile = start(MyProfileDetailActivity.class, new Intent(app(), MyProfileDetailActivity.class));
        shadowOf(profile).clickMenuItem(R.id.action_config);
        // Item 1 of the options dialog is the one that starts the editor.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        idle();
        Intent asked = shadowOf(profile).getNextStartedActivity();
        EditProfileActivity a = start(EditProfileActivity.class, asked);
        assertEquals("Editora", ((EditText) a.findViewById(R.id.username)).getText().toString());

        tap(a, R.string.save);   // no country, no category
        assertEquals(a.getString(R.string.fill_user_info), toast());
        up(a);
        assertEquals(a.getString(R.string.save_message), toast());
        assertFalse(a.isFinishing());
        // A full press is sent, down then up.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));   // the back key refuses too
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.new_link_url)).setText("");
        tap(a, R.string.add_link);   // empty link: ignored
        ((EditText) a.findViewById(R.id.new_link_url)).setText("https://blog.example/editora");
        tap(a, R.string.add_link);
        ((EditText) a.findViewById(R.id.new_link_url)).setText("https://old.example");
        tap(a, R.string.add_link);
        // Only two links are stored, because the empty one added nothing.
        assertEquals(2, st.links.values().stream().filter(l -> l.userId == mine.id).count());
        ListView links = a.findViewById(R.id.links_list);
        assertEquals(2, links.getAdapter().getCount());
        // Builds the second row's view from the adapter and clicks its remove button; the URL
        // check below shows that this removed the last added link.
        links.getAdapter().getView(1, null, links).findViewById(R.id.remove_button).performClick();
        idle();
        assertEquals(1, links.getAdapter().getCount());
        assertEquals("https://blog.example/editora", st.links.values().stream().filter(l -> l.userId == mine.id).findFirst().get().url);

        pickCountry(a, "PT");
        ((EditText) a.findViewById(R.id.city)).setText("Porto");
        ((EditText) a.findViewById(R.id.birthyear)).setText("1990");
        ((EditText) a.findViewById(R.id.description)).setText("Fotos del Duero");
        tap(a, R.string.save);
        assertEquals(a.getString(R.string.fill_user_info), toast());   // still no category
        ListView cats = a.findViewById(R.id.categories_list);
        shadowOf(cats).performItemClick(0);
        tap(a, R.string.save);
        assertEquals(a.getString(R.string.saved), toast());
        assertTrue(a.isFinishing());
        assertEquals("PT", mine.country);
        assertEquals("Porto", mine.city);
        assertEquals(1990, mine.birthyear);
        assertEquals(1, mine.categoryIds.size());
        // The description is kept on the cube stored under the user's id, not on the user record.
        assertEquals("Fotos del Duero", st.qubes.get(mine.id).description);
        // On success the editor also reports OK to the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
