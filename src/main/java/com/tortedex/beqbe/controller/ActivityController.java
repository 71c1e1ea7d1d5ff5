/*
 * Holds one lazily created shared instance that stores a single Activity reference, which callers
 * set and read through its getter and setter.
 */
package com.tortedex.beqbe.controller;

import android.app.Activity;

public class ActivityController {

    private static ActivityController CONTROLLER;


    private Activity mainActivity;

    public Activity getMainActivity() {
        return mainActivity;
    }

    public void setMainActivity(Activity mainActivity) {
        this.mainActivity = mainActivity;
    }

    // region Singleton
    public static ActivityController getController()
    {
        // The instance is created on the first call and reused by every later call.
        if (CONTROLLER == null)
        {
            CONTROLLER = new ActivityController();
        }
        return CONTROLLER;
    }
    // endregion Singleton

}
