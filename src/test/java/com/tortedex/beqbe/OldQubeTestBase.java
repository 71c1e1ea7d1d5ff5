package com.tortedex.beqbe;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tortedex.beqbe.controller.LibraryController;
import com.tortedex.beqbe.controller.UserController;
import com.tortedex.beqbe.controller.WSController;
import com.tortedex.beqbe.model.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * For the OLD screens: their AsyncTasks run their background part at once on the calling thread
 * (the result is posted to the main looper, see idle()), and each test starts logged out with no
 * library, as the controllers' singletons outlive one test.
 */
public abstract class OldQubeTestBase extends AppTestBase {

    private int firstNewId;

    @Before
    public void markStore() {
        firstNewId = server.store().nextId();
    }

    /** The qubes a test made leave the shared server with it, so other tests' grids and searches see the seed. */
    @After
    public void dropNewQubes() {
        synchronized (server.store()) {
            server.store().qubes.keySet().removeIf(id -> id >= firstNewId);
        }
    }

    @Before
    public void oldSetUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserController.getController().setToken(null);
        UserController.getController().setUserId(-1);
        LibraryController.getController().setLibrary(null);
    }

    /** Logs in through WSController and keeps the session as LoginFormActivity does (openSession). */
    protected static User oldLogIn(String email, String pass) {
        User user = WSController.getController().login(email, pass);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("auth_token", user.getAuth_token()).putLong("id_user", user.getId()).commit();
        UserController.getController().setToken(user.getAuth_token());
        UserController.getController().setUserId(user.getId());
        LibraryController.getController().loadLibrarySynchronous();
        return user;
    }

    /** A new account on the server, logged in; each test that changes a library or boxes uses its own. */
    protected static User newUserLoggedIn(String name) {
        String email = name.toLowerCase().replace(' ', '.') + System.nanoTime() + "@beqbe.local";
        server.store().createUser(email, "secret123", name);
        return oldLogIn(email, "secret123");
    }

    protected static server.Store.Qube seededQube(String name) {
        for (server.Store.Qube q : server.store().qubes.values()) if (q.name.equals(name)) return q;
        throw new AssertionError(name);
    }

    /**
     * Answers the FilePicker that host just asked for: the user picks a PNG from the device, the
     * picker stores it in the file service and its result goes back to host.
     */
    protected static void pickImage(Activity host) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(host).getNextStartedActivityForResult();
        io.filepicker.FilePicker picker = Robolectric.buildActivity(io.filepicker.FilePicker.class, asked.intent).setup().get();
        File png = new File(app().getCacheDir(), "pick" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        idle();
        shadowOf(host).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
    }

    /** Hands the result a started screen set back to the screen that asked for it. */
    protected static void returnResult(Activity host, Intent asked, Activity done) {
        shadowOf(host).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
