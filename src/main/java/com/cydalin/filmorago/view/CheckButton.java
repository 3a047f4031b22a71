package com.cydalin.filmorago.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * Two-state button: a tap toggles it, and its background or button drawable shows the checked
 * state.
 */
public class CheckButton extends CompoundButton {

    public CheckButton(Context context) {
        super(context);
    }

    public CheckButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
