/*
 * Hands the receiver the row's text rather than its position.
 */
package com.cydalin.filmorago.view.dialog;

/**
 * Receives the string of the row tapped in a list dialog.
 */
public interface OnDialogItemClickListener {
    void onDialogItemClick(String item);
}
