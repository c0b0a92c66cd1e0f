/*
 * Shows the user's published listings in a two-tab pager, with a title-bar button that switches
 * both tabs in and out of delete mode. Each tab's fragment registers itself through
 * setSetOnisDelete or setSetOnSeekisDelete. The toggle calls both listeners on every press, so
 * both must be set before the right button is first tapped. isShowDelet records which state the
 * next press enters. Each press also sends a count event named for the visible tab and the action,
 * tagged with the stored user name, or with a fixed placeholder when that name is empty.
 */
package com.cynedor.app.main.profile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.profile.fragment.MyPublishSeekFragment;
import com.cynedor.app.main.profile.fragment.MyPublishSellFragment;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 我的发布
 */
public class MyPublishActivity extends BaseActivity {
	private CustomViewPager customViewPager;
	private MyPublishSellFragment mMyPublishSellFragment;
	private MyPublishSeekFragment mMyPublishSeekFragment;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	/**
	 * index is written only in getItem, so it holds the position built most recently, not the page
	 * on screen. The delete analytics event is chosen from the pager's current item instead.
	 */
	private int currentIndex, index;
	private String[] tabs_title;
	private DisplayMetrics dm;
	/**
	 * True while delete mode is off; it flips after each press of the right title-bar button.
	 */
	private boolean isShowDelet = true;
	private SetOnisDelete mSetOnisDelete;
	private SetOnSeekisDelete mSetOnSeekisDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_publish);
		initView();
		init();
		initTitle();
		loadView();
		changeTab(currentIndex);
	}

	/**
	 * Registration point for the sell tab's delete-mode listener; only one listener is kept, so a
	 * later call replaces the earlier one.
	 */
	public void setSetOnisDelete(SetOnisDelete setOnisDelete) {
		mSetOnisDelete = setOnisDelete;
	}

	/**
	 * Registers the seek tab's listener in its own field, separate from the sell tab's.
	 */
	public void setSetOnSeekisDelete(SetOnSeekisDelete setOnisDelete) {
		mSetOnSeekisDelete = setOnisDelete;
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "我的发布");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right button starts in the normal state, with the delete icon and empty text.
		TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.btn_delete);
		TitlebarUtil.showRightFirstButton(this).setText("");
		TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering delete mode: both listeners receive true, and the button switches to
				// text on a plain colour background, which the else branch reverts.
				if (isShowDelet == true) {
					mSetOnisDelete.isDelete(true);
					mSetOnSeekisDelete.isDelete(true);
					TitlebarUtil.showRightFirstButton(MyPublishActivity.this).setText("取消");
					TitlebarUtil.showRightFirstButton(MyPublishActivity.this).setBackgroundResource(R.color.tab_discover_gb);
					// The event name comes from the page actually on screen: page 0 is the sell
					// tab and any other page is the seek tab.
					if (customViewPager.getCurrentItem() == 0) {
						// 我的发布-出售车source
						CountEvent cEvent = new CountEvent("my_publish_sell_delete");
						// The user name is read from preferences twice, once to test it and once
						// to store it. When isEmpty reports it empty, the fixed unlogged value is
						// recorded instead.
						if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(MyPublishActivity.this))) {
							cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(MyPublishActivity.this));
						} else {
							cEvent.addKeyValue("user", "unLogin");
						}
						JAnalyticsInterface.onEvent(MyPublishActivity.this, cEvent);
					} else {
						// 求购车source
						CountEvent cEvent = new CountEvent("my_publish_seek_delete");
						if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(MyPublishActivity.this))) {
							cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(MyPublishActivity.this));
						} else {
							cEvent.addKeyValue("user", "unLogin");
						}
						JAnalyticsInterface.onEvent(MyPublishActivity.this, cEvent);
					}
				} else {
					TitlebarUtil.showRightFirstButton(MyPublishActivity.this).setBackgroundResource(R.drawable.btn_delete);
					TitlebarUtil.showRightFirstButton(MyPublishActivity.this).setText("");
					// Leaving delete mode restores the icon first and then notifies both listeners
					// with false, mirroring the branch that turned it on.
					mSetOnisDelete.isDelete(false);
					mSetOnSeekisDelete.isDelete(false);
					if (customViewPager.getCurrentItem() == 0) {
						// 我的发布-出售车source
						CountEvent cEvent = new CountEvent("my_publish_sell_cancel");
						if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(MyPublishActivity.this))) {
							cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(MyPublishActivity.this));
						} else {
							cEvent.addKeyValue("user", "unLogin");
						}
						JAnalyticsInterface.onEvent(MyPublishActivity.this, cEvent);
					} else {
						// 我的发布-求购车source
						CountEvent cEvent = new CountEvent("my_publish_seek_cancel");
						if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(MyPublishActivity.this))) {
							cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(MyPublishActivity.this));
						} else {
							cEvent.addKeyValue("user", "unLogin");
						}
						JAnalyticsInterface.onEvent(MyPublishActivity.this, cEvent);
					}
				}
				// Flipping after both branches makes successive presses alternate on, off, on.
				isShowDelet = !isShowDelet;
			}
		});
	}

	private void initView() {
		customViewPager = (CustomViewPager) findViewById(R.id.publish_customViewPager);
		// The tab strip uses the same view id as the collection screen's strip.
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.collect_tabs);
	}

	// 初始化
	private void init() {
		// The titles come from the same array as the collection screen, so the two screens have
		// the same tab labels and count.
		tabs_title = this.getResources().getStringArray(R.array.seller_info_title);
		dm = MyPublishActivity.this.getResources().getDisplayMetrics();
	}

	// 加载显示
	private void loadView() {
		// Limit 3 covers both pages, so both fragments stay attached and can receive isDelete
		// calls while not visible.
		customViewPager.setOffscreenPageLimit(3);
		customViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		mPagerSlidingTabStrip.setViewPager(customViewPager);
		customViewPager.setPagingEnabled(true);
		setTabsValue();

	}

	private void setTabsValue() {
		mPagerSlidingTabStrip.setTabBackground(R.color.white);
		mPagerSlidingTabStrip.setShouldExpand(true);
		mPagerSlidingTabStrip.setDividerColor(this.getResources().getColor(R.color.line_bg_gray_1));
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		mPagerSlidingTabStrip.setIndicatorColor(this.getResources().getColor(R.color.app_basic_blue));
		mPagerSlidingTabStrip.setTextColor(this.getResources().getColor(R.color.text_blue_3));
		mPagerSlidingTabStrip.setSelectedTextColor(this.getResources().getColor(R.color.app_basic_blue));
		mPagerSlidingTabStrip.setTabBackground(0);
	}

	/**
	 * currentIndex is read only in onCreate, where its default of 0 selects the sell tab first.
	 */
	public void changeTab(int index) {
		customViewPager.setCurrentItem(index, true);
		currentIndex = index;
	}

	/**
	 * Receives true when delete mode starts and false when it ends.
	 */
	public interface SetOnisDelete {
		void isDelete(boolean isdelete);
	}

	/**
	 * Same contract for the seek tab, kept as a separate type so each tab registers through its
	 * own setter.
	 */
	public interface SetOnSeekisDelete {
		void isDelete(boolean isdelete);
	}

	// 内部类继承FragmentPagerAdapter
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs_title[position];
		}

		@Override
		public int getCount() {
			return tabs_title.length;
		}

		/**
		 * Besides returning the cached fragment, this records the position in index.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment mFragment = null;
			// Only positions 0 and 1 have cases; any other position returns null, so the title
			// array must stay at two entries.
			switch (position) {
			case 0:
				// Created once and kept in the activity field, so the pager receives the same
				// instance each time.
				if (mMyPublishSellFragment == null) {
					mMyPublishSellFragment = new MyPublishSellFragment();
				}

				index = position;
				mFragment = mMyPublishSellFragment;
				break;
			case 1:
				if (mMyPublishSeekFragment == null) {
					mMyPublishSeekFragment = new MyPublishSeekFragment();
				}
				index = position;
				mFragment = mMyPublishSeekFragment;
				break;
			}
			return mFragment;
		}

	}

}
