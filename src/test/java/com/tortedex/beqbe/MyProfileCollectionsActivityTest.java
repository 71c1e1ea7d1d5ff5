/*
 * Covers the collection list reached from my profile: creating a collection, opening it, renaming
 * it and making it private, and deleting another, each checked both in the server's boxes and in
 * the list. The list mixes header strings with box names, private group first, and the showcase
 * box is left out. Counts therefore include one header for each non-empty group. Results from the
 * form and detail screens go back through returnResult so that the list reloads.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortedex.beqbe.model.Qube;
import com.tortedex.beqbe.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

public class MyProfileCollectionsActivityTest extends OldScreenTestBase {

    /**
     * Puts a box straight into the server store with a fresh id, bypassing the app.
     */
    static Store.Box box(Store.User owner, String name, boolean published) {
        Store.Box b = new Store.Box();
        b.id = server.store().nextId();
        b.userId = owner.id;
        b.name = name;
        b.published = published;
        server.store().boxes.put(b.id, b);
        return b;
    }

    /**
     * The first of the owner's boxes with exactly this name, or null once it has been deleted.
     */
    static Store.Box named(Store.User owner, String name) {
        for (Store.Box b : server.store().boxesOf(owner.id)) if (b.name.equals(name)) return b;
        return null;
    }

    /**
     * Header rows and box rows are both plain strings in the adapter.
     */
    static String row(ListView list, int i) {
        return (String) list.getAdapter().getItem(i);
    }

    @Test
    public void createsEditsAndDeletesCollections() {
        Store st = server.store();
        User me = newUserLoggedIn("Coleccionista");
        Store.User mine = st.users.get((int) me.getId());
        Store.Qube soup = st.createQube(mine, "Sopa fría");
        // A private box holding one cube, so that the list opens with a private header and the
        // detail grid later has an item.
        box(mine, "Secretos", false).qubeIds.add(soup.id);

        MyProfileDetailActivity profile = start(MyProfileDetailActivity.class, new Intent(app(), MyProfileDetailActivity.class));
        tap(profile, R.string.collections);
        MyProfileCollectionsActivity a = start(MyProfileCollectionsActivity.class, shadowOf(profile).getNextStartedActivity());
        ListView list = a.findViewById(R.id.simple_list);
        assertEquals(2, list.getAdapter().getCount());   // the showcase is not listed
        assertEquals(a.getString(R.string.private_collections), row(list, 0));
        assertEquals("Secretos", row(list, 1));

        a.findViewById(R.id.addButton).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        NewCollectionActivity form = start(NewCollectionActivity.class, asked);
        int boxes = st.boxesOf(mine.id).size();
        tap(form, R.string.save);   // no name: nothing happens
        assertEquals(boxes, st.boxesOf(mine.id).size());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.collectionName)).setText("Viajes");
        tap(form, R.string.save);
        assertEquals(a.getString(R.string.collection_added), toast());
        // The new collection is stored published even though no radio was changed.
        assertTrue(named(mine, "Viajes").published);
        returnResult(a, asked, form);
        // A public header and the new box follow the two private rows.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(a.getString(R.string.public_collections), row(list, 2));
        assertEquals("Viajes", row(list, 3));

        shadowOf(list).performItemClick(3);
        asked = shadowOf(a).getNextStartedActivity();
        MyCollectionDetailActivity detail = start(MyCollectionDetailActivity.class, asked);
        detail.findViewById(R.id.editButton).performClick();
        Intent editAsked = shadowOf(detail).getNextStartedActivity();
        form = start(NewCollectionActivity.class, editAsked);
        assertEquals("Viajes", ((EditText) form.findViewById(R.id.collectionName)).getText().toString());
        assertTrue(((RadioButton) form.findViewById(R.id.publicRadio)).isChecked());
        ((EditText) form.findViewById(R.id.collectionName)).setText("Escapadas");
        ((RadioButton) form.findViewById(R.id.privateRadio)).setChecked(true);
        tap(form, R.string.save);
        Store.Box edited = named(mine, "Escapadas");
        assertFalse(edited.published);
        returnResult(detail, editAsked, form);
        assertEquals("Escapadas", ((TextView) detail.findViewById(R.id.header_title)).getText().toString());
        detail.finish();
        returnResult(a, asked, detail);
        assertEquals(3, list.getAdapter().getCount());   // both private now

        // After the rename both boxes are private and their order is not fixed, so the row holding
        // "Secretos" is looked up.
        int secretos = row(list, 1).equals("Secretos") ? 1 : 2;
        shadowOf(list).performItemClick(secretos);
        asked = shadowOf(a).getNextStartedActivity();
        detail = start(MyCollectionDetailActivity.class, asked);
        GridView grid = detail.findViewById(R.id.qubeGridViewSimple);
        assertEquals("Sopa fría", ((Qube) grid.getAdapter().getItem(0)).getName());
        detail.findViewById(R.id.deleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(a.getString(R.string.deleted), toast());
        assertNull(named(mine, "Secretos"));
        returnResult(a, asked, detail);
        // Only the private header and the renamed box remain.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Escapadas", row(list, 1));
    }
}
