/*
 * Callbacks from a RangeSeekBarView that report a thumb by its index and its value at creation,
 * while dragging, and when a drag starts or stops.
 */
package com.tortedex.beqbe.videotrimmer.interfaces;

import com.tortedex.beqbe.videotrimmer.view.RangeSeekBarView;

public interface OnRangeSeekBarListener {
    void onCreate(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeek(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStart(RangeSeekBarView rangeSeekBarView, int index, float value);

    void onSeekStop(RangeSeekBarView rangeSeekBarView, int index, float value);
}
