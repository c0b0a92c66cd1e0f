/*
 * Takes over a vertical drag only when the single child cannot scroll further in that direction.
 * It then moves the child itself with translationY and animates it back to 0 on release.
 * onInterceptTouchEvent decides when to take over; from then on onTouchEvent receives the events,
 * and both share mLastY and mDragging.
 */
package com.cynedor.app.view.overscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one child and gives it an elastic over-scroll: dragged up or down past the end of its
 * content, the child follows the finger at half speed and springs back when released.
 */
public class OverScrollDecor extends FrameLayout {
	/**
	 * Half of each finger movement is applied, so a 40 px move shifts the child by 20 px.
	 */
	private static final float DRAG_RATIO = 0.5f;
	private final int mTouchSlop;
	private float mLastY;
	private boolean mDragging;

	public OverScrollDecor(Context context) {
		this(context, null);
	}

	public OverScrollDecor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// The drag is taken on a down-drag past the touch slop while the child is at its top,
			// or an up-drag while it is at its bottom. The slop keeps taps and small jitters going
			// to the child.
			if ((dy > mTouchSlop && !child.canScrollVertically(-1)) || (dy < -mTouchSlop && !child.canScrollVertically(1))) {
				mDragging = true;
				mLastY = ev.getY();
			}
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		View child = getChildAt(0);
		if (child == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			child.setTranslationY(child.getTranslationY() + (ev.getY() - mLastY) * DRAG_RATIO);
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			child.animate().translationY(0).setDuration(300).start();
			break;
		}
		return true;
	}
}
