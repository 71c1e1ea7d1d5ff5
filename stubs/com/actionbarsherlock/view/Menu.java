/*
 * Stand-in for ActionBarSherlock's com.actionbarsherlock.view.Menu (the real ABS 4.4 crashes on
 * support library 28). It wraps the platform menu the support library hands the activity.
 */
package com.actionbarsherlock.view;

public class Menu {
    private final android.view.Menu menu;

    public Menu(android.view.Menu menu) {
        this.menu = menu;
    }

    /** The wrapped platform menu. */
    public android.view.Menu getNativeMenu() {
        return menu;
    }
}
