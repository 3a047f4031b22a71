/*
 * Handles the delete confirmation dialog: button 0 only dismisses it, and button 1 deletes the
 * bottom bar's current clip through ToolbarActions, sends the delete event and dismisses. Any
 * other index leaves the dialog open.
 */
package com.cydalin.filmorago.view.adapter;

import com.dortera.starvideo.fragment.FragmentBarBottom;
import com.cydalin.filmorago.analytics.trackerpro;
import com.cydalin.filmorago.dialog.ToolbarActions;
import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;

class ConfirmDeleteCallback implements ConfirmCallback {
    final ButtonAdapter adapter;
    final ConfirmDialog dialog;

    ConfirmDeleteCallback(ButtonAdapter adapter, ConfirmDialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(int i) {
        switch (i) {
            case 0:
                this.dialog.dismiss();
                return;
            case 1:
                FragmentBarBottom bottom = ToolbarActions.getBottomBar(this.adapter.activity);
                // The event is sent and the dialog closed even when there is no bar or no current
                // clip.
                if (!(bottom == null || bottom.getCurrentClip() == null)) {
                    ToolbarActions.deleteClip(this.adapter.activity, bottom.getCurrentClip().getIndex());
                }
                trackerpro.trackEvent("Edit-Clip", "delete");
                this.dialog.dismiss();
                return;
            default:
        }
    }
}
