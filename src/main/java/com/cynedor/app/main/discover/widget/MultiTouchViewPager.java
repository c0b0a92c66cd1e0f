/*
 * Wraps ViewPager's two touch entry points in try/catch so that an IllegalArgumentException raised
 * during multi-finger gestures is dropped instead of crashing.
 */
package com.cynedor.app.main.discover.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 支持多点触控的ViewPager：页面里的图片可以双指缩放。
 * 双指操作时ViewPager会因手指索引越界抛出IllegalArgumentException，这里吞掉该异常，不拦截这次事件。
 */
public class MultiTouchViewPager extends ViewPager {

	public MultiTouchViewPager(Context context) {
		super(context);
	}

	public MultiTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// Returning false reports the event as not handled, so this event is simply lost.
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// False means the pager does not take over the gesture, so the child keeps receiving
			// it.
			return false;
		}
	}
}
