package com.tortedex.beqbe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import server.BeqbeServer;
import server.Store;

/**
 * Runs the app's code under Robolectric against the server replacement, started in-process on a
 * free port of this machine; {@code beqbe.api.url} points both clients at it before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static BeqbeServer server;

    /** The account the server replacement is seeded with. */
    protected static final String SEED_EMAIL = Store.SEED_EMAIL;
    protected static final String SEED_PASS = Store.SEED_PASSWORD;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = BeqbeServer.start(0);
        }
        // The property is one per JVM while each Robolectric sandbox has its own server: point it at this one.
        System.setProperty("beqbe.api.url", server.url());
    }

    /** LocalBroadcastManager is a singleton that outlives each test's app: each test starts without the receivers of the last. */
    @org.junit.After
    public void forgetLocalReceivers() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("MyApp_Settings", 0);
    }

    /** Logs in through the app's own service, as the login dialog does; stores token and user id. */
    protected static void logIn(String email, String pass) throws Exception {
        com.tortedex.beqbe.services.MyIntentService.startLoginUser(app(), email, pass);
        runServices();
    }

    /** Lays the list out and taps the row at this adapter position, as a finger would. */
    protected static void tapRow(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lets the main looper run what was posted (broadcasts, dialogs, callbacks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs every IntentService the app started, as the platform would on its worker thread, until
     * none is left, then delivers what they broadcast.
     */
    protected static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Service service = Robolectric.buildService(type, intent).create().get();
            Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
            idle();
        }
        idle();
    }
}
