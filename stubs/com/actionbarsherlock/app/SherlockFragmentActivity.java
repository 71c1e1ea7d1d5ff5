/*
 * Stand-in for ActionBarSherlock's com.actionbarsherlock.app.SherlockFragmentActivity (the real
 * ABS 4.4 crashes on support library 28: its Watson reads FragmentActivity fields that are gone).
 * A thin shim over AppCompatActivity: getSupportActionBar(), supportInvalidateOptionsMenu() and
 * getSupportFragmentManager() come from the support library; the options-menu callbacks are
 * passed on with the ABS Menu/MenuItem types the subclasses override.
 */
package com.actionbarsherlock.app;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class SherlockFragmentActivity extends AppCompatActivity {

    public MenuInflater getSupportMenuInflater() {
        return new MenuInflater(getMenuInflater());
    }

    @Override
    public final boolean onCreateOptionsMenu(android.view.Menu menu) {
        return onCreateOptionsMenu(new Menu(menu));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(android.view.MenuItem item) {
        return onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuItem(item));
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item.getNativeItem());
    }
}
