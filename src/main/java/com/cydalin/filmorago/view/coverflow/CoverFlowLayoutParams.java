/*
 * Carries only a width and height, handed unchanged to Gallery.LayoutParams.
 */
package com.cydalin.filmorago.view.coverflow;

import android.widget.Gallery;

/**
 * Size of one cover flow item; the cover flow lays out only children with these params.
 */
public class CoverFlowLayoutParams extends Gallery.LayoutParams {

    public CoverFlowLayoutParams(int width, int height) {
        super(width, height);
    }
}
