/*
 * Stand-in for Zomato's AndroidPhotoFilters com.zomato.photofilters.imageprocessors.SubFilter:
 * one pixel operation of a Filter, here in pure Java over ARGB ints (the library's is native).
 */
package com.zomato.photofilters.imageprocessors;

public interface SubFilter {
    /** Changes the ARGB pixels in place. */
    void process(int[] argb);
}
