// Stand-in for Crashlytics 1.x (com.crashlytics.android.Crashlytics): no-op, no crash reports are sent.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }
}
