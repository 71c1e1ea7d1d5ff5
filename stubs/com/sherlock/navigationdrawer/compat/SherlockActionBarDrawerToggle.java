/*
 * Stand-in for com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle (a source file
 * of the SherlockNavigationDrawer sample, never published). A thin subclass of the support
 * library's ActionBarDrawerToggle, which works on the AppCompat action bar of the ABS shim.
 */
package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;

public class SherlockActionBarDrawerToggle extends ActionBarDrawerToggle {

    /** drawerImageRes is the ABS-era drawer icon; the support toggle draws its own arrow. */
    public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
    }
}
