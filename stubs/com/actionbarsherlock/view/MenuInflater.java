/*
 * Stand-in for ActionBarSherlock's com.actionbarsherlock.view.MenuInflater (the real ABS 4.4
 * crashes on support library 28). It inflates through the activity's support menu inflater.
 */
package com.actionbarsherlock.view;

public class MenuInflater {
    private final android.view.MenuInflater inflater;

    public MenuInflater(android.view.MenuInflater inflater) {
        this.inflater = inflater;
    }

    public void inflate(int menuRes, Menu menu) {
        inflater.inflate(menuRes, menu.getNativeMenu());
    }
}
