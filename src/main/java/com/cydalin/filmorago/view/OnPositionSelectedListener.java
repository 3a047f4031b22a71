/*
 * Callback interface that reports a selected position as one int.
 */
package com.cydalin.filmorago.view;

public interface OnPositionSelectedListener {
    void onPositionSelected(int position);
}
