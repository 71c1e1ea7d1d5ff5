/*
 * Pairs a bitmap with a photo filter, starting with no image and a new Filter.
 */
package com.tortedex.beqbe.model;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class ThumbnailItem {
    public Bitmap image = null;
    public Filter filter = new Filter();
}
