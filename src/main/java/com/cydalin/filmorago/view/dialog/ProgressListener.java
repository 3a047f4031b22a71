/*
 * Hands the receiver the dialog with the action code, so it can dismiss it.
 */
package com.cydalin.filmorago.view.dialog;

import android.app.Dialog;

/**
 * Action of a ProgressDialog; 3 is cancel.
 */
public interface ProgressListener {
    void onProgressAction(int action, Dialog dialog);
}
