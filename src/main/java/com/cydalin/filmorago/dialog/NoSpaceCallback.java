/*
 * Dialog callback that closes the dialog only when button 1 is pressed. Any other button value
 * leaves it open.
 */
package com.cydalin.filmorago.dialog;

import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;

final class NoSpaceCallback implements ConfirmCallback {
    final ConfirmDialog dialog;

    NoSpaceCallback(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override
    public void onButtonClick(int button) {
        if (button == 1) {
            this.dialog.dismiss();
        }
    }
}
