// Stand-in for the Adjust 3.x SDK (com.adjust.sdk.Adjust): no-op, no attribution data is sent.
package com.adjust.sdk;

import android.app.Activity;

public class Adjust {
    public static void onResume(Activity activity) {
    }

    public static void onPause() {
    }
}
