package com.dortera.starvideo.small.unlock;

/**
 * Both callbacks do nothing here.
 */
class UnlockPopupCallback {
    final UnlockPopup popup;

    UnlockPopupCallback(UnlockPopup popup2) {
        this.popup = popup2;
    }

    public void onCancel() {
    }

    public void onSuccess(Object result) {
    }
}
