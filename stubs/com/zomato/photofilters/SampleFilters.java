/*
 * Stand-in for Zomato's AndroidPhotoFilters com.zomato.photofilters.SampleFilters: the five named
 * looks the app offers, each made here from one ColorSubFilter (pure Java).
 */
package com.zomato.photofilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorSubFilter;

public final class SampleFilters {

    private SampleFilters() {
    }

    /** Brighter and punchier, with a faint blue sky cast. */
    public static Filter getStarLitFilter() {
        return new Filter().addSubFilter(new ColorSubFilter(20, 1.3f, 1.1f, Color.rgb(40, 60, 160), 0.08f));
    }

    /** Washed-out colours under a blue wash. */
    public static Filter getBlueMessFilter() {
        return new Filter().addSubFilter(new ColorSubFilter(10, 0.9f, 0.6f, Color.rgb(30, 90, 220), 0.2f));
    }

    /** Strong contrast and saturation, warmed towards magenta. */
    public static Filter getAweStruckVibeFilter() {
        return new Filter().addSubFilter(new ColorSubFilter(0, 1.4f, 1.5f, Color.rgb(200, 40, 140), 0.12f));
    }

    /** Lighter, with a lime tint. */
    public static Filter getLimeStutterFilter() {
        return new Filter().addSubFilter(new ColorSubFilter(15, 1.1f, 1.0f, Color.rgb(170, 230, 40), 0.18f));
    }

    /** Darker, muted and cool. */
    public static Filter getNightWhisperFilter() {
        return new Filter().addSubFilter(new ColorSubFilter(-30, 1.1f, 0.5f, Color.rgb(20, 30, 90), 0.15f));
    }
}
