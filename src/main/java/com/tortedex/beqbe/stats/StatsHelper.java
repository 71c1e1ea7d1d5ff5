/*
 * Static bridge from activity lifecycle events to two trackers. Resume and pause go to Adjust,
 * while start and stop set and clear the Google Analytics screen name on the application's shared
 * tracker. sendEvent sends event hits through that same tracker.
 */
package com.tortedex.beqbe.stats;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.tortedex.beqbe.MyApplication;

public class StatsHelper {
	
	public static void onResume(Activity activity){
		Adjust.onResume(activity);
	}
	
	public static void onPause(Activity activity){
		Adjust.onPause();
	}
	
	public static void onStart(Activity activity, String name){
		Tracker tracker = getTracker();
		// The screen name is set before the app view hit, so that hit and later events on the
		// tracker carry it.
		tracker.set("&cd", name);
		tracker.send(MapBuilder.createAppView().build());
	}
	
	public static void onStop(Activity activity){
		Tracker tracker = getTracker();
		// Clearing the field keeps hits sent after leaving the screen from carrying its name.
		tracker.set("&cd", null);
	}
	
	private static Tracker getTracker() {
		return MyApplication.getInstance().getTracker();
	}
	
	public static void sendEvent(String category, String action, String label, Long value) {
		Tracker tracker = getTracker();
		tracker.send(MapBuilder.createEvent(category, action, label, value).build());
	}
}
