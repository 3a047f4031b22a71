/*
 * Listener for a VerticalSeekBar that receives seek start, each progress change with a from-user
 * flag, and seek stop.
 */
package com.cydalin.filmorago.view;

public interface OnVerticalSeekListener {
   void onSeekStart(VerticalSeekBar seekBar);

   void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

   void onSeekStop(VerticalSeekBar seekBar);
}
