/*
 * Keeps a scrollable row of text tabs in step with a ViewPager. setViewPager registers a private
 * page listener and builds one TextView per adapter page. The listener records the page position
 * and swipe fraction, scrolls the row to follow the current tab and asks for a redraw. onDraw
 * reads that same position and fraction to place the indicator between the current and next tab,
 * then paints the underline and dividers. Style setters only store a value and then redraw or
 * restyle every tab through updateTabStyles, so they work before or after setViewPager.
 */
package com.cynedor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager: one tab per page, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page; a bar (the indicator) under the tabs follows the pages as they are swiped,
 * above a thin full-width underline, with dividers between the tabs. setViewPager (re)builds the
 * tabs from the pager's adapter, so call it after setAdapter.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * This is the only child of the scroll view. Child i is the tab for page i, which onDraw,
	 * scrollToChild and updateTabStyles all rely on.
	 */
	private final LinearLayout tabsContainer;
	private final PageListener pageListener = new PageListener();
	private final Paint rectPaint;
	private final Paint dividerPaint;
	private ViewPager pager;
	private int tabCount;
	/**
	 * These hold the page the indicator starts from and the 0..1 fraction of the way to the next
	 * page. Both are set while swiping, and drawing blends the two tabs' edges by the fraction.
	 */
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	/**
	 * This is the page whose tab gets selectedTabTextColor. Unlike currentPosition, it changes
	 * only when a page is selected, not during a drag.
	 */
	private int selectedPosition = 0;

	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private boolean shouldExpand = false;
	private int indicatorHeight;
	private int underlineHeight;
	private final int dividerPadding;
	private final int tabPadding;
	/**
	 * Space kept to the left of the current tab when scrolling, so the tab before it stays partly
	 * in view.
	 */
	private final int scrollOffset;
	private int tabTextSize;
	private int tabTextColor = 0xFF666666;
	private int selectedTabTextColor = 0xFF666666;
	private int tabBackgroundResId = 0;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Filling the viewport lets weighted tabs (shouldExpand) share the full width even when
		// their text is narrower than the strip.
		setFillViewport(true);
		// HorizontalScrollView skips onDraw by default. Without this call, the indicator,
		// underline and dividers would never be painted.
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Default sizes are given in dp (text in sp) and converted to pixels once. For example, 3
		// dp at density 2.0 gives a 6 px indicator.
		indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, dm);
		underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm);
		dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
		tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, dm);
		scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, dm);
		tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);

		rectPaint = new Paint();
		rectPaint.setAntiAlias(true);
		rectPaint.setStyle(Paint.Style.FILL);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
	}

	public void setViewPager(ViewPager pager) {
		// The old pager is unhooked first; otherwise its scrolls would keep moving this strip too.
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		tabsContainer.removeAllViews();
		// A pager without an adapter gives zero tabs. onDraw and scrollToChild then return early
		// on tabCount 0.
		tabCount = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < tabCount; i++) {
			addTab(i, pager.getAdapter().getPageTitle(i));
		}
		// Starting from the pager's page with no swipe offset draws the indicator under that tab
		// right away.
		currentPosition = selectedPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setPadding(tabPadding, 0, tabPadding, 0);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is captured per tab, so each tab jumps straight to its own page. The
				// strip itself updates through the page listener, not here.
				pager.setCurrentItem(position);
			}
		});
		tabsContainer.addView(tab);
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabCount; i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// With shouldExpand, tabs get width 0 and weight 1, so they split the row equally.
			// Otherwise each tab is as wide as its text plus tabPadding on both sides.
			tab.setLayoutParams(shouldExpand
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setBackgroundResource(tabBackgroundResId);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
			tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		if (tabCount == 0) {
			return;
		}
		// The target is the tab's left edge plus the part of it already swiped past, minus
		// scrollOffset. For example, left 300, offset 60 and scrollOffset 104 give 256. The first
		// tab at rest gets no shift, and HorizontalScrollView.scrollTo clamps the value to the
		// scrollable range.
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tabCount == 0) {
			return;
		}
		int height = getHeight();
		// 指示条：当前页的 tab 下，滑动时移向下一页的 tab
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft();
		float right = currentTab.getRight();
		// The edges are interpolated linearly toward the next tab. For example, offset 0.25 with
		// current left 0 and next left 200 puts the left edge at 50. The last page has no next
		// tab, so its own edges are used.
		if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		rectPaint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);
		// 底线
		rectPaint.setColor(underlineColor);
		// The underline spans the whole tab row, which can be wider than the visible strip.
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);
		// 分割线
		dividerPaint.setColor(dividerColor);
		// Dividers sit at the right edge of every tab except the last, inset by dividerPadding at
		// top and bottom.
		for (int i = 0; i < tabCount - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Positions that have no tab are ignored, so getChildAt never returns null here.
			if (position >= tabCount) {
				return;
			}
			currentPosition = position;
			currentPositionOffset = positionOffset;
			// The row scrolls by the fraction of the current tab's width already swiped, so it
			// moves together with the indicator.
			scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			// The indicator jumps only when no swipe offset is pending. Mid-swipe, onPageScrolled
			// keeps moving it frame by frame.
			if (currentPositionOffset == 0f) {
				currentPosition = position;
			}
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				// When the pager settles, the row snaps to the tab of the final page, dropping any
				// leftover offset from the last scroll frame.
				scrollToChild(pager.getCurrentItem(), 0);
			}
		}
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		updateTabStyles();
	}

	public void setTextSize(int textSizePx) {
		this.tabTextSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.tabTextColor = textColor;
		updateTabStyles();
	}

	public void setSelectedTextColor(int textColor) {
		this.selectedTabTextColor = textColor;
		updateTabStyles();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
		updateTabStyles();
	}
}
