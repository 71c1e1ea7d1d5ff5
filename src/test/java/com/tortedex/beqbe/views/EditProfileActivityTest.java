/*
 * Robolectric tests of EditProfileActivity against the fake server, built on ProfileTestBase's
 * user and login helpers. open builds the activity and runs the queued services so the profile has
 * loaded before any field is read. Each test fills the form through its views and pickers, taps
 * save or log out, and runs services again. It then checks the server's Store.User and the user's
 * qube, the shared preferences or the message shown. pick and findList reach the list inside
 * whichever kind of dialog a picker fragment shows.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ListView;

import com.tortedex.beqbe.R;
import com.tortedex.beqbe.controllers.ProfileController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import server.Store;

public class EditProfileActivityTest extends ProfileTestBase {

    private static EditProfileActivity open() throws Exception {
        EditProfileActivity a = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        // Without this run the form would still hold no profile data.
        runServices();
        return a;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Opens the field's picker and taps entry pos of its list. */
    private static void pick(EditProfileActivity a, int field, String tag, int pos) {
        a.findViewById(field).performClick();
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        // An AlertDialog exposes its list directly; for other picker fragments the ListView is
        // searched for in their view tree.
        ListView list = f.getDialog() instanceof AlertDialog ? ((AlertDialog) f.getDialog()).getListView() : findList(f.getView());
        // performItemClick with a null view still calls the list's item click listener with that
        // position.
        list.performItemClick(null, pos, pos);
        idle();
    }

    private static ListView findList(android.view.View v) {
        // Searches depth-first and returns the first ListView found, or null when the tree holds
        // none.
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    @Test
    public void editMyProfileIsSavedOnTheServer() throws Exception {
        Store.User me = newUserLoggedIn("Ana");
        EditProfileActivity a = open();
        // The name field starts filled from the logged-in user's profile.
        assertEquals("Ana", text(a, R.id.nombre_usuario));
        type(a, R.id.nombre_usuario, "Ana Nueva");
        type(a, R.id.descripcion, "Hago cubos de cocina");
        type(a, R.id.ciudad_usuario, "Sevilla");
        // Entry 1 of the gender picker maps to "male" on the server, and entry 1 of the user type
        // picker to "legal".
        pick(a, R.id.sexo, "CustomPickerFragment", 1);
        pick(a, R.id.tipo_usuario, "CustomPickerFragment", 1);
        a.findViewById(R.id.fecha_nacimiento).performClick();
        idle();
        DialogFragment years = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("DatePicker");
        // Row 3 of the year list must give the current year minus 3, as the next assertion checks.
        tapRow((RecyclerView) years.getDialog().findViewById(R.id.yearRecycler), 3);
        idle();
        int year = Calendar.getInstance().get(Calendar.YEAR) - 3;
        assertEquals(String.valueOf(year), text(a, R.id.fecha_nacimiento));
        a.findViewById(R.id.pais_usuario).performClick();
        idle();
        ListView countries = findList(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("COUNTRY_PICKER")).getView());
        int spain = 0;
        while (!"Spain".equals(countries.getAdapter().getItem(spain))) spain++;
        countries.performItemClick(null, spain, spain);
        idle();
        assertEquals("Spain", text(a, R.id.pais_usuario));

        a.findViewById(R.id.saveProfile).performClick();
        runServices();
        assertTrue(a.isFinishing());
        // Name and description are kept on the qube that shares the user's id. The other fields
        // live on the Store.User itself, which the server updates in place, so me shows the
        // change.
        assertEquals("Ana Nueva", server.store().qubes.get(me.id).name);
        assertEquals("Hago cubos de cocina", server.store().qubes.get(me.id).description);
        assertEquals("male", me.gender);
        assertEquals("legal", me.personType);
        assertEquals(year, me.birthyear);
        assertEquals("ES", me.country);
        assertEquals("Sevilla", me.city);
        // Saving from the app also sets the registration origin.
        assertEquals("mobile", me.registrationOrigin);
    }

    @Test
    public void emptiedFieldsKeepTheirValuesAndABadYearIsIgnored() throws Exception {
        Store.User me = newUser("Berta");
        me.birthyear = 1990;
        me.city = "Cádiz";
        me.country = "PT";
        logIn(me.email, PASS);
        EditProfileActivity a = open();
        // The stored country code PT is shown by its name.
        assertEquals("Portugal", text(a, R.id.pais_usuario));
        type(a, R.id.nombre_usuario, "");
        type(a, R.id.ciudad_usuario, "");
        // An empty name, an empty city and a non-numeric year are all left out of the update, so
        // the old values stay.
        type(a, R.id.fecha_nacimiento, "noventa");
        a.findViewById(R.id.saveProfile).performClick();
        runServices();
        assertTrue(a.isFinishing());
        assertEquals("Berta", server.store().qubes.get(me.id).name);
        assertEquals("Cádiz", me.city);
        assertEquals(1990, me.birthyear);
    }

    @Test
    public void aRefusedSaveOffersARetryAndStays() throws Exception {
        newUserLoggedIn("Rechazada");
        EditProfileActivity a = open();
        // Removing the session token on the server makes the next save be refused.
        server.store().tokens.remove(prefs().getString("auth_token", null));
        type(a, R.id.nombre_usuario, "Otro nombre");
        a.findViewById(R.id.saveProfile).performClick();
        runServices();
        assertFalse(a.isFinishing());
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.error_guardar_perfil)));
        // The error stays on screen with a retry action, and the activity does not close.
        assertTrue(shows(a.getWindow().getDecorView(), "REINTENTAR"));
    }

    @Test
    public void changeMyProfilePicture() throws Exception {
        Store.User me = newUserLoggedIn("Foto");
        // Robolectric's MimeTypeMap knows no extensions by default, so png is mapped here for the
        // upload to get its content type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        EditProfileActivity a = open();
        a.findViewById(R.id.imagePerfilBtn).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(ChoseCubeImageActivity.class.getName(), camera.getComponent().getClassName());
        File img = new File(a.getFilesDir(), "avatar.png");
        // A few raw bytes are enough: the test compares them byte for byte with what the server
        // stores.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(img.toPath(), png);
        // The picked image is uploaded as soon as the result arrives, with no save tap.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("image_path", img.getPath()));
        runServices();
        Store.Asset asset = server.store().assets.get(server.store().qubes.get(me.id).thumbnailId);
        assertEquals("image/png", asset.contentType);
        assertTrue(java.util.Arrays.equals(png, server.store().files.get(asset.fpId).data));
        // The profile's thumbnail held by ProfileController must point at the uploaded file's
        // fpId.
        assertTrue(ProfileController.getInstance(a).getProfile().thumbnail.contains(asset.fpId));
        assertTrue(shows(a.getWindow().getDecorView(), a.getString(R.string.imagen_actualizada)));
    }

    @Test
    public void logOutForgetsTheSessionAndShowsTheAnonymousGrid() throws Exception {
        newUserLoggedIn("Saliente");
        String token = prefs().getString("auth_token", null);
        EditProfileActivity a = open();
        a.findViewById(R.id.cerrarSesionTxt).performClick();
        runServices();
        // Logging out invalidates the token on the server and removes both the token and the user
        // id from the preferences.
        assertFalse(server.store().tokens.containsKey(token));
        assertFalse(prefs().contains("auth_token"));
        assertEquals(0, prefs().getInt("com.tortedex.beqbe.USER_ID", 0));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), next.getComponent().getClassName());
        // The grid is started as a new task over a cleared one, so no screen of the old session
        // stays on the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        // Every file in the app's files directory is deleted.
        assertEquals(0, a.getFilesDir().list().length);
    }

    @Test
    public void logOutRefusedKeepsMeLoggedIn() throws Exception {
        newUserLoggedIn("Caducada");
        // The token is removed before the activity opens, so the logout request is refused.
        server.store().tokens.remove(prefs().getString("auth_token", null));
        EditProfileActivity a = open();
        a.findViewById(R.id.cerrarSesionTxt).performClick();
        runServices();
        assertEquals(a.getString(R.string.error_cerrando_sesion), ShadowToast.getTextOfLatestToast());
        // A refused logout leaves the local session in place.
        assertTrue(prefs().contains("auth_token"));
    }
}
