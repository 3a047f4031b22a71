package com.cydalin.filmorago.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.video.star.moviefx.R;

/**
 * Side menu of the home screen: one row per entry of the menu_items array, a tap reports the row
 * index. The layout places it off screen to the left; slideOut moves it by the given distance with
 * an animation, during which shown is true, and moveBy moves it at once.
 */
public class MenuView extends LinearLayout implements View.OnClickListener {
    boolean shown = false;
    private OnPositionSelectedListener menuClickListener;

    public MenuView(Context context) {
        this(context, null);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setClickable(true);
        if (getBackground() == null) {
            setBackgroundColor(0xE0202020);
        }
        String[] items = context.getResources().getStringArray(R.array.menu_items);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < items.length; i++) {
            TextView row = new TextView(context);
            row.setText(items[i]);
            row.setTextColor(Color.WHITE);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setTag(Integer.valueOf(i));
            row.setOnClickListener(this);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setMenuClickListener(OnPositionSelectedListener listener) {
        this.menuClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Taps during a slide are ignored, like the background touch in StartActivity.
        if (!shown && menuClickListener != null) {
            menuClickListener.onPositionSelected((Integer) v.getTag());
        }
    }

    public void slideOut(int distance) {
        shown = true;
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationX", getTranslationX(), getTranslationX() + distance);
        animator.setDuration(300);
        animator.addListener(new MenuViewAnimatorListener(this));
        animator.start();
    }

    public void moveBy(int distance) {
        setTranslationX(getTranslationX() + distance);
    }

    /**
     * How far the menu stands from its place in the layout.
     */
    public int getDistance() {
        return (int) getTranslationX();
    }

    public boolean isMenuShown() {
        return shown;
    }

    public boolean isOnScreen() {
        return getRight() + getTranslationX() > 0;
    }
}
