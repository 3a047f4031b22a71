/*
 * Turns vertical flings on the bottom bar into clip switches, staying within the clip list. The
 * other gesture callbacks either consume the event or do nothing. onDown returns true so the
 * detector keeps following the gesture through to onFling.
 */
package com.dortera.starvideo.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.cydalin.filmorago.analytics.trackerpro;

class ClipSwipeListener extends GestureDetector.SimpleOnGestureListener {

    ClipSwipeListener(FragmentBarBottom fragmentbarbottom) {
        bar = fragmentbarbottom;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionevent) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionevent) {
    }

    @Override
    public boolean onScroll(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent motionevent) {
    }

    @Override
    public boolean onDown(MotionEvent motionevent) {
        return true;
    }

    // A vertical fling switches to the previous (upwards) or next (downwards) clip
    @Override
    public boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        // The framework minimum fling speed acts as the speed threshold in both directions.
        int i = ViewConfiguration.getMinimumFlingVelocity();
        // The f parameter is overwritten with the vertical distance from down to up, and f1 is the
        // vertical velocity; a finger going from y=300 to y=220 gives f=-80, past -40.
        f = motionevent1.getY() - motionevent.getY();
        if(f < -40F && f1 < (float)(-i)){
            // Going back needs an index of at least 1, so at the first clip the fling is ignored.
            if(bar.currentClip.getIndex()>0 && bar.currentClip.getIndex() < bar.clipList.size()){
                bar.switchToClip(bar.currentClip.getIndex()-1);
                trackerpro.trackEvent("Edit-Clip", "prev");
            }
        } else if(f > 40F && f1 > (float)i){
            // Going forward needs index+1 below clipList.size(); with 5 clips an index of 4 is
            // ignored.
            if(bar.currentClip.getIndex()>-1 && bar.currentClip.getIndex() < bar.clipList.size()-1){
                bar.switchToClip(bar.currentClip.getIndex()+1);
                trackerpro.trackEvent("Edit-Clip", "next");
            }
        }
        return true;
    }


    final FragmentBarBottom bar;
}
