/*
 * GuidePopup calls it after closing itself.
 */
package com.cydalin.filmorago.view.dialog;

/**
 * Told when the guide popup is tapped; confirm is true for a tap on the popup itself.
 */
public interface OnPopupListener {
    void onPopupClick(boolean confirm);
}
