/*
 * Turns the platform's horizontal seek bar into a vertical one. The superclass lays out and draws
 * a horizontal bar whose length is the view's height, and the canvas is then rotated.
 * onSizeChanged swaps width and height for the superclass, onDraw rotates by -90 degrees, touches
 * map the finger's y to progress with the bottom at zero and the top at max, and d-pad keys are
 * remapped to their rotated directions. setProgress also moves the thumb and passes each change to
 * an OnVerticalSeekListener, marked as user-made only when it came from a touch.
 */
package com.cydalin.filmorago.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

public class VerticalSeekBar extends AbsSeekBar {

	public VerticalSeekBar(Context context) {
		this(context, null);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private OnVerticalSeekListener mOnChangeListener;

	// True while progress is being set from a touch event.
	private boolean mFromTouch;

	public void setOnSeekBarChangeListener(OnVerticalSeekListener l) {
		mOnChangeListener = l;
	}

	void notifyStartTracking() {

		if (mOnChangeListener != null) {
			mOnChangeListener.onSeekStart(VerticalSeekBar.this);
		}
	}

	void notifyStopTracking() {
		if (mOnChangeListener != null) {
			mOnChangeListener.onSeekStop(VerticalSeekBar.this);
		}
	}

	// 显示滑块
	private Drawable thumbDrawable;

	/**
	 * Places the thumb along the rotated track, using the view's height as the track length and
	 * keeping its current vertical bounds through the MIN_VALUE sentinel, then reports the
	 * progress.
	 */
	void dispatchProgress(float scale, boolean fromUser) {
		{
			Drawable d = this.thumbDrawable;
			if (d != null) {
				positionThumb(this.getHeight(), d, scale, Integer.MIN_VALUE);
				invalidate();
			}
		}

		if (mOnChangeListener != null) {
			mOnChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	/**
	 * Every progress change, from code or from a touch, passes through here. A max of 0 gives
	 * scale 0 instead of a division by zero. Example: progress 25 of 100 gives scale 0.25.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		int max = getMax();
		float scale = max > 0 ? (float) progress / max : 0;
		dispatchProgress(scale, mFromTouch);
	}

	/**
	 * Example: target 300, no padding, a thumb 20 px wide and thumb offset 0 give available 280,
	 * so scale 0.25 puts the thumb at 70.
	 */
	private void positionThumb(int target, Drawable thumb, float scale, int offset) {
		int available = target - getPaddingLeft() - getPaddingRight();
		final int thumbWidth = thumb.getIntrinsicWidth();
		final int thumbHeight = thumb.getIntrinsicHeight();
		available -= thumbWidth;

		// The extra space for the thumb to move on the track
		available += getThumbOffset() * 2;

		int thumbPos = (int) (scale * available);

		int topBound, bottomBound;
		// Integer.MIN_VALUE means keep the thumb's current top and bottom.
		if (offset == Integer.MIN_VALUE) {
			Rect oldBounds = thumb.getBounds();
			topBound = oldBounds.top;
			bottomBound = oldBounds.bottom;
		} else {
			topBound = offset;
			bottomBound = offset + thumbHeight;
		}

		// 位置
		thumb.setBounds(thumbPos, topBound, thumbPos + thumbWidth, bottomBound);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Because the superclass works in the swapped size, rotating by -90 degrees and shifting
		// by the height draws its horizontal bar bottom to top inside this view.
		c.rotate(-90);
		c.translate(-viewHeight, 0);
		super.onDraw(c);
	};

	private int viewHeight;
	private int viewWidth;

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	@Override
	public void setThumb(Drawable thumb) {
		this.thumbDrawable = thumb;
		super.setThumb(thumb);
	}

	/**
	 * Passes the height as the width and the width as the height, so the superclass sizes its
	 * track to the view's height.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldw, oldh);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			if (thumbDrawable != null) {
				// This may be within the padding region
				invalidate(thumbDrawable.getBounds());
			}
			notifyStartTracking();
			requestParentNoIntercept();

			break;

		case MotionEvent.ACTION_MOVE:
			setPressed(true);
			if (thumbDrawable != null) {
				// This may be within the padding region
				invalidate(thumbDrawable.getBounds());
			}

			// onSeekStart is sent again on every move, so listeners see it many times during one
			// drag.
			notifyStartTracking();
			setProgressFromTouch(event);
			requestParentNoIntercept();
			break;

		// 弹起
		case MotionEvent.ACTION_UP:
			setProgressFromTouch(event);
			notifyStopTracking();
			setPressed(false);
			invalidate();
			break;

		case MotionEvent.ACTION_CANCEL:
			notifyStopTracking();
			setPressed(false);
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Maps y to progress with the bottom padding edge at 0 and the top padding edge at max.
	 * Example: height 300 with 10 px padding at top and bottom and y 150 gives (300 - 10 - 150) /
	 * 280 = 0.5.
	 */
	private void setProgressFromTouch(MotionEvent event) {
		int target = getHeight();
		int available = target - getPaddingBottom() - getPaddingTop();
		final int y = (int) event.getY();
		float scale;
		if (y > target - getPaddingBottom()) {
			scale = 0.0f;
		} else if (y < getPaddingTop()) {
			scale = 1.0f;
		} else {
			scale = (float) (target - getPaddingBottom() - y) / (float) available;
		}

		// The finally block clears mFromTouch even if setProgress throws, so later changes from
		// code aren't reported as user changes.
		mFromTouch = true;
		try {
			setProgress((int) (scale * getMax()));
		} finally {
			mFromTouch = false;
		}
	}

	/**
	 * 父系不拦截触摸事件
	 */
	private void requestParentNoIntercept() {
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}

	}

	/**
	 * Handles key-down events only and returns false for all others. Arrow keys are turned a
	 * quarter turn, so up becomes right and raises progress in the superclass's key handling. The
	 * new event is delivered to this view's own key callbacks.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}
		KeyEvent hack = null;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
			hack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
			break;

		case KeyEvent.KEYCODE_DPAD_DOWN:
			hack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
			break;

		case KeyEvent.KEYCODE_DPAD_LEFT:
			hack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
			break;

		case KeyEvent.KEYCODE_DPAD_RIGHT:
			hack = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
			break;

		default:
			hack = new KeyEvent(KeyEvent.ACTION_DOWN, event.getKeyCode());
			break;

		}
		return hack.dispatch(this);
	}
}
