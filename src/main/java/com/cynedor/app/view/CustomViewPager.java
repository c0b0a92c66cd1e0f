/*
 * Lets a ViewPager's swiping be switched off while setCurrentItem keeps working. When paging is
 * disabled, both touch hooks return false before the superclass sees the event. The pager then
 * never starts a drag and never claims touches from its children.
 */
package com.cynedor.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off (setPagingEnabled(false)); pages can still be changed
 * with setCurrentItem.
 */
public class CustomViewPager extends ViewPager {
	private boolean isPagingEnabled = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.isPagingEnabled = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isPagingEnabled && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isPagingEnabled && super.onInterceptTouchEvent(event);
	}
}
