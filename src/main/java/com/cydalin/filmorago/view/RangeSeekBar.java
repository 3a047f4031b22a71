/*
 * Keeps both thumbs as fractions from 0 to 1 of the span between the absolute minimum and maximum.
 * toNormalized and toValue convert those fractions to and from values, and toScreenX and
 * toNormalizedX convert them to and from x positions on a track inset by one thumb radius at each
 * end. A touch picks a thumb on down, moves it through the clamping setters on move, and reports
 * on up. setRangeValues must come before setMinDistance or any selected-value setter, because
 * those read both absolute values.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Bar with two thumbs that select a range between an absolute minimum and maximum. The thumbs
 * stay in order and at least the minimum distance apart. While the user drags a thumb, that
 * thumb's changed flag is set; the listener hears of each move when notifyWhileDragging is on, and
 * always on release, after which the flags are cleared. Values from code are not reported.
 */
public class RangeSeekBar<T extends Number> extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The thumb radius is 10 dp; it also insets the track at both ends and sets how near a touch
     * must come to grab a thumb.
     */
    private final float thumbRadius;
    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * 0 stands for absoluteMinValue and 1 for absoluteMaxValue; the setters keep min no greater
     * than max minus normalizedMinDistance.
     */
    private double normalizedMinValue = 0;
    private double normalizedMaxValue = 1;
    /**
     * This is a fraction of the range; changing it does not move the thumbs already placed, only
     * later moves.
     */
    private double normalizedMinDistance = 0;
    private boolean minChanged = false;
    private boolean maxChanged = false;
    private boolean notifyWhileDragging = false;
    private boolean progressVisible = false;
    /**
     * This is a fraction of the selected maximum, so the mark is drawn at progress times
     * normalizedMaxValue.
     */
    private float progress = 0;
    private OnRangeChangedListener<T> listener;
    private LabelFormatter<T> labelFormatter;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeChangedListener<T> listener) {
        this.listener = listener;
    }

    public void setOnPrepareDrawTextListener(LabelFormatter<T> formatter) {
        this.labelFormatter = formatter;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setRangeValues(T minValue, T maxValue) {
        this.absoluteMinValue = minValue;
        this.absoluteMaxValue = maxValue;
        invalidate();
    }

    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * The least span between the two thumbs, in values.
     */
    public void setMinDistance(T distance) {
        double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // For a range of 0..10000 and a distance of 1000 this gives 0.1; a distance longer than
        // the range caps at 1, and an empty or inverted range gives 0.
        normalizedMinDistance = range > 0 ? Math.min(1, distance.doubleValue() / range) : 0;
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        setNormalizedMinValue(toNormalized(value));
    }

    public void setSelectedMaxValue(T value) {
        setNormalizedMaxValue(toNormalized(value));
    }

    public boolean isMinChanged() {
        return minChanged;
    }

    public boolean isMaxChanged() {
        return maxChanged;
    }

    /**
     * Selects the whole range again and clears the changed flags and the progress mark.
     */
    public void reset() {
        normalizedMinValue = 0;
        normalizedMaxValue = 1;
        minChanged = false;
        maxChanged = false;
        progressVisible = false;
        invalidate();
    }

    public void showProgress() {
        progressVisible = true;
        invalidate();
    }

    /**
     * Marks the play position as this fraction of the selected maximum; 0 hides the mark.
     */
    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void setNormalizedMinValue(double value) {
        // For a max of 0.5 and a distance of 0.1, a request of 0.7 becomes 0.4, and a negative
        // request becomes 0.
        normalizedMinValue = Math.max(0, Math.min(value, normalizedMaxValue - normalizedMinDistance));
        invalidate();
    }

    private void setNormalizedMaxValue(double value) {
        // For a min of 0.3 and a distance of 0.1, a request of 0.2 becomes 0.4, and anything above
        // 1 becomes 1.
        normalizedMaxValue = Math.min(1, Math.max(value, normalizedMinValue + normalizedMinDistance));
        invalidate();
    }

    private double toNormalized(T value) {
        double range = absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue();
        // For a range of 0..200 the value 50 gives 0.25; values outside the range give fractions
        // outside 0..1, which the setters then clamp.
        return range > 0 ? (value.doubleValue() - absoluteMinValue.doubleValue()) / range : 0;
    }

    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        // The result takes the type of absoluteMinValue: Long and Integer are rounded, Float is
        // narrowed, and any other type comes back as a Double. For an Integer range of 0..200,
        // 0.333 gives 66.6, which rounds to 67.
        double value = absoluteMinValue.doubleValue() + normalized * (absoluteMaxValue.doubleValue() - absoluteMinValue.doubleValue());
        Number number;
        if (absoluteMinValue instanceof Long) {
            number = Math.round(value);
        } else if (absoluteMinValue instanceof Integer) {
            number = (int) Math.round(value);
        } else if (absoluteMinValue instanceof Float) {
            number = (float) value;
        } else {
            number = value;
        }
        return (T) number;
    }

    private float toScreenX(double normalized) {
        // For a width of 220 and a radius of 10 the usable track is 200 px, so 0.5 maps to 10 +
        // 100 = 110.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double toNormalizedX(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // This is the inverse of toScreenX, clamped to 0..1; with the same sizes, x = 60 gives 50
        // / 200 = 0.25, and a view no wider than two radii gives 0.
        return width <= 0 ? 0 : Math.max(0, Math.min(1, (x - thumbRadius) / width));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the events to the parent while the bar is disabled or has no
        // range yet.
        if (!isEnabled() || absoluteMinValue == null) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float toMin = Math.abs(x - toScreenX(normalizedMinValue));
                float toMax = Math.abs(x - toScreenX(normalizedMaxValue));
                // A touch more than two radii from both thumbs is refused, so on Android the rest
                // of that gesture goes elsewhere.
                if (Math.min(toMin, toMax) > 2 * thumbRadius) {
                    return false;
                }
                // On a tie the thumb on the side of the touch is taken.
                minChanged = toMin < toMax || (toMin == toMax && x < toScreenX(normalizedMinValue));
                maxChanged = !minChanged;
                setPressed(true);
                // This keeps a scrolling parent from taking over the drag once a thumb is held.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the thumb flagged on down moves; if neither flag is set, trackTouch does
                // nothing.
                trackTouch(x);
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position is applied before the report, and for a cancel as well; the
                // flags are cleared only after the listener runs, so it can still ask isMinChanged
                // or isMaxChanged which thumb moved.
                trackTouch(x);
                setPressed(false);
                notifyListener();
                minChanged = false;
                maxChanged = false;
                return true;
            default:
                return true;
        }
    }

    private void trackTouch(float x) {
        if (minChanged) {
            setNormalizedMinValue(toNormalizedX(x));
        } else if (maxChanged) {
            setNormalizedMaxValue(toNormalizedX(x));
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height holds the thumb plus two text heights for the labels, while the width is
        // whatever size the parent offers.
        int height = (int) (2 * thumbRadius + 2 * paint.getTextSize());
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (absoluteMinValue == null) {
            return;
        }
        // The track sits one radius (plus 1 px) above the bottom edge, so the thumbs fit below it
        // and the labels above.
        float lineY = getHeight() - thumbRadius - 1;
        float minX = toScreenX(normalizedMinValue);
        float maxX = toScreenX(normalizedMaxValue);
        // The stroke width matters only for the lines; the thumbs are filled circles drawn with
        // the same paint.
        paint.setStrokeWidth(thumbRadius / 3);
        paint.setColor(Color.GRAY);
        canvas.drawLine(thumbRadius, lineY, getWidth() - thumbRadius, lineY, paint);
        paint.setColor(0xFFFF9800);
        canvas.drawLine(minX, lineY, maxX, lineY, paint);
        if (progressVisible && progress > 0) {
            // The mark is measured from the start of the track, not from the min thumb: with a max
            // of 0.8 and progress of 0.5 it sits at 0.4 of the whole track.
            float playX = toScreenX(progress * normalizedMaxValue);
            paint.setColor(Color.WHITE);
            canvas.drawLine(playX, lineY - thumbRadius, playX, lineY + thumbRadius, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minX, lineY, thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, lineY, thumbRadius * 0.8f, paint);

        String[] labels;
        if (labelFormatter != null) {
            // The formatter must return at least two strings, with index 0 for the min label and
            // index 1 for the max label.
            labels = labelFormatter.format2(getSelectedMinValue(), getSelectedMaxValue());
        } else {
            labels = new String[]{String.valueOf(getSelectedMinValue()), String.valueOf(getSelectedMaxValue())};
        }
        // This baseline puts the bottom of each label's descenders one radius above the track.
        float textY = lineY - thumbRadius - paint.descent();
        // Each label stays whole on screen: a 30 px label at minX = 10 is centred at 15 instead,
        // and the max label is held back from the right edge by half its width.
        canvas.drawText(labels[0], Math.max(minX, paint.measureText(labels[0]) / 2), textY, paint);
        canvas.drawText(labels[1], Math.min(maxX, getWidth() - paint.measureText(labels[1]) / 2), textY, paint);
    }
}
