/*
 * Overlays a loading layout on top of an activity's content area and later removes it. The overlay
 * view is kept in the application object, so any caller, including FNGMessage, can dismiss it
 * without holding the activity. show and showInActivity add the view and record it, and dismiss
 * removes whatever is recorded and clears it. Only one view is recorded at a time, so each show
 * should be paired with a dismiss before the next.
 */
package com.briveria.progress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortedex.beqbe.MyApplication;
import com.tortedex.beqbe.R;

/**
 * This is a class to show Frames indicating download / upload operation progress.
 *
 */
public class FNGProgress {
    
    /**
     * Show a loading frame in activity.
     */
    public static void show() {
        try {
        	// The content frame is a ViewGroup, so adding the inflated layout to it stacks the
        	// frame above the existing content.
        	View v = MyApplication.getInstance().getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
        	
        	LayoutInflater vi = (LayoutInflater) MyApplication.getInstance().getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	View loadingView = vi.inflate(R.layout.loading, null);
        	((ViewGroup) v).addView(loadingView);
        	// Recording the view here is what lets dismiss find it later without a reference to
        	// the activity.
        	MyApplication.getInstance().setLoadingView(loadingView);
    	}
    	catch (Exception e) {}
    }

	public static void showInActivity(Activity activity) {
		try {
        	// Only the parent comes from the given activity; the inflater is still taken from the
        	// application's current activity.
        	View v = activity.getWindow().getDecorView().findViewById(android.R.id.content); 
        	
        	LayoutInflater vi = (LayoutInflater) MyApplication.getInstance().getCurrentActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        	View loadingView = vi.inflate(R.layout.loading, null);
        	((ViewGroup) v).addView(loadingView);
            MyApplication.getInstance().setLoadingView(loadingView);
    	}
    	catch (Exception e) {}
    }

    /**
     * Remove the loading frame.
     */
    public static void dismiss() {
        try {
        	// When nothing is recorded, dismiss does nothing, so calling it without a prior show
        	// is harmless.
        	View loadingView = MyApplication.getInstance().getLoadingView();
        	if (loadingView != null) {
				ViewGroup parent= (ViewGroup) loadingView.getParent();
				parent.removeView(loadingView);  
				MyApplication.getInstance().setLoadingView(null);
        	}
    	}
    	catch (Exception e) {}
    }
}
