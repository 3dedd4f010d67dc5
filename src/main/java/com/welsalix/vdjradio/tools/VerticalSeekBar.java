package com.welsalix.vdjradio.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and touched vertically: the bottom is 0 and the top is the maximum.
 * The bar is a horizontal SeekBar turned a quarter left, so the super class sees width and height
 * swapped.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * The listener hears touches here, as from the user; the super class would report them as set
	 * by code.
	 */
	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		mListener = listener;
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// The super class places the thumb along its own width; this places it along the height.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getHeight() == 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mListener != null) {
					mListener.onStartTrackingTouch(this);
				}
				// fall through: the touch itself sets the progress
			case MotionEvent.ACTION_MOVE:
				float fromBottom = 1f - event.getY() / getHeight();
				setProgress(Math.round(getMax() * Math.max(0f, Math.min(1f, fromBottom))));
				if (mListener != null) {
					mListener.onProgressChanged(this, getProgress(), true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mListener != null) {
					mListener.onStopTrackingTouch(this);
				}
				break;
		}
		return true;
	}
}
