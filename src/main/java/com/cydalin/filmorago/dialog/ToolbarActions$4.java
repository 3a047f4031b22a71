package com.cydalin.filmorago.dialog;

import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;

/**
 * Only button 1 dismisses; other buttons leave the dialog open.
 */
final class ToolbarActions$4 implements ConfirmCallback {
    final ConfirmDialog dialog;

    ToolbarActions$4(ConfirmDialog confirmDialog) {
        this.dialog = confirmDialog;
    }

    @Override
    public void onButtonClick(int button) {
        if (button == 1) {
            this.dialog.dismiss();
        }
    }
}
