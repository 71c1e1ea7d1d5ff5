/*
 * With an image picked and a name typed, saving stores a qube on the server. Its first ingredient
 * is a carousel gallery, and the asset of the gallery's first slide points at an uploaded file.
 * Declining the edit-now dialog opens the qube's detail screen and finishes the activity. Without
 * a name, or without an image, saving only shows a toast.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CreateFastQubeActivityTest extends OldQubeTestBase {

    @Test
    public void createsAQubeFromAnImageAndANameThenOpensIt() throws Exception {
        newUserLoggedIn("Fast");
        CreateFastQubeActivity a = start(CreateFastQubeActivity.class, new Intent(app(), CreateFastQubeActivity.class));
        pickImage(a);
        ((TextView) a.findViewById(R.id.qube_name)).setText("Mi cubo rápido");
        a.saveClick(null);
        idle();
        // The latest dialog after saving is the edit-now question; its negative button is used
        // below.
        AlertDialog editNow = (AlertDialog) ShadowDialog.getLatestDialog();
        Store.Qube made = null;
        // The new qube is found by its name among all stored qubes.
        for (Store.Qube q : server.store().qubes.values()) if (q.name.equals("Mi cubo rápido")) made = q;
        assertEquals("carousel", made.ingredients.get(0).kind);
        Store.Gallery g = server.store().galleries.get(made.ingredients.get(0).elementId);
        // The chain runs from the ingredient to its gallery, then its first slide, that slide's
        // asset and the asset's file id.
        String fp = server.store().assets.get(g.slides.get(0).assetId).fpId;
        assertTrue(server.store().files.containsKey(fp));   // the picked image reached the file store
        editNow.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(QubeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void needsANameAndAnImage() throws Exception {
        newUserLoggedIn("Fast checks");
        CreateFastQubeActivity a = start(CreateFastQubeActivity.class, new Intent(app(), CreateFastQubeActivity.class));
        shadowOf(a).getNextStartedActivityForResult();   // the picker is closed without a pick
        a.saveClick(null);
        // The name is checked first, so a save with neither a name nor an image shows the
        // missing-name toast.
        assertEquals(a.getString(R.string.add_qube_name), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.qube_name)).setText("Sin imagen");
        a.saveClick(null);
        // With a name set, the missing image is what is reported.
        assertEquals(a.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
    }
}
