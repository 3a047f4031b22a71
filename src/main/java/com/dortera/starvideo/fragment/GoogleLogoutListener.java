/*
 * Answers the Google sign-out dialog. Option 0 only closes it. Option 1 closes it, clears the
 * stored user name and calls loadMedia, which then lists nothing but the login tile. Other options
 * are ignored.
 */
package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.view.dialog.ConfirmCallback;
import com.cydalin.filmorago.view.dialog.ConfirmDialog;
import com.cydalin.utils.PrefUtils;

class GoogleLogoutListener implements ConfirmCallback {
    final DeviceAlbumFragment fragment;
    final ConfirmDialog dialog;

    GoogleLogoutListener(DeviceAlbumFragment fragment, ConfirmDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onButtonClick(int optionId) {
        switch (optionId) {
            // cancel
            case 0:
                dialog.dismiss();
                break;

            // confirm logout
            case 1:
                dialog.dismiss();
                PrefUtils.putString("googleUserName", "");
                fragment.loadMedia();
                break;

            default:
                break;
        }
    }
}
