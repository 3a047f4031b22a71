/*
 * Callback for a long click on a ProjectInfoView at a position; it returns a boolean result to the
 * caller.
 */
package com.cydalin.filmorago.view;

public interface OnProjectInfoLongClickListener {
    boolean onProjectInfoLongClick(ProjectInfoView infoView, int position);
}
