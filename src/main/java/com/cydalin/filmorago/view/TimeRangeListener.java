/*
 * Callback interface with one time method and two start/end range methods, all taking long values.
 */
package com.cydalin.filmorago.view;

public interface TimeRangeListener {
    void onTimeChanged(long time);
    void onRangeChanged(long startTime, long endTime);
    void onRangeSelected(long startTime, long endTime);
}
