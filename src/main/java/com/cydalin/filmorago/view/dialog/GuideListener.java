/*
 * Carries only the int action, with no reference to its source.
 */
package com.cydalin.filmorago.view.dialog;

/**
 * Receives the action chosen on a guide step.
 */
public interface GuideListener {
    void onGuideClick(int action);
}
