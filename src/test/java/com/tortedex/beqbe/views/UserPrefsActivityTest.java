/*
 * Checks that the interests chosen on UserPrefsActivity return to the profile editor as an
 * activity result and are saved with the next profile save. The user is given category 7 before
 * the editor loads. The list is laid out tall enough to bind the rows used, two checkboxes are
 * toggled, and the result is handed to the editor with receiveResult before saving.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;

import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import server.Store;

public class UserPrefsActivityTest extends ProfileTestBase {

    @Test
    public void chosenInterestsAreSentWithTheNextProfileSave() throws Exception {
        Store.User me = newUserLoggedIn("Curiosa");
        me.categoryIds.add(7);
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        runServices();
        edit.findViewById(R.id.misGustos).performClick();
        Intent toPrefs = shadowOf(edit).getNextStartedActivity();
        assertEquals(UserPrefsActivity.class.getName(), toPrefs.getComponent().getClassName());

        UserPrefsActivity prefsScreen = Robolectric.buildActivity(UserPrefsActivity.class, toPrefs).setup().get();
        runServices();
        RecyclerView rv = prefsScreen.findViewById(R.id.recycler_view);
        rv.measure(0, 0);
        // A 10000 px height makes rows 0 and 4 both have view holders for
        // findViewHolderForAdapterPosition.
        rv.layout(0, 0, 1080, 10000);
        assertEquals(server.store().categories.size(), rv.getAdapter().getItemCount());
        CompoundButton recetas = (CompoundButton) rv.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.categoryCheck);
        CompoundButton moda = (CompoundButton) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.categoryCheck);
        // Row 4 starts checked from the category 7 given above; clicking it unchecks it, and
        // clicking row 0 checks it, so the saved list is expected to be just [1].
        assertEquals(true, recetas.isChecked());
        recetas.performClick();
        moda.performClick();
        prefsScreen.findViewById(R.id.saveCube).performClick();
        ShadowActivity sp = shadowOf(prefsScreen);
        assertEquals(Activity.RESULT_OK, sp.getResultCode());

        // Separately built activities don't pass results to each other, so the prefs screen's
        // result intent is handed to the editor here.
        shadowOf(edit).receiveResult(toPrefs, Activity.RESULT_OK, sp.getResultIntent());
        edit.findViewById(R.id.saveProfile).performClick();
        runServices();
        assertEquals(Arrays.asList(1), me.categoryIds);
    }
}
