/*
 * Forwards each scroll change of this ScrollView to one optional listener, passing the view and
 * the new and old offsets. With no listener set, the default, the changes go nowhere. Setting a
 * listener replaces the previous one.
 */
package com.cynedor.app.view.overscroll.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position to a listener (e.g. to fade a title bar in).
 */
public class VerticalScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	private ScrollViewListener scrollViewListener;

	public VerticalScrollView(Context context) {
		super(context);
	}

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollChangeListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		// The superclass runs first, so the view's own scroll bookkeeping is complete before the
		// listener reacts.
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
