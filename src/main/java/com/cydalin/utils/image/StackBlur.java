/*
 * fastBlur reads the pixels into an int array and runs blurRowsTransposed four times, alternating
 * between two arrays. It then writes the result into the source or into a mutable ARGB_8888 copy.
 * Each call reads rows of one array and writes columns of the other, so width and height swap at
 * every call.
 */
package com.cydalin.utils.image;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with a stack (triangle-weighted) kernel, made of two box-blur passes in each
 * direction with running sums, so the cost doesn't grow with the radius.
 */
public class StackBlur {

    public static Bitmap fastBlur(Bitmap source, int radius, boolean canReuseInBitmap) {
        // The source is changed in place only when the caller allows it and it is mutable;
        // otherwise the returned bitmap is a new copy.
        Bitmap bitmap = canReuseInBitmap && source.isMutable() ? source : source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // The box radius is half the given one and at least 1: radius 5 gives 2, so each box spans
        // 5 pixels.
        int half = Math.max(1, radius / 2);
        for (int pass = 0; pass < 2; pass++) {
            // Each call blurs the rows and writes them transposed, so two calls cover both axes.
            blurRowsTransposed(pixels, buffer, w, h, half);
            blurRowsTransposed(buffer, pixels, h, w, half);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void blurRowsTransposed(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                // Indices past either edge are clamped, so the edge pixel counts again in place of
                // each missing one.
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                // The window slides by adding the pixel that enters on the right and taking out
                // the one that leaves on the left, so each output pixel costs the same at any
                // radius; >>> keeps alpha unsigned.
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
