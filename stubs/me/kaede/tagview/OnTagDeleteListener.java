/*
 * Stand-in for kaedea's android-tagview me.kaede.tagview.OnTagDeleteListener.
 */
package me.kaede.tagview;

public interface OnTagDeleteListener {
    void onTagDeleted(int position, Tag tag);
}
