package com.dortera.starvideo.small.unlock;

/**
 * The result of the share that unlocks: a success confirms the unlock to the popup's listener, a
 * cancel leaves the popup as it is.
 */
class UnlockPopupCallback {
    final UnlockPopup popup;

    UnlockPopupCallback(UnlockPopup popup2) {
        this.popup = popup2;
    }

    public void onCancel() {
    }

    public void onSuccess(Object result) {
        if (popup.listener != null) {
            popup.listener.onConfirm(popup);
        }
    }
}
