/*
 * Stand-in for support-v13's android.support.v13.app.ActivityCompat (not among the served AARs):
 * as in support 28, it only extends the v4 ActivityCompat, whose static permission helpers the app
 * calls through it.
 */
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
    protected ActivityCompat() {
    }
}
