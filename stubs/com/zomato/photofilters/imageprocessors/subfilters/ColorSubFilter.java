/*
 * Stand-in sub-filters for Zomato's AndroidPhotoFilters (com.zomato.photofilters.imageprocessors.
 * subfilters: brightness, contrast, saturation and colour overlay), folded into one class: each
 * pixel gets brightness added, contrast scaled round mid-grey, saturation scaled round its
 * luminance, then a colour mixed in by depth (0..1).
 */
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

public class ColorSubFilter implements SubFilter {
    private final int brightness;
    private final float contrast;
    private final float saturation;
    private final int overlay;
    private final float depth;

    public ColorSubFilter(int brightness, float contrast, float saturation, int overlay, float depth) {
        this.brightness = brightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.overlay = overlay;
        this.depth = depth;
    }

    @Override
    public void process(int[] argb) {
        for (int i = 0; i < argb.length; i++) {
            int p = argb[i];
            float r = tone(Color.red(p)), g = tone(Color.green(p)), b = tone(Color.blue(p));
            float lum = 0.299f * r + 0.587f * g + 0.114f * b;
            r = lum + (r - lum) * saturation;
            g = lum + (g - lum) * saturation;
            b = lum + (b - lum) * saturation;
            r += (Color.red(overlay) - r) * depth;
            g += (Color.green(overlay) - g) * depth;
            b += (Color.blue(overlay) - b) * depth;
            argb[i] = Color.argb(Color.alpha(p), clamp(r), clamp(g), clamp(b));
        }
    }

    private float tone(int c) {
        return (c + brightness - 128) * contrast + 128;
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }
}
