/*
 * Hands the receiver the dialog with the action, so it can close it itself.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;

/**
 * Action of a FileFindDialog: 2 for its action button, 3 for cancel.
 */
public interface FileFindListener {
    void onFindAction(int action, Dialog dialog);
}
