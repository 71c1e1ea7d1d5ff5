/*
 * Robolectric tests that drive EditCubeActivity through its list rows and the child activities it
 * starts, then check what reached the fake server's Store. uploadedCube saves a cube with
 * MyCubesController, queues its upload through CubeActionsIntentService and runs the queued
 * services, so a test has to log in first for the upload to land. row lays the RecyclerView out
 * before reaching into a row. The tests treat row 0 as the cube's header and rows from 1 on as its
 * ingredients. Child activities are never really launched: each test reads the started Intent and
 * answers it with receiveResult.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.MyCubesController;
import com.tortedex.beqbe.listener.ItemTouchHelperAdapter;
import com.tortedex.beqbe.listener.SimpleItemTouchHelperCallback;
import com.tortedex.beqbe.model.Cube;
import com.tortedex.beqbe.model.Ingredient;
import com.tortedex.beqbe.services.CubeActionsIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import server.Store;

public class EditCubeActivityTest extends AppTestBase {

    /** A cube of text ingredients, saved and uploaded as CubeFragmentActivity does it. */
    static Cube uploadedCube(String name, String... texts) throws Exception {
        Cube cube = new Cube();
        cube.name = name;
        for (String t : texts) {
            Ingredient ing = new Ingredient();
            ing.isNew = true;
            ing.kind = "text";
            ing.text = t;
            ing.gap = 1;
            // Positions follow insertion order, so "uno" gets 0 and "dos" gets 1.
            ing.position = cube.ingredients.size();
            cube.ingredients.add(ing);
        }
        MyCubesController.getInstance(app()).saveCube(cube);
        // The cube is saved locally before the create is queued, and runServices then performs the
        // upload.
        CubeActionsIntentService.startCreateCube(app(), cube);
        runServices();
        // Returns the controller's stored copy found by name, which is where the tests take the
        // server id from, and fails if no local cube has that name.
        for (Cube c : MyCubesController.getInstance(app()).getMyCubes()) if (name.equals(c.name)) return c;
        throw new AssertionError("no local cube " + name);
    }

    static View row(Activity a, int i, int id) {
        RecyclerView list = a.findViewById(R.id.cubeRecyclerView);
        // Without a measure and layout pass the RecyclerView binds no view holders, and
        // findViewHolderForAdapterPosition returns null. The 4000-pixel height leaves room for
        // every row these tests use.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
    }

    @Test
    public void editsTextDeletesAddsRenamesAndTheServerHoldsTheResult() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        Cube cube = uploadedCube("Para editar", "uno", "dos");
        Activity act = Robolectric.buildActivity(EditCubeActivity.class,
                new Intent().putExtra("com.tortedex.beqbe.CUBE_ID", cube.id)).setup().get();

        // Row 1 is the first ingredient, "uno", and the "content" result of its editor replaces
        // that text.
        row(act, 1, R.id.ingredientTitle).performClick();
        idle();
        Intent edit = shadowOf(act).getNextStartedActivity();
        assertEquals(EditIngredientActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(act).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("content", "uno cambiado"));
        // Row 2 is "dos", which is deleted, leaving the header plus "uno cambiado".
        row(act, 2, R.id.delete_layout).performClick();
        idle();
        CubeFragmentActivityTest.click(act, R.id.switchToText);
        Intent add = shadowOf(act).getNextStartedActivity();
        assertEquals(AddIngredientActivity.class.getName(), add.getComponent().getClassName());
        Ingredient added = new Ingredient();
        added.kind = "text";
        added.text = "tres";
        added.isNew = true;
        // The added ingredient goes to the end, which after the deletion is row 2.
        shadowOf(act).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("new_ingredient", added));
        row(act, 2, R.id.ingredientTitle);          // lays the rows out; then "tres" is dragged above "uno cambiado"
        RecyclerView list = act.findViewById(R.id.cubeRecyclerView);
        // onMove is called straight on the callback instead of simulating a touch drag. Moving row
        // 2 onto row 1 gives the order tres, uno cambiado that the server must end up holding.
        new SimpleItemTouchHelperCallback((ItemTouchHelperAdapter) list.getAdapter()).onMove(list,
                list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1));
        row(act, 0, R.id.selectCubeImage).performClick();
        idle();
        Intent pick = shadowOf(act).getNextStartedActivity();
        assertEquals(ChoseCubeImageActivity.class.getName(), pick.getComponent().getClassName());
        File cover = new File(app().getCacheDir(), "cover.jpg");
        try (FileOutputStream o = new FileOutputStream(cover)) {
            // A real JPEG is written so that its exact bytes can be compared with the file the
            // server stores as the thumbnail.
            Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("image_path", cover.getPath()));
        // Tapping the title swaps in the cubeTitleEdit field inside row 0.
        row(act, 0, R.id.cubeTitle).performClick();
        idle();
        ((EditText) row(act, 0, R.id.cubeTitleEdit)).setText("Editado");
        CubeFragmentActivityTest.click(act, R.id.saveTextBtn);
        // Saving only queues the work and says so in a toast; nothing reaches the server until
        // runServices runs.
        assertEquals(act.getString(R.string.aviso_procesado_segundo_plano), ShadowToast.getTextOfLatestToast());
        runServices();

        // The thumbnail is reached through two lookups: thumbnailId gives the asset, and the
        // asset's fpId gives the stored file.
        Store.Qube q = server.store().qubes.get(cube.id);
        assertEquals("Editado", q.name);
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Store.Ingredient i : q.ingredients) texts.add(i.text);
        assertEquals("[tres, uno cambiado]", texts.toString());
        assertArrayEquals(Files.readAllBytes(cover.toPath()),
                server.store().files.get(server.store().assets.get(q.thumbnailId).fpId).data);
        // After saving, the activity goes on to the cube's web page.
        assertEquals(CubeActivityWebView.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletesTheCubeFromItsOptionsAfterConfirming() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        Cube cube = uploadedCube("Para borrar", "x");
        Activity edit = Robolectric.buildActivity(EditCubeActivity.class,
                new Intent().putExtra("com.tortedex.beqbe.CUBE_ID", cube.id)).setup().get();
        CubeFragmentActivityTest.click(edit, R.id.cubeOptionsBtn);
        // Robolectric does not launch the options screen, so the started Intent is fed to an
        // AddIngredientActivity built by hand.
        Intent options = shadowOf(edit).getNextStartedActivity();
        AddIngredientActivity act = Robolectric.buildActivity(AddIngredientActivity.class, options).setup().get();
        CubeFragmentActivityTest.click(act, R.id.cardDeleteCube);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs the dialog's click handler, and runServices then performs the queued delete.
        idle();
        runServices();
        assertNull(server.store().qubes.get(cube.id));
        // The options screen must end with this result code after the deletion.
        assertEquals(1116, shadowOf(act).getResultCode());
    }

    @Test
    public void anIngredientNotYetOnTheServerOpensOnlyOnceTheStoredCubeHasItsId() throws Exception {
        // This cube is only saved locally and never uploaded, so its ingredient has no server id;
        // the test does not log in.
        Cube cube = new Cube();
        cube.id = 4242;
        Ingredient ing = new Ingredient();
        ing.kind = "text";
        ing.text = "pendiente";
        ing.gap = 1;
        cube.ingredients.add(ing);
        MyCubesController.getInstance(app()).saveCube(cube);
        Activity act = Robolectric.buildActivity(EditCubeActivity.class,
                new Intent().putExtra("com.tortedex.beqbe.CUBE_ID", cube.id)).setup().get();
        row(act, 1, R.id.ingredientTitle).performClick();
        idle();
        // An ingredient without a server id cannot be edited: a toast shows and nothing is
        // started.
        assertEquals(act.getString(R.string.not_modifiable), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(act).getNextStartedActivity());

        // the upload lands: the service stores the cube with the same ingredient under its server id
        Cube stored = new Cube();
        stored.id = 4242;
        Ingredient up = new Ingredient();
        up.kind = "text";
        up.text = "pendiente";
        up.gap = 1;
        // The stored ingredient carries the pending one's hashCode() value in its hashCode field
        // and gets server id 7; the test relies on this to tie the two together.
        up.hashCode = ing.hashCode();
        up.id = 7;
        stored.ingredients.add(up);
        // updateCube replaces the local copy while the activity is open, and the next tap sees the
        // id without the activity being reopened.
        MyCubesController.getInstance(app()).updateCube(stored);
        row(act, 1, R.id.ingredientTitle).performClick();
        idle();
        assertEquals(EditIngredientActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
