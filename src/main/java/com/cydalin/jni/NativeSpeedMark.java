/*
 * Value object for one speed change: the start in source and timeline milliseconds, and the speed.
 * Static helpers map a tool index to a speed and a speed to a colour resource, using SPEEDS and
 * COLORS as parallel arrays by index.
 */
package com.cydalin.jni;

import android.content.Context;

import com.video.star.moviefx.R;

/**
 * A speed mark of a clip, as getClipSpeedMarks reports it: from its start, given in the clip's
 * source time (player time) and in timeline time (NLE time), the clip plays at its speed.
 */
public class NativeSpeedMark {
    /**
     * The speeds the speed tool offers, by item index.
     */
    private static final double[] SPEEDS = {0.25, 0.5, 1.0, 2.0, 4.0};
    /**
     * Colour resources matching SPEEDS index by index.
     */
    private static final int[] COLORS = {R.color.speed_quarter, R.color.speed_half, R.color.speed_normal,
            R.color.speed_double, R.color.speed_fourfold};

    private final long playerTimeStartPosMs;
    private final long nleTimeStartPosMs;
    private final double speed;

    public NativeSpeedMark(long playerTimeStartPosMs, long nleTimeStartPosMs, double speed) {
        this.playerTimeStartPosMs = playerTimeStartPosMs;
        this.nleTimeStartPosMs = nleTimeStartPosMs;
        this.speed = speed;
    }

    public long getPlayerTimeStartPosMs() {
        return playerTimeStartPosMs;
    }

    public long getNleTimeStartPosMs() {
        return nleTimeStartPosMs;
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Where the mark starts within the source range clipStartMs .. clipEndMs, from 0 to 1.
     */
    public double getPercentOfStart(long clipStartMs, long clipEndMs) {
        // Example: range 1000..5000 and start 2000 give 0.25; equal ends divide by zero in double,
        // giving infinity or NaN rather than an exception.
        return (double) (playerTimeStartPosMs - clipStartMs) / (clipEndMs - clipStartMs);
    }

    public int getMyColor(Context context) {
        return getColorOfSpeed(context, speed);
    }

    /**
     * Normal speed for an index the tool does not offer.
     */
    public static double getSpeedOfIndex(int index) {
        // Example: index 3 gives 2.0; -1 or 5 gives 1.0.
        return index >= 0 && index < SPEEDS.length ? SPEEDS[index] : 1.0;
    }

    public static int getColorOfSpeed(Context context, double speed) {
        // Starts from index 2 (speed 1.0) and replaces only on a strictly smaller distance, so
        // ties go to the earlier best; e.g. 0.75 keeps normal and 3.0 gives double.
        int nearest = 2;
        for (int i = 0; i < SPEEDS.length; i++) {
            if (Math.abs(SPEEDS[i] - speed) < Math.abs(SPEEDS[nearest] - speed)) {
                nearest = i;
            }
        }
        return context.getResources().getColor(COLORS[nearest]);
    }
}
