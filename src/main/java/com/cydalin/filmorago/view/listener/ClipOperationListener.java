/*
 * Callbacks for reordering and swiping away list items by adapter position.
 */
package com.cydalin.filmorago.view.listener;

/**
 * Drag operations on the clip list: a move returns true when the items were swapped.
 */
public interface ClipOperationListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
