/*
 * Fits its text to the box by shrinking the text size in 1 px steps from the size it had at
 * construction. fitText runs on every size and text change and always starts from that maximum, so
 * text grows back when there is room again. Each candidate size is tried by laying the text out in
 * a copied paint and comparing the layout height with the inner height.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Text box whose text shrinks, down to a third of its first size, until it fits the box's height,
 * and grows back as the box gets taller or the text shorter.
 */
public class ResizeEditText extends EditText {
    /**
     * Text size in px read at construction; 0 while the superclass constructor is still running.
     */
    private final float maxTextSize;
    /**
     * A separate paint, so trial sizes never touch the paint the view draws with.
     */
    private final TextPaint measurePaint = new TextPaint();
    /**
     * Stops fitText from starting again while a run is under way.
     */
    private boolean fitting = false;

    public ResizeEditText(Context context) {
        this(context, null);
    }

    public ResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    private void fitText() {
        // Inner size, inside compound padding and drawables; a view not yet laid out gives 0 or
        // less and is skipped.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // The field is read in the superclass constructor before it is set.
        if (fitting || width <= 0 || height <= 0 || maxTextSize <= 0) {
            return;
        }
        fitting = true;
        measurePaint.set(getPaint());
        // Starting from the maximum each time is what lets the text grow back.
        float size = maxTextSize;
        // Stops at the first size that fits; if none does, size ends at the first value at or
        // below a third, e.g. max 30 gives 10 px.
        while (size > maxTextSize / 3) {
            measurePaint.setTextSize(size);
            StaticLayout layout = StaticLayout.Builder.obtain(getText(), 0, getText().length(), measurePaint, width)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                    .build();
            if (layout.getHeight() <= height) {
                break;
            }
            size -= 1;
        }
        // Only calls setTextSize on a real change, so an unchanged fit starts no new layout pass.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        fitting = false;
    }
}
