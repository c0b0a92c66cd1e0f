package com.cynedor.app.view.overscroll.vertical;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Vertical list that always shows the over-scroll effect at its ends.
 */
public class VerticalListView extends ListView {

	public VerticalListView(Context context) {
		super(context);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	public VerticalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}
}
