package com.dortera.starvideo.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Forwards every touch on the view to the given GestureDetector and reports whether it consumed
 * the event.
 */
class FragmentBarBottom$3 implements View.OnTouchListener {
    final FragmentBarBottom outer;
    final GestureDetector gestureDetector;

    FragmentBarBottom$3(FragmentBarBottom outer, GestureDetector gestureDetector) {
        this.outer = outer;
        this.gestureDetector = gestureDetector;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }
}
