/*
 * Tests how share links enter the app. The open helper first checks that the manifest routes a
 * browsable VIEW intent for the URL to DeepLinksActivity, then drives the lifecycle as a device
 * would. The tests cover a cube link, a profile link seen logged out and then by its owner, and
 * links that have no path, an empty profile slug or an unknown slug.
 */
package com.tortedex.beqbe.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tortedex.beqbe.AppTestBase;
import com.tortedex.beqbe.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Links into the app (the share links of R.string.cube_preurl / profile_preurl). */
public class DeepLinksActivityTest extends AppTestBase {

    private static DeepLinksActivity open(String url) throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Links from a browser carry BROWSABLE, and resolution requires the activity to accept it.
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DeepLinksActivity.class.getName(),
                app().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<DeepLinksActivity> c = Robolectric.buildActivity(DeepLinksActivity.class, link).create();
        // As on a device, an activity that finishes in onCreate is never resumed.
        boolean shown = !c.get().isFinishing();
        if (shown) c.start().postCreate(null).resume().visible();
        runServices();
        // one that finishes on the answer leaves the screen
        if (shown && c.get().isFinishing()) c.pause().stop().destroy();
        return c.get();
    }

    @Test
    public void cubeLinkOpensTheCubePage() throws Exception {
        Store.Qube g = server.store().qubeBySlug("gazpacho-andaluz");
        // A cube link opens the cube page for the slug's id, and the link screen finishes.
        DeepLinksActivity a = open(app().getString(R.string.cube_preurl, g.slug));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CubeActivityWebView.class.getName(), next.getComponent().getClassName());
        assertEquals(g.id, next.getIntExtra("com.tortedex.beqbe.CUBE_ID", 0));
        assertTrue(a.isFinishing());

        // a second link opens its cube once: the earlier link screen no longer answers
        DeepLinksActivity second = open(app().getString(R.string.cube_preurl, g.slug));
        assertEquals(CubeActivityWebView.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
        // Only one start is queued for the second link.
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void profileLinkOpensTheProfileOwnOrOther() throws Exception {
        Store.User editor = server.store().userByEmail(SEED_EMAIL);
        String url = app().getString(R.string.profile_preurl_search, server.store().qubes.get(editor.id).slug);

        // Logged out, the link opens OtherProfileActivity with the editor's id; logged in as that
        // editor, it opens the own profile with IS_MINE true.
        Intent other = shadowOf(open(url)).getNextStartedActivity();
        assertEquals(OtherProfileActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(editor.id, other.getIntExtra("com.tortedex.beqbe.USER_ID", 0));

        logIn(SEED_EMAIL, SEED_PASS);
        Intent mine = shadowOf(open(url)).getNextStartedActivity();
        assertEquals(ProfileActivityMain.class.getName(), mine.getComponent().getClassName());
        assertTrue(mine.getBooleanExtra("com.tortedex.beqbe.IS_MINE", false));
    }

    @Test
    public void linkWithoutPathClosesAtOnceAndUnknownSlugStaysWithAMessage() throws Exception {
        // A bare site link and a profile link with an empty slug both finish at once without
        // starting any service.
        DeepLinksActivity empty = open("https://www.cubesite.example/");
        assertTrue(empty.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());
        DeepLinksActivity noSlug = open("https://www.cubesite.example/p/");   // a profile link with no slug
        assertTrue(noSlug.isFinishing());
        assertNull(shadowOf(app()).getNextStartedService());

        // An unknown slug keeps the screen open with the fetch error toast and starts nothing.
        DeepLinksActivity unknown = open("https://www.cubesite.example/no-such-cube");
        assertEquals(app().getString(R.string.error_obtener_cubo), ShadowToast.getTextOfLatestToast());
        assertFalse(unknown.isFinishing());
        assertNull(shadowOf(unknown).getNextStartedActivity());
    }
}
