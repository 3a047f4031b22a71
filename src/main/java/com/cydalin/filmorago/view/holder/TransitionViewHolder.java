/*
 * Adds nothing to the base icon and label; only the type differs.
 */
package com.cydalin.filmorago.view.holder;

import android.view.View;

/**
 * The transition button between two clips of the bottom bar: an icon only.
 */
public class TransitionViewHolder extends NormalViewHolder {

    public TransitionViewHolder(View itemView) {
        super(itemView);
    }
}
