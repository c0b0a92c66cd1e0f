/*
 * Drives pull to refresh and load more from raw touch events. The header is a zero-height wrapper
 * whose layout height onTouchEvent grows while the list is at its top. On release, the header
 * either starts a refresh and stays open at its natural height, or collapses. Upward pull at the
 * end is summed separately and calls startLoadMore past a threshold, as do a footer click and an
 * idle scroll at the end. mPullRefreshing and mPullLoading stay set until the caller's stopRefresh
 * and stopLoadMore, blocking repeat requests meanwhile.
 */
package com.cynedor.app.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynedor.app.R;

/**
 * ListView with pull to refresh and load more.
 * Pull down at the top past the header's height and let go: onRefresh, until stopRefresh.
 * Load more (when setPullLoadEnable(true)): tap the footer, scroll to the end, or pull up at the
 * end and let go: onLoadMore, until stopLoadMore.
 * The refresh header is the list's first header view; the footer is added with the adapter.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float OFFSET_RATIO = 1.8f; // 下拉距离与头部露出高度之比
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离（px）松开即加载更多

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no gesture is being tracked. Every action other than down or move resets it, and
	 * the next event's raw Y is taken when it is -1.
	 */
	private float mLastY = -1;

	// 下拉刷新的头部
	private LinearLayout mHeaderView;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * This is the natural height of the header content. It is both the pull threshold for a
	 * refresh and the height held open while refreshing.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多的底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;
	/**
	 * Total upward drag in px since the last down while the list shows its last row. It is
	 * compared with PULL_LOAD_MORE_DELTA on release.
	 */
	private float mPullUpDistance = 0;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The list listens to its own scrolls to start load more when it stops at the end. A later
		// setOnScrollListener call replaces this listener, and with it the idle trigger.
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerContent = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderHint = (TextView) headerContent.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) headerContent.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.xlistview_header_height);
		mHeaderView = new LinearLayout(context);
		// Fixed-height content at the bottom of a wrapper whose height changes makes the header
		// appear from its lower edge as it is pulled.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderView.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		// The header starts at height 0, so it is hidden. Its layout height is the only record of
		// how far it is pulled.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header is added as a non-selectable header without data, so it sits at position 0.
		// getFirstVisiblePosition() == 0 therefore means the list is at its top.
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		// The footer view is always in the list, but its content stays gone until
		// setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部放在所有底部视图的最后，只加一次
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			// Disabling collapses a partly pulled header; a refresh already running keeps its flag
			// until stopRefresh.
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any pending loading state and resets the hint and spinner.
			mPullLoading = false;
			setFooterState(getContext().getString(R.string.xlistview_footer_hint_normal), false);
			mFooterContent.setVisibility(View.VISIBLE);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(getContext().getString(R.string.xlistview_footer_hint_normal), false);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		setHeaderHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// This is the single gate for all three load-more triggers. When loading is disabled or
		// already running nothing happens, so onLoadMore runs once until stopLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(getContext().getString(R.string.xlistview_footer_hint_loading), true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setFooterState(String hint, boolean loading) {
		mFooterHint.setText(hint);
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		// The height is clamped at 0 because pulling back up can make the computed height
		// negative.
		lp.height = Math.max(height, 0);
		mHeaderView.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// This covers a gesture whose down event this method did not receive, so the first delta
		// is 0 instead of a jump from an old Y.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPullUpDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used, so the delta is unaffected by the list moving under the
			// finger.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Header pulls take priority. Once the header shows, moving up shrinks it (negative
			// deltaY) before the list scrolls. For example, a 90 px pull shows 50 px of header
			// with OFFSET_RATIO 1.8.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：露出头部
				setHeaderHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RATIO));
				mHeaderHint.setText(getHeaderVisibleHeight() > mHeaderHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1) {
				// 底部上拉
				mPullUpDistance -= deltaY;
				mFooterHint.setText(mPullUpDistance > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Every action other than down and move ends the pull. mLastY is reset, and the header
			// either refreshes or collapses.
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				// Releasing past the natural height starts a refresh; releasing shorter collapses
				// the header without one.
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// For example, 80 px pulled up exceeds 50 and calls startLoadMore, which still ignores
			// it when loading is disabled or already running.
			if (mPullUpDistance > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			}
			mPullUpDistance = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚动到底部停下时加载更多
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
