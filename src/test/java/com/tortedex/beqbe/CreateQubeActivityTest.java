/*
 * Drives the cube editor end to end against the in-process server store, checking the stored
 * Store.Qube rather than only the screen. Each test logs in a fresh account and fills
 * CreateQubeActivity. Child screens (category selector, text and image ingredient forms, file
 * picker) are started from the intent the editor has just launched. Their results go back through
 * returnResult, so each child must finish its own save first. idle() after each action lets the
 * results posted to the main looper land before anything is asserted.
 */
package com.tortedex.beqbe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.controller.WSController;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class CreateQubeActivityTest extends OldQubeTestBase {

    /**
     * Scans every stored cube for an exact name and returns the first match, or null, so a refused
     * save can be shown to have stored nothing.
     */
    static Store.Qube named(String name) {
        for (Store.Qube q : server.store().qubes.values()) if (q.name.equals(name)) return q;
        return null;
    }

    @Test
    public void createsAQubeWithTextAndImageThenEditsIt() throws Exception {
        newUserLoggedIn("Maker");
        CreateQubeActivity a = start(CreateQubeActivity.class, new Intent(app(), CreateQubeActivity.class));
        ((TextView) a.findViewById(R.id.qube_name)).setText("Receta completa");
        // The image click must come first so that pickImage finds the picker intent it has to
        // answer.
        a.addQubeImageClick(null);
        pickImage(a);
        a.findViewById(R.id.categories_button).performClick();
        Intent asked = shadowOf(a).getNextStartedActivity();
        CategoriesSelectorActivity cats = start(CategoriesSelectorActivity.class, asked);
        ListView list = cats.findViewById(R.id.categories_list);
        // Picks the row at position 1; the categoryIds size check below expects exactly one
        // category from this single click.
        list.performItemClick(null, 1, 1);
        // The back key ends the selector here, before its result is handed to the editor.
        cats.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        returnResult(a, asked, cats);
        ((RadioButton) a.findViewById(R.id.shareable_radio)).setChecked(true);
        a.saveClick(null);
        idle();
        Store.Qube made = named("Receta completa");
        // The shareable radio checked above is expected to be stored as privacy value 2.
        assertEquals(2, made.privacy);
        assertEquals(1, made.categoryIds.size());
        // A successful first save reveals the content area, which the ingredient buttons below
        // rely on.
        assertEquals(View.VISIBLE, a.findViewById(R.id.content_wrapper).getVisibility());

        a.addTextClick(null);
        asked = shadowOf(a).getNextStartedActivity();
        CreateTextIngredientActivity text = start(CreateTextIngredientActivity.class, asked);
        ((TextView) text.findViewById(R.id.ingredient_title)).setText("Pasos");
        ((TextView) text.findViewById(R.id.ingredient_text)).setText("Mezclar y servir");
        // The form saves to the server itself, and idle waits for that; only then does
        // returnResult let the editor refresh its list.
        text.saveClick(null);
        idle();
        returnResult(a, asked, text);
        assertEquals("Pasos", made.ingredients.get(0).title);

        a.addImgClick(null);
        asked = shadowOf(a).getNextStartedActivity();
        CreateImageIngredientActivity img = start(CreateImageIngredientActivity.class, asked);
        // With no image picked, saving only toasts and the form stays open, so the same activity
        // is reused for the real save.
        img.saveClick(null);
        assertEquals(a.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
        img.addQubeImageClick(null);
        pickImage(img);
        img.saveClick(null);
        idle();
        returnResult(a, asked, img);
        assertEquals(2, made.ingredients.size());
        LinearLayout scroll = a.findViewById(R.id.scrollContent);
        assertEquals(3, scroll.getChildCount());   // two ingredients and the bottom padding

        String token = UserController.getController().getToken();
        UserController.getController().setToken("caducado");   // the server refuses this reorder: nothing moves
        scroll.getChildAt(1).findViewById(R.id.order_up_ingredient_button).performClick();
        idle();
        assertEquals(a.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());
        // The real token must be back before the next click, or that reorder would be refused as
        // well.
        UserController.getController().setToken(token);

        scroll.getChildAt(1).findViewById(R.id.order_up_ingredient_button).performClick();
        idle();
        // Checks the server's position field rather than the order of rows on screen.
        assertEquals("Pasos", made.ingredients.stream().filter(i -> i.position == 1).findFirst().get().title);
        // After the reorder, row 0 holds the image ingredient, as the check below that only
        // "Pasos" remains confirms.
        scroll.getChildAt(0).findViewById(R.id.delete_ingredient_button).performClick();
        idle();
        assertEquals(1, made.ingredients.size());
        assertEquals("Pasos", made.ingredients.get(0).title);

        // A second editor, given the stored cube as an extra, edits that same record instead of
        // creating a new one.
        CreateQubeActivity edit = start(CreateQubeActivity.class, new Intent(app(), CreateQubeActivity.class)
                .putExtra("qube", WSController.getController().getQube(made.id)));
        ((TextView) edit.findViewById(R.id.qube_name)).setText("Receta editada");
        edit.saveClick(null);
        idle();
        assertEquals("Receta editada", made.name);
        assertEquals(1, made.categoryIds.size());   // kept when none is chosen again
    }

    /**
     * Each save attempt fails on the first missing field, in the order name, image, categories,
     * with that field's own toast.
     */
    @Test
    public void checksNameImageCategoriesAndSaveBeforeContent() throws Exception {
        newUserLoggedIn("Maker checks");
        CreateQubeActivity a = start(CreateQubeActivity.class, new Intent(app(), CreateQubeActivity.class));
        // The content tab is refused until the cube has been saved.
        a.contentTabClick(null);
        assertEquals(a.getString(R.string.save_qube), ShadowToast.getTextOfLatestToast());
        a.saveClick(null);
        assertEquals(a.getString(R.string.add_qube_name), ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.qube_name)).setText("Sin categorías");
        a.saveClick(null);
        assertEquals(a.getString(R.string.select_image), ShadowToast.getTextOfLatestToast());
        a.addQubeImageClick(null);
        pickImage(a);
        a.saveClick(null);
        assertEquals(a.getString(R.string.select_categories), ShadowToast.getTextOfLatestToast());
        // None of the refused saves reached the server.
        assertTrue(named("Sin categorías") == null);
    }
}
