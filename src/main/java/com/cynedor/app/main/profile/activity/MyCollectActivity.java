/*
 * Hosts a swipeable pager of collection lists under a tab strip, with a title bar whose back
 * button closes the screen. onCreate runs in a fixed order. initView finds the pager and strip,
 * and init loads the tab titles and display metrics. loadView then attaches the adapter and strip
 * and styles the strip with those metrics, and changeTab selects currentIndex, which is 0 on first
 * creation. The page count comes from the title array, while getItem builds fragments only for
 * positions 0 and 1 and caches them in activity fields.
 */
package com.cynedor.app.main.profile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.profile.fragment.CollectOnSellFragment;
import com.cynedor.app.main.profile.fragment.CollectSeekCarFragment;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;

public class MyCollectActivity extends BaseActivity {
	private CustomViewPager customViewPager;
	private CollectOnSellFragment mCollectOnSellFragment;
	private CollectSeekCarFragment mCollectSeekCarFragment;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private int currentIndex;
	private String[] tabs_title;
	private DisplayMetrics dm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		// initView and init must run before loadView, because the adapter reads tabs_title and
		// setTabsValue reads dm, and both are null until init.
		initView();
		init();
		initTitle();
		loadView();
		changeTab(currentIndex);
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "我的收藏");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		customViewPager = (CustomViewPager) findViewById(R.id.collect_customViewPager);
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.collect_tabs);
	}

	private void init() {
		tabs_title = this.getResources().getStringArray(R.array.seller_info_title);
		dm = MyCollectActivity.this.getResources().getDisplayMetrics();
	}

	private void loadView() {
		// A limit of 3 keeps every page of this two-page pager alive, so switching tabs does not
		// destroy and rebuild the fragment views.
		customViewPager.setOffscreenPageLimit(3);
		customViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// The strip is bound after the adapter is set, so it takes its titles and count from that
		// adapter.
		mPagerSlidingTabStrip.setViewPager(customViewPager);
		customViewPager.setPagingEnabled(true);
		setTabsValue();
	}

	private void setTabsValue() {
		mPagerSlidingTabStrip.setTabBackground(R.color.white);
		// 设置Tab是自动填充满屏幕的
		mPagerSlidingTabStrip.setShouldExpand(true);
		// 设置Tab的分割线的颜色
		mPagerSlidingTabStrip.setDividerColor(this.getResources().getColor(R.color.line_bg_gray_1));
		// 设置Tab底部线的高度
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
		// 设置Tab标题文字的大小
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		mPagerSlidingTabStrip.setIndicatorColor(this.getResources().getColor(R.color.app_basic_blue));
		// 设置Tab文字的颜色
		mPagerSlidingTabStrip.setTextColor(this.getResources().getColor(R.color.text_blue_3));
		// 设置选中Tab文字的颜色
		mPagerSlidingTabStrip.setSelectedTextColor(this.getResources().getColor(R.color.app_basic_blue));
		// 取消点击Tab时的背景色
		mPagerSlidingTabStrip.setTabBackground(0);
	}

	public void changeTab(int index) {
		customViewPager.setCurrentItem(index, true);
		// currentIndex only mirrors the last value passed here; swiping between pages does not
		// update it.
		currentIndex = index;
	}

	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position comes from the pager and is below getCount, so it indexes tabs_title
			// directly.
			return tabs_title[position];
		}

		@Override
		public int getCount() {
			// The count follows the string array, so the array must keep exactly two entries to
			// match getItem, which returns null for any other position.
			return tabs_title.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment mFragment = null;
			switch (position) {
			case 0:
				// Created on first request and kept in the activity field, so every later request
				// for position 0 returns the same instance.
				if (mCollectOnSellFragment == null) {
					mCollectOnSellFragment = new CollectOnSellFragment();
				}
				mFragment = mCollectOnSellFragment;
				break;
			case 1:
				if (mCollectSeekCarFragment == null) {
					mCollectSeekCarFragment = new CollectSeekCarFragment();
				}
				mFragment = mCollectSeekCarFragment;
				break;
			}
			return mFragment;
		}
	}
}
