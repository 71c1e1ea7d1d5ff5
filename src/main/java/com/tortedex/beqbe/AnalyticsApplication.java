package com.tortedex.beqbe;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application (named in the manifest): MyApplication plus the analytics tracker of the
 * new screens.
 */
public class AnalyticsApplication extends MyApplication {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private Tracker mTracker;

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }
}
