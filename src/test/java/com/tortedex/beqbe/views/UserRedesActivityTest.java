/*
 * Checks how the social-links screen, reached from the profile editor, adds, replaces and deletes
 * a user's links on the server. editLinks opens a fresh editor, follows its intent to
 * UserRedesActivity, types into up to three url fields, saves, and expects RESULT_OK. linksOf
 * reads the user's links back from the store for comparison.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import server.Store;

public class UserRedesActivityTest extends ProfileTestBase {

    private static List<String> linksOf(Store.User u) {
        List<String> l = new ArrayList<>();
        // The result follows the iteration order of the store's links map, and the expected lists
        // below depend on that order.
        for (Store.Link k : server.store().links.values()) if (k.userId == u.id) l.add(k.url);
        return l;
    }

    /** Opens the links screen from the profile editor, types into the fields and saves. */
    private static void editLinks(String... urls) throws Exception {
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        runServices();
        edit.findViewById(R.id.redesSociales).performClick();
        Intent toLinks = shadowOf(edit).getNextStartedActivity();
        assertEquals(UserRedesActivity.class.getName(), toLinks.getComponent().getClassName());
        UserRedesActivity redes = Robolectric.buildActivity(UserRedesActivity.class, toLinks).setup().get();
        int[] fields = {R.id.url1, R.id.url2, R.id.url3};
        // A null entry leaves that field as loaded, while "" empties it; fields past the given
        // urls are not touched.
        for (int i = 0; i < urls.length; i++) if (urls[i] != null) ((EditText) redes.findViewById(fields[i])).setText(urls[i]);
        redes.findViewById(R.id.saveProfile).performClick();
        runServices();
        assertEquals(Activity.RESULT_OK, shadowOf(redes).getResultCode());
    }

    @Test
    public void linksAreAddedReplacedAndDeleted() throws Exception {
        Store.User me = newUserLoggedIn("Enlazada");
        editLinks("https://a.example/ana", "https://b.example/ana");
        assertEquals(List.of("https://a.example/ana", "https://b.example/ana"), linksOf(me));

        // An emptied field deletes its link, a changed one replaces it, an untouched one stays.
        editLinks(null, "", "https://c.example/ana");
        assertEquals(List.of("https://a.example/ana", "https://c.example/ana"), linksOf(me));
        // Only the first field changes, so its link is replaced, and the new link comes after the
        // untouched one in the store's order.
        editLinks("https://a.example/ana-2");
        assertEquals(List.of("https://c.example/ana", "https://a.example/ana-2"), linksOf(me));
    }
}
