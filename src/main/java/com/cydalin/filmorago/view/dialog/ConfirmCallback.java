/*
 * Single-method callback; which is the pressed button's code.
 */
package com.cydalin.filmorago.view.dialog;

/**
 * Answer of a ConfirmDialog: 1 for OK, 0 for cancel.
 */
public interface ConfirmCallback {
    void onButtonClick(int which);
}
