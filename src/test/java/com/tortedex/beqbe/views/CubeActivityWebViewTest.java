package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/** The cube page: the HTML the controller builds, its links, its buttons and the JS bridge "ok". */
public class CubeActivityWebViewTest extends AppTestBase {

    /**
     * Account used as the non-owner viewer; reader creates it with SEED_PASS on first use, so
     * reader must run before logging in with it.
     */
    private static final String READER = "lectora@beqbe.test";

    /** A second account, so that the seeded cubes are someone else's. */
    private static Store.User reader() {
        Store s = server.store();
        // The lookup and the creation form one step for any code locking the same store, so two
        // callers cannot both miss the user and each create it.
        synchronized (s) {
            Store.User u = s.userByEmail(READER);
            // An existing account is returned as is, so repeated calls within and across tests
            // yield one user rather than duplicates.
            return u != null ? u : s.createUser(READER, SEED_PASS, "Lectora");
        }
    }

    private static Store.Qube gazpacho() {
        // Found by slug, so the tests hold whatever numeric id the seed assigned to this cube.
        return server.store().qubeBySlug("gazpacho-andaluz");
    }

    /** Opens the page as the grid does: only the cube id. */
    private static CubeActivityWebView open(int cubeId) throws Exception {
        // The id goes under the full extra key the page reads; no other extra is set.
        Intent in = new Intent(app(), CubeActivityWebView.class).putExtra("com.tortedex.beqbe.CUBE_ID", cubeId);
        // setup() runs create, start and resume; the cube is fetched afterwards, so runServices
        // drains that work before the page is returned with its content loaded.
        CubeActivityWebView page = Robolectric.buildActivity(CubeActivityWebView.class, in).setup().get();
        runServices();
        return page;
    }

    private static WebView web(CubeActivityWebView page) {
        return page.findViewById(R.id.web_view);
    }

    private static String html(CubeActivityWebView page) {
        // Data of the last loadDataWithBaseURL call on the shadow WebView, that is the full page
        // markup; each later load replaces it.
        return shadowOf(web(page)).getLastLoadDataWithBaseURL().data;
    }

    private static int icon(CubeActivityWebView page) {
        // The resource id the button's drawable was created from tells which icon it shows: save,
        // saved or edit.
        return shadowOf(((ImageView) page.findViewById(R.id.editCubeBtn)).getDrawable()).getCreatedFromResId();
    }

    private static Intent follow(CubeActivityWebView page, String url) {
        // Hands the URL to the page's own client as a link tap would; the assertion requires the
        // client to claim it (return true), and the activity it started is then taken from the
        // shadow's queue.
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web(page), url));
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void anotherUsersCubeShowsItsContentAndItsLinksOpenTheirScreens() throws Exception {
        // Creates the second account before logging in with it, so the seeded cube belongs to
        // someone else.
        reader();
        logIn(READER, SEED_PASS);
        Store.Qube g = gazpacho();
        CubeActivityWebView page = open(g.id);

        // The markup must hold an ingredient list item, category and tag links in the custom
        // scheme, the comments block, and the send script that calls the "ok" bridge for a
        // logged-in viewer.
        String html = html(page);
        assertTrue(html.contains("<li>1 kg de tomates</li>"));
        assertTrue(html.contains("<a href=\"custom:///category-7\">Recipes</a>"));
        assertTrue(html.contains("<a href=\"custom:///etiqueta-verano\">verano</a>"));
        assertTrue(html.contains("<div class=\"comments\">"));
        assertTrue(html.contains("ok.sendCommentToServer($('#user-com').val());"));
        // The title view starts with the cube name followed by " - ", with the rest left
        // unchecked.
        assertTrue(((TextView) page.findViewById(R.id.cube_title_date)).getText().toString().startsWith("Gazpacho andaluz - "));
        assertEquals("Beqbe", ((TextView) page.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.shareCubeBtn).getVisibility());
        // Someone else's cube offers saving, so the edit button carries the save icon.
        assertEquals(R.drawable.guardar_cubo, icon(page));

        // Each intercepted link opens its own screen; a cube link reopens this page with the id
        // taken after "gotoqube-".
        Intent cube = follow(page, "custom:///gotoqube-" + g.id);
        assertEquals(CubeActivityWebView.class.getName(), cube.getComponent().getClassName());
        assertEquals(g.id, cube.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));
        Intent profile = follow(page, "custom:///gotoprofile-" + g.creatorId);
        assertEquals(OtherProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(g.creatorId, profile.getIntExtra("com.tortedex.beqbe.USER_ID", 0));
        // A profile link carrying the viewer's own id goes to the own-profile screen instead of
        // OtherProfileActivity.
        Intent mine = follow(page, "custom:///gotoprofile-" + reader().id);
        assertEquals(ProfileActivityMain.class.getName(), mine.getComponent().getClassName());
        Intent category = follow(page, "custom:///category-7");
        assertEquals(FullscreenActivity.class.getName(), category.getComponent().getClassName());
        assertEquals(7, category.getIntExtra("category", 0));
        // The space in the tag reaches the search as '+', for example "comida casera" becomes
        // "comida+casera".
        Intent tag = follow(page, "custom:///etiqueta-comida casera");
        assertEquals(SearchActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals("comida+casera", tag.getStringExtra("com.tortedex.beqbe.STRING_TO_SEARCH"));
        // Tapping the author's name opens the creator's profile by creator id.
        page.findViewById(R.id.user_name).performClick();
        assertEquals(g.creatorId, shadowOf(page).getNextStartedActivity().getIntExtra("com.tortedex.beqbe.USER_ID", 0));

        // The welcome cube's related-qubes ingredient lists the gazpacho.
        assertTrue(html(open(server.store().qubeBySlug("bienvenido-a-beqbe").id)).contains("href=\"custom:///gotoqube-" + g.id + "\"><img"));
    }

    @Test
    public void myOwnCubeShowsShareAndEditAndEditOpensTheEditor() throws Exception {
        // The seed account owns the gazpacho, so the page shows the edit icon and the click opens
        // the editor for that id instead of saving.
        logIn(SEED_EMAIL, SEED_PASS);
        CubeActivityWebView page = open(gazpacho().id);
        assertEquals(View.VISIBLE, page.findViewById(R.id.shareCubeBtn).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.editCubeBtn).getVisibility());
        assertEquals(R.drawable.editar, icon(page));
        page.findViewById(R.id.editCubeBtn).performClick();
        Intent edit = shadowOf(page).getNextStartedActivity();
        assertEquals(EditCubeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(gazpacho().id, edit.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));
    }

    @Test
    public void withoutACubeThePageClosesAndAMissingCubeShowsTheError() throws Exception {
        // With no cube id extra the activity is already finishing after setup.
        assertTrue(Robolectric.buildActivity(CubeActivityWebView.class).setup().get().isFinishing());
        // An id absent from the seeded store shows the fetch error toast while the page stays
        // open.
        CubeActivityWebView page = open(987654);
        assertEquals(page.getString(R.string.error_obtener_cubo), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }

    @Test
    public void saveAndRemoveFromMyLibrary() throws Exception {
        Store.User me = reader();
        logIn(READER, SEED_PASS);
        Store.Qube g = gazpacho();
        CubeActivityWebView page = open(g.id);
        // The label is the second child of the button's parent; for a cube the viewer does not own
        // it reads edit_or_save.
        TextView label = (TextView) ((ViewGroup) page.findViewById(R.id.editCubeBtn).getParent()).getChildAt(1);
        assertEquals(page.getString(R.string.edit_or_save), label.getText().toString());   // it saves here: not "Edit"

        // The first click saves: once the services run there is a success toast, a library record
        // for this user and cube, and the saved icon.
        page.findViewById(R.id.editCubeBtn).performClick();
        runServices();
        assertEquals(page.getString(R.string.exito_guardar_cubo), ShadowToast.getTextOfLatestToast());
        assertNotNull(server.store().libRec(me.id, g.id));
        assertEquals(R.drawable.cubo_guardado_fondo_azul, icon(page));

        // The second click toggles back: the record is gone and the icon returns to the save one.
        page.findViewById(R.id.editCubeBtn).performClick();
        runServices();
        assertEquals(page.getString(R.string.exito_borrar_de_libreria), ShadowToast.getTextOfLatestToast());
        assertNull(server.store().libRec(me.id, g.id));
        assertEquals(R.drawable.guardar_cubo, icon(page));
    }

    @Test
    public void loggedOutSaveAndCommentAskToLogInFirst() throws Exception {
        // Logged out, the markup wires the comment control to showLoginDialog and never to
        // sendCommentToServer.
        CubeActivityWebView page = open(gazpacho().id);
        assertTrue(html(page).contains("ok.showLoginDialog();"));
        assertFalse(html(page).contains("ok.sendCommentToServer"));

        // Tapping save while logged out starts no service and asks for login.
        page.findViewById(R.id.editCubeBtn).performClick();
        idle();
        assertNull(shadowOf(app()).getNextStartedService());
        assertLoginDialog(page);

        ((CubeActivityWebView.JsObject) shadowOf(web(page)).getJavascriptInterface("ok")).showLoginDialog();
        // The bridge call is checked the same way; after the dialog is confirmed, the next started
        // activity is HomeActivity.
        idle();
        assertLoginDialog(page);
        assertEquals(HomeActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    private static void assertLoginDialog(CubeActivityWebView page) {
        // The latest dialog must be an AlertDialog carrying need_login_msg; clicking its positive
        // button and idling runs that button's handler.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(page.getString(R.string.need_login_msg), shadowOf((android.app.AlertDialog) d).getMessage().toString());
        ((android.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void commentFromThePageIsStoredAndShown() throws Exception {
        Store.User me = reader();
        logIn(READER, SEED_PASS);
        Store.Qube g = gazpacho();
        CubeActivityWebView page = open(g.id);
        // Number of comments before sending; the new comment is expected at this index, that is
        // appended last.
        int before = server.store().qubeComments(g.id).size();
        // The page must define the callback the activity invokes once the comment is stored.
        assertTrue(html(page).contains("function addMessageTolist(){"));

        ((CubeActivityWebView.JsObject) shadowOf(web(page)).getJavascriptInterface("ok")).sendCommentToServer("Rico & fresco");
        // Sending finishes off the main thread, so this polls up to 200 times at 25 ms (about 5
        // s), idling the main looper, until the page loads the callback URL; the following assert
        // then fails plainly on timeout.
        for (int i = 0; i < 200 && !"javascript:addMessageTolist()".equals(shadowOf(web(page)).getLastLoadedUrl()); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals("javascript:addMessageTolist()", shadowOf(web(page)).getLastLoadedUrl());
        // Exactly one comment is added, with the sent text and the viewer as author.
        List<Store.Comment> comments = server.store().qubeComments(g.id);
        assertEquals(before + 1, comments.size());
        assertEquals("Rico & fresco", comments.get(before).text);
        assertEquals(me.id, comments.get(before).authorId);

        // A fresh page shows the count before+1 in parentheses, the text with & escaped as &amp;,
        // and the author's name linked to their profile.
        String again = html(open(g.id));
        assertTrue(again.contains("<span>(" + (before + 1) + ")</span>"));
        assertTrue(again.contains("Rico &amp; fresco"));
        assertTrue(again.contains("custom:///gotoprofile-" + me.id + "\">Lectora</a>"));
    }

    @After
    public void noFacebookAccount() {
        // Runs after every test so an account set by the share test does not leak into later
        // tests.
        FacebookSdk.clearAccount();
    }

    @Test
    public void everyShareTargetStartsItsIntentAndTheShareIsRecorded() throws Exception {
        reader();
        logIn(READER, SEED_PASS);
        // Sets an SDK account so that sharing to Facebook can record a shared link.
        FacebookSdk.setAccount("fb-1", "Lectora", READER, "fbtoken");
        Store.Qube g = gazpacho();
        CubeActivityWebView page = open(g.id);
        // Expected share URL: the site base followed by the cube's slug.
        String url = "https://www.cubesite.example/" + g.slug;
        // Count of recorded shares beforehand, so only this test's entries are sliced out below.
        int before = server.store().shares.size();

        // Mail opens a SENDTO intent with a bare mailto: address, the URL in the body and the
        // subject formatted with the cube name.
        Intent mail = share(page, R.id.share_email);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url));
        assertEquals(page.getString(R.string.cube_mail_subject, g.name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // The Facebook target starts no activity; after idling, the URL is the SDK's most recent
        // shared link.
        assertNull(share(page, R.id.share_face));
        idle();
        assertEquals(url, FacebookSdk.getSharedLinks().get(FacebookSdk.getSharedLinks().size() - 1).getContentUrl().toString());

        Intent plus = share(page, R.id.share_google);
        assertEquals(Intent.ACTION_SEND, plus.getAction());
        assertTrue(plus.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        Intent twitterWeb = share(page, R.id.share_twitter);
        assertEquals(Intent.ACTION_VIEW, twitterWeb.getAction());
        assertTrue(twitterWeb.getDataString().startsWith("https://twitter.com/intent/tweet?text="));

        // With the messaging package absent nothing starts and a toast explains why; after the
        // package is installed the intent is addressed to it.
        assertNull(share(page, R.id.share_whatsapp));
        assertEquals("No tienes Whatasapp instalado", ShadowToast.getTextOfLatestToast());

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(page.getPackageManager()).installPackage(whatsapp);
        Intent sent = share(page, R.id.share_whatsapp);
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains(url));

        // Every tap records one share in tap order, the failed attempt included, which is why the
        // platform appears twice; the first entry carries this cube's id.
        List<com.google.gson.JsonObject> shares = server.store().shares.subList(before, server.store().shares.size());
        assertEquals("[mail, facebook, google-plus, twitter, whatsapp, whatsapp]", shares.stream()
                .map(s -> s.get("platform").getAsString()).collect(java.util.stream.Collectors.toList()).toString());
        assertEquals(g.id, shares.get(0).get("qube_id").getAsInt());
    }

    /** Opens the share sheet from the page's share button and taps one target. */
    private static Intent share(CubeActivityWebView page, int target) throws Exception {
        // The share button opens a dialog; idling shows it, the target is tapped inside the latest
        // dialog, and runServices posts the share record. The result is the started activity, or
        // null when none started.
        page.findViewById(R.id.shareCubeBtn).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        runServices();
        return shadowOf(page).getNextStartedActivity();
    }
}
