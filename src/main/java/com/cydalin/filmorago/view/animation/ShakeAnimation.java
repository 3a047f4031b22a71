/*
 * Builds an 800 ms rotation wobble for any view; the caller must start the returned animator.
 * Keyframes at each tenth of the run swing the view between -6 and +6 degrees and bring it back to
 * 0 at the end.
 */
package com.cydalin.filmorago.view.animation;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

public class ShakeAnimation {
    public static ObjectAnimator createShakeAnimator(View target) {
        // 3 * 2 gives 6 degrees. The 0.1 and 0.2 keyframes both hold -6, so the first swing pauses
        // before the view starts alternating.
        ObjectAnimator oa = ObjectAnimator.ofPropertyValuesHolder(target, new PropertyValuesHolder[]{PropertyValuesHolder.ofKeyframe(View.ROTATION, new Keyframe[]{Keyframe.ofFloat(0.0f, 0.0f), Keyframe.ofFloat(0.1f, (float) (-3 * 2)), Keyframe.ofFloat(0.2f, (float) (-3 * 2)), Keyframe.ofFloat(0.3f, (float) (3 * 2)), Keyframe.ofFloat(0.4f, (float) (-3 * 2)), Keyframe.ofFloat(0.5f, (float) (3 * 2)), Keyframe.ofFloat(0.6f, (float) (-3 * 2)), Keyframe.ofFloat(0.7f, (float) (3 * 2)), Keyframe.ofFloat(0.8f, (float) (-3 * 2)), Keyframe.ofFloat(0.9f, (float) (3 * 2)), Keyframe.ofFloat(1.0f, 0.0f)})});
        oa.setDuration(800);
        return oa;
    }
}
