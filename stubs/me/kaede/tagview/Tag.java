/*
 * Stand-in for kaedea's android-tagview me.kaede.tagview.Tag: one tag's text and look, as public
 * fields the app sets.
 */
package me.kaede.tagview;

import android.graphics.Color;

public class Tag {
    public String text;
    public boolean isDeletable;
    public int tagTextColor = Color.WHITE;
    public int layoutColor = Color.GRAY;
    public float radius = 8f;
    public float tagTextSize = 14f;

    public Tag(String text) {
        this.text = text;
    }
}
