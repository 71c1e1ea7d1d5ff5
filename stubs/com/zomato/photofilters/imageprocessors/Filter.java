/*
 * Stand-in for Zomato's AndroidPhotoFilters com.zomato.photofilters.imageprocessors.Filter: a list
 * of SubFilters applied in order to a bitmap's pixels. Pure Java (the library needs
 * libNativeImageProcessor). A filter with no sub-filters leaves the image as it is.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
        return this;
    }

    /** Filters the bitmap in place (a mutable copy if it is immutable) and returns it. */
    public Bitmap processFilter(Bitmap bitmap) {
        if (bitmap == null || subFilters.isEmpty()) return bitmap;
        Bitmap out = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth(), h = out.getHeight();
        int[] px = new int[w * h];
        out.getPixels(px, 0, w, 0, 0, w, h);
        for (SubFilter f : subFilters) f.process(px);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }
}
