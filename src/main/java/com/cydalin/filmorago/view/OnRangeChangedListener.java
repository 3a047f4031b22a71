/*
 * Generic callback that reports a RangeSeekBar's new minimum and maximum values of type T.
 */
package com.cydalin.filmorago.view;

public interface OnRangeChangedListener<T> {
    void onRangeChanged(RangeSeekBar<?> rangeSeekBar, T valueMin, T valueMax);
}
