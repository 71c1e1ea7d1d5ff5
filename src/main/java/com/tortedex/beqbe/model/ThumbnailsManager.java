package com.tortedex.beqbe.model;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the filter previews: each added item's image is scaled down to a thumbnail and run
 * through its own filter. Keeps the items between calls, so callers clear it first.
 */
public class ThumbnailsManager {

    private static final int THUMB_DP = 96;
    private static final List<ThumbnailItem> thumbs = new ArrayList<>();

    public static void addThumb(ThumbnailItem thumb) {
        thumbs.add(thumb);
    }

    public static void clearThumbs() {
        thumbs.clear();
    }

    public static List<ThumbnailItem> processThumbs(Context context) {
        int size = (int) (THUMB_DP * context.getResources().getDisplayMetrics().density);
        List<ThumbnailItem> processed = new ArrayList<>();
        for (ThumbnailItem thumb : thumbs) {
            if (thumb.image != null) {
                Bitmap scaled = Bitmap.createScaledBitmap(thumb.image, size, size, false);
                if (scaled == thumb.image) {
                    scaled = thumb.image.copy(Bitmap.Config.ARGB_8888, true);
                }
                thumb.image = thumb.filter.processFilter(scaled);
            }
            processed.add(thumb);
        }
        return processed;
    }
}
