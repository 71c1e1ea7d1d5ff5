package com.tortedex.beqbe;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.tortedex.beqbe.controller.WSController;

/**
 * Application singleton of the old screens: app context, the activity on screen (set by
 * BaseActivity), the loading overlay of FNGProgress and the analytics tracker.
 */
public class MyApplication extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static MyApplication instance;

    private Activity currentActivity;
    private View loadingView;
    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // util.ImageLoader of the old screens draws through Universal Image Loader
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
        // One setting points every client at the server: the system property "beqbe.api.url".
        String apiUrl = System.getProperty("beqbe.api.url");
        if (apiUrl != null) {
            WSController.API_URL = apiUrl;
        }
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public View getLoadingView() {
        return loadingView;
    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).getTracker(GA_TRACKING_ID);
        }
        return tracker;
    }
}
