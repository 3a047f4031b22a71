/*
 * Callbacks from UnlockPopup for close, later, download and confirmed unlock.
 */
package com.dortera.starvideo.small.unlock;

public interface PopupListener {

    void onConfirm(UnlockPopup popup);

    void onDownload(UnlockPopup popup, PopupSource source);

    void onLater(UnlockPopup popup);

    void onClose(UnlockPopup popup);
}
