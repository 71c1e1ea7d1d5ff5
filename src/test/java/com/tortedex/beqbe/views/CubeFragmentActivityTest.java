/*
 * Tests the cube-building screen from capture to server and back. The main test collects photo,
 * video, gallery, text and audio ingredients, sets title, subtitle, category and tag, saves, and
 * checks the Store. It then reopens the cube's page and editor to replace, trim and delete
 * ingredients. Shorter tests cover the ingredient grid after a rotation and a recreation, an
 * ingredient edit whose result arrives on a recreated instance, an upload that finishes while the
 * screen is paused, and a cube saved without network that is uploaded on the next start. The
 * package-visible helpers click, type, video, saveAs and qube are shared; runServices is called
 * before the store is read.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.EditText;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import server.Store;

public class CubeFragmentActivityTest extends AppTestBase {

    /**
     * Grants camera, microphone and storage up front so the capture screens start without asking.
     */
    static void grantDevices() {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Idles after the click so handlers the click posts to the main looper have run before the
     * next step.
     */
    static void click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Ingredient kinds in order, for example "[carousel, video, text]", for a one-line comparison.
     */
    static String kinds(Store.Qube q) {
        java.util.List<String> l = new java.util.ArrayList<>();
        for (Store.Ingredient i : q.ingredients) l.add(i.kind);
        return l.toString();
    }

    /** A video file the camera stand-in hands over, with the length and frame the platform would read from it. */
    static File video(String name, int bytes, int seconds) throws Exception {
        // The file holds `bytes` zero bytes. Metadata gives 320x240 and a length of seconds*1000
        // ms, and one frame sits at half the length in microseconds: for 4 s that is 4*500000 =
        // 2,000,000 µs, that is 2 s.
        File f = new File(app().getFilesDir(), name);
        Files.write(f.toPath(), new byte[bytes]);
        String p = f.getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(p, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(p, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(p, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        // the trimmer reads the length through the file's Uri
        ShadowMediaMetadataRetriever.addMetadata(android.net.Uri.fromFile(f).toString(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "" + seconds * 1000);
        ShadowMediaMetadataRetriever.addFrame(p, seconds * 500000L, android.graphics.Bitmap.createBitmap(320, 240, android.graphics.Bitmap.Config.ARGB_8888));
        return f;
    }

    /** The device's document picker: tells the type of what a test picks (its content: registerInputStream). */
    public static class Picker extends android.content.ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(android.net.Uri uri) { return uri.getQueryParameter("type"); }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    static int ings(CubeFragmentActivity act) {
        // Ingredient count as reported by the grid's adapter.
        return ((android.support.v7.widget.RecyclerView) act.findViewById(R.id.gridIngs)).getAdapter().getItemCount();
    }

    static void tagDone(android.app.Activity act, String tag) {
        // The tag is committed by the IME done action, not by typing alone.
        EditText tags = act.findViewById(R.id.cubeTagsEdit);
        tags.setText(tag);
        tags.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void createsACubeFromPhotoVideoGalleryTextAndAudioWithItsOptionsAndOpensItsPage() throws Exception {
        // Logged-in owner with all device permissions, on a fresh screen with no extras.
        logIn(SEED_EMAIL, SEED_PASS);
        grantDevices();
        CubeFragmentActivity act = Robolectric.buildActivity(CubeFragmentActivity.class).setup().get();
        runServices();
        // The photo becomes the first ingredient, later stored as a carousel.
        click(act, R.id.capturePhoto);
        File clip = video("clip.mp4", 3000, 4);
        // Recording hands over this clip while the source is set; it is cleared right after so
        // later recordings do not reuse it.
        com.flurgle.camerakit.CameraView.setVideoSource(clip);
        click(act, R.id.switchToVideo);
        click(act, R.id.captureVideo);
        click(act, R.id.stopRecording);
        com.flurgle.camerakit.CameraView.setVideoSource(null);
        // One photo and one video so far.
        assertEquals(2, ings(act));
        // Registers the provider under the authority "picker" so the resolver can report the
        // picked Uri's type.
        Robolectric.buildContentProvider(Picker.class).create("picker");
        File picked = new File(app().getCacheDir(), "picked.jpg");
        // A real 200x100 JPEG whose bytes the resolver serves for the picked Uri.
        try (java.io.OutputStream o = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        android.net.Uri uri = android.net.Uri.parse("content://picker/picked?type=image/jpeg");
        shadowOf(app().getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(picked));
        // The gallery is opened for a result, and that same request is answered with the picked
        // Uri.
        click(act, R.id.openGallery);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().setData(uri));
        // The picked image is added asynchronously, so this polls up to 100 times at 20 ms until a
        // third ingredient appears.
        for (int i = 0; i < 100 && ings(act) < 3; i++) { Thread.sleep(20); idle(); }
        // A text ingredient, whose body later becomes the stored text.
        click(act, R.id.switchToText);
        type(act, R.id.ingTextTitle, "Receta");
        type(act, R.id.ingTextCont, "Dos huevos");
        click(act, R.id.saveTextBtn);
        click(act, R.id.switchToAudio);
        click(act, R.id.record);
        // Advances the main looper 150 ms and real time 200 ms so the recorder captures something
        // before saving; that makes five ingredients.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Thread.sleep(200);
        click(act, R.id.saveBtn);
        assertEquals(5, ings(act));

        // Moves on to the options; the cover image is answered with an image_path extra.
        click(act, R.id.acceptCubeBtn);
        click(act, R.id.selectCubeImage);
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("image_path", picked.getPath()));
        click(act, R.id.cubeSubTitle);
        type(act, R.id.cubeSubTitleEdit, "Con patatas");
        // The category list creates item views only once it is measured and laid out; the first
        // item's check selects one category.
        android.support.v7.widget.RecyclerView cats = act.findViewById(R.id.recycler_view);
        cats.measure(0, 0);
        cats.layout(0, 0, 1080, 2000);
        cats.getChildAt(0).findViewById(R.id.categoryCheck).performClick();
        click(act, R.id.categoryCheck);
        // A one-letter tag is rejected with error_etiqueta_corta; "cena" is accepted.
        tagDone(act, "a");
        assertEquals(act.getString(R.string.error_etiqueta_corta), ShadowToast.getTextOfLatestToast());
        tagDone(act, "cena");
        click(act, R.id.cubeTitle);
        // A title of only spaces is rejected with error_titulo_vacio, so the title is checked
        // after trimming.
        type(act, R.id.cubeTitleEdit, "  ");
        click(act, R.id.saveBtn);
        assertEquals(act.getString(R.string.error_titulo_vacio), ShadowToast.getTextOfLatestToast());
        type(act, R.id.cubeTitleEdit, "Tortilla");
        click(act, R.id.saveBtn);
        runServices();

        // Both photos end up as carousels; privacy is 0 and a thumbnail is set.
        Store.Qube q = qube("Tortilla");
        assertEquals("[carousel, video, carousel, text, audio]", kinds(q));
        assertEquals("Con patatas", q.description);
        assertEquals("[cena]", q.tags.toString());
        assertEquals(1, q.categoryIds.size());
        assertEquals(0, q.privacy);
        org.junit.Assert.assertNotNull(q.thumbnailId);
        Store.Ingredient vid = q.ingredients.get(1);
        // The stored video has the clip's 3000 bytes, so the recorded file is uploaded at its full
        // size.
        assertEquals(3000, server.store().files.get(server.store().assets.get(vid.elementId).fpId).data.length);
        Store.Ingredient audio = q.ingredients.get(4);
        // The audio begins with the WAV "RIFF" header.
        byte[] wav = server.store().files.get(server.store().assets.get(audio.elementId).fpId).data;
        assertEquals("RIFF", new String(wav, 0, 4));
        assertEquals("Dos huevos", q.ingredients.get(3).text);
        // After the upload the screen opens the new cube's page by its server id.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
        assertEquals(q.id, next.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));

        // Its page, opened again by id, fetches it and merges the server ids into the local copy;
        // in the editor a photo is changed, the other photo and the audio deleted, the video trimmed.
        CubeActivityWebView page = Robolectric.buildActivity(CubeActivityWebView.class,
                new Intent().putExtra("com.tortedex.beqbe.CUBE_ID", q.id)).setup().get();
        // Fetching merges server ids into the local copy; the loop below requires each non-text
        // ingredient to have an id and an existing file.
        runServices();
        // each local photo, video and audio is matched by its key: it keeps its file and gets its id
        for (com.tortedex.beqbe.model.Ingredient i : com.tortedex.beqbe.controllers.MyCubesController.getInstance(app()).getCubeById(q.id).ingredients)
            if (!"text".equals(i.kind)) assertTrue(i.id != 0 && new File(i.filePath).exists());
        // The editor is built from the intent the page's edit button started.
        click(page, R.id.editCubeBtn);
        android.app.Activity edit = Robolectric.buildActivity(EditCubeActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // A 60x60 JPEG used as the replacement photo.
        File photo = new File(app().getFilesDir(), "otra.jpg");
        try (java.io.OutputStream o = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Row 1 is the first photo; its result swaps in the new file.
        EditCubeActivityTest.row(edit, 1, R.id.ingredientTitle).performClick();
        idle();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("filePath", photo.getPath()));
        EditCubeActivityTest.row(edit, 2, R.id.ingredientTitle).performClick();
        idle();
        // A 1000-byte, 2 s clip returned for row 2 as the trimmed video.
        File cut = video("corte.mp4", 1000, 2);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("videoPath", cut.getPath()).putExtra("filePath", photo.getPath()));
        // Deleting row 3 (the second photo) shifts the later rows up, so row 4 is then the audio
        // rather than the text.
        EditCubeActivityTest.row(edit, 3, R.id.delete_layout).performClick();
        idle();
        EditCubeActivityTest.row(edit, 4, R.id.delete_layout).performClick();
        idle();
        // Saving in the editor pushes the changes to the server.
        click(edit, R.id.saveTextBtn);
        runServices();

        // One slide remains, with exactly the new photo's bytes; the video ingredient's text holds
        // the id of the 1000-byte file.
        assertEquals("[carousel, video, text]", kinds(q));
        java.util.List<Store.Slide> slides = server.store().galleries.get(q.ingredients.get(0).elementId).slides;
        assertEquals(1, slides.size());
        org.junit.Assert.assertArrayEquals(Files.readAllBytes(photo.toPath()),
                server.store().files.get(server.store().assets.get(slides.get(0).assetId).fpId).data);
        assertEquals(1000, server.store().files.get(q.ingredients.get(1).text).data.length);
    }

    /** Where the ingredient grid's left edge lies: 0 when it is shown, below 0 when it is hidden. */
    static float gridLeft(CubeFragmentActivity act) {
        // Adds the margin and the translation, so the check holds whichever of the two hides the
        // grid.
        View grid = act.findViewById(R.id.gridIngsParent);
        return ((FrameLayout.LayoutParams) grid.getLayoutParams()).leftMargin + grid.getTranslationX();
    }

    static void animate() {
        // 600 ms of main-looper time lets the grid's show and hide animations finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Goes on to the options with the ingredients made, gives the cube a title and saves it. */
    static void saveAs(CubeFragmentActivity act, String name) {
        click(act, R.id.acceptCubeBtn);
        click(act, R.id.cubeTitle);
        type(act, R.id.cubeTitleEdit, name);
        click(act, R.id.saveBtn);
    }

    static Store.Qube qube(String name) {
        // Linear scan by name; null when no cube has it, which lets a test assert that nothing was
        // uploaded.
        for (Store.Qube x : server.store().qubes.values()) if (name.equals(x.name)) return x;
        return null;
    }

    @Test
    public void theGridOpensForANewIngredientAfterLandscapeAndClosesAfterARecreation() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        grantDevices();
        ActivityController<CubeFragmentActivity> screen = Robolectric.buildActivity(CubeFragmentActivity.class).setup();
        runServices();
        // Layout 1 stands for landscape here; after a text ingredient is saved, the grid is open
        // at left 0.
        screen.get().onLayoutChanged(1);   // the camera turned to landscape
        click(screen.get(), R.id.switchToText);
        type(screen.get(), R.id.ingTextCont, "Uno");
        click(screen.get(), R.id.saveTextBtn);
        animate();
        assertEquals(0f, gridLeft(screen.get()), 0f);
        // After recreation, switching to audio leaves the grid hidden with a negative left edge.
        screen.recreate();
        click(screen.get(), R.id.switchToAudio);
        animate();
        assertTrue(gridLeft(screen.get()) < 0);
    }

    @Test
    public void anIngredientEditedAcrossARecreationChangesThatIngredient() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        // The open_text extra starts the screen on the text editor.
        ActivityController<CubeFragmentActivity> screen = Robolectric.buildActivity(CubeFragmentActivity.class,
                new Intent().putExtra("open_text", true)).setup();
        runServices();
        for (String text : new String[] {"Uno", "Dos"}) {
            type(screen.get(), R.id.ingTextCont, text);
            click(screen.get(), R.id.saveTextBtn);
        }
        android.support.v7.widget.RecyclerView grid = screen.get().findViewById(R.id.gridIngs);
        // The grid needs measuring and laying out before it has view holders to tap.
        grid.measure(0, 0);
        grid.layout(0, 0, 270, 1920);
        // Tapping the second ingredient's image opens the ingredient editor.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cubeIngImg).performClick();
        assertEquals(EditIngredientActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // The result is delivered to the recreated instance, so which ingredient was being edited
        // must survive recreation; only the second one changes.
        screen.recreate();
        screen.get().onActivityResult(10017, android.app.Activity.RESULT_OK, new Intent().putExtra("content", "Dos y tres"));
        saveAs(screen.get(), "Editada");
        runServices();
        Store.Qube q = qube("Editada");
        assertEquals("Uno", q.ingredients.get(0).text);
        assertEquals("Dos y tres", q.ingredients.get(1).text);
    }

    @Test
    public void anUploadThatEndsWhileAwayOpensTheCubeOnReturn() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        ActivityController<CubeFragmentActivity> screen = Robolectric.buildActivity(CubeFragmentActivity.class,
                new Intent().putExtra("open_text", true)).setup();
        runServices();
        type(screen.get(), R.id.ingTextCont, "Uno");
        click(screen.get(), R.id.saveTextBtn);
        saveAs(screen.get(), "Fuera");
        // The upload runs while the screen is paused, and the cube page opens on resume with a
        // nonzero id.
        screen.pause();
        runServices();
        screen.resume();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0) != 0);
    }

    @Test
    public void aCubeSavedOfflineReachesTheServerWhenTheAppStartsAgain() throws Exception {
        logIn(SEED_EMAIL, SEED_PASS);
        // The current network is kept so it can be restored later.
        android.net.ConnectivityManager cm = app().getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the save shows a dialog and the cube does not reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        CubeFragmentActivity act = Robolectric.buildActivity(CubeFragmentActivity.class,
                new Intent().putExtra("open_text", true)).setup().get();
        runServices();
        type(act, R.id.ingTextCont, "Sin red");
        click(act, R.id.saveTextBtn);
        saveAs(act, "Offline");
        runServices();
        org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.junit.Assert.assertNull(qube("Offline"));

        // Once the network is back, starting HomeActivity and running services uploads the pending
        // cube with its text.
        shadowOf(cm).setActiveNetworkInfo(network);
        Robolectric.buildActivity(HomeActivity.class).setup();
        runServices();
        assertEquals("Sin red", qube("Offline").ingredients.get(0).text);
    }
}
