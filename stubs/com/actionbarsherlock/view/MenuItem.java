/*
 * Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuItem (the real ABS 4.4 crashes
 * on support library 28). It wraps the platform menu item that was selected.
 */
package com.actionbarsherlock.view;

public class MenuItem {
    private final android.view.MenuItem item;

    public MenuItem(android.view.MenuItem item) {
        this.item = item;
    }

    public int getItemId() {
        return item.getItemId();
    }

    /** The wrapped platform menu item. */
    public android.view.MenuItem getNativeItem() {
        return item;
    }
}
