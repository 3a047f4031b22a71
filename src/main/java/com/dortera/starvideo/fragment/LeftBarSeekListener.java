/*
 * Passes vertical seek bar progress on to the left bar's clip scale, but only while the bar's
 * intensityBarUpdating is set; seek start and stop do nothing.
 */
package com.dortera.starvideo.fragment;

import com.cydalin.filmorago.view.OnVerticalSeekListener;
import com.cydalin.filmorago.view.VerticalSeekBar;

class LeftBarSeekListener implements OnVerticalSeekListener {
    LeftBarSeekListener(FragmentBarLeft fragmentbarleft) {
        bar = fragmentbarleft;
    }

    @Override
    public void onProgressChanged(VerticalSeekBar verticalseekbar, int i, boolean flag) {
        // Progress arriving while the flag is off is dropped, whether or not the user caused it.
        if(bar.intensityBarUpdating){
            bar.updateScaleToClip(i, true);
        }
    }

    @Override
    public void onSeekStart(VerticalSeekBar verticalseekbar) {
    }

    @Override
    public void onSeekStop(VerticalSeekBar verticalseekbar) {
    }

    final FragmentBarLeft bar;
}
