/*
 * Hosts a tabbed ViewPager whose first page is a ReportFragment and second an
 * InsuranceRecordFragment, under a title bar with a search toggle. onActivityCreated finds the
 * views, loads the tab titles and display metrics, then builds the adapter, styles the tab strip
 * and asks the report page to refresh. The adapter stores the page fragments in fields, and
 * resetData, searchVin, changeTab and currentTabRefresh forward to them, doing nothing while the
 * matching field is null. The search button is visible only while the first page is shown, and
 * each press flips isShowSearchView between opening and cancelling the VIN search.
 */
package com.cynedor.app.main.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.report.fragment.InsuranceRecordFragment;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;

public class VehicleReportFragment extends BaseFragment implements View.OnClickListener
{
	private String[] tabs_title;

	private FrameLayout container;
	private Context mContext;
	private WindowManager mWindowManager;
	View rootView;
	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private CustomViewPager mCustomViewPager;
	private DisplayMetrics dm;
	private ReportFragment reportFragment;
	private InsuranceRecordFragment insuranceFragment;
	private TextView titlebar_ib_right_first;
	
	private TextView tv_report_empty;
	
	/**
	 * Public so other code can set it; onResume sets it true, so its first qualifying resume only
	 * arms it and later resumes refresh the current tab.
	 */
	public boolean shouldRefreshCurrentTab=false;

	private boolean isFirstTimeLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Resets the toggle on each creation so the first press opens the search.
		isShowSearchView = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_vehicle_report, container, false);
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Order matters: init must run before loadView, because the adapter's getCount reads
		// tabs_title and setTabsValue converts sizes with dm.
		initView(rootView);
		init();
		loadView();
		mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
	}

	private void initView(View view)
	{
		mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.report_tab);
		mCustomViewPager = (CustomViewPager) view.findViewById(R.id.report_viewpager);
		titlebar_ib_right_first = (TextView) view.findViewById(R.id.titlebar_ib_right_first); // 搜索
		titlebar_ib_right_first.setOnClickListener(this);
		
		tv_report_empty = (TextView) view.findViewById(R.id.tv_report_empty);
		
		// The empty-list text is shown only on Android 5.0 (API 21) and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{// 版本>=5.0
			tv_report_empty.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_report_empty.setVisibility(View.GONE);
		}
		
		mCustomViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// Position is the page at the left edge, so while swiping from page 0 to 1 the
				// button stays visible until page 1 fully covers the screen.
				if (position == 0)
				{
					titlebar_ib_right_first.setVisibility(View.VISIBLE);
				}
				else
				{
					titlebar_ib_right_first.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int position)
			{
				if (position == 0)
				{
					titlebar_ib_right_first.setVisibility(View.VISIBLE);
				}
				else
				{
					titlebar_ib_right_first.setVisibility(View.GONE);
				}
			}
		});
	}

	private void init()
	{
		// The length of this array sets the adapter's page count.
		tabs_title = getResources().getStringArray(R.array.new_report_title);
		dm = getResources().getDisplayMetrics();
		mContext = getActivity();
	}

	public void resetData()
	{
		if (reportFragment != null)
		{
			reportFragment.resetData();
		}
		if (insuranceFragment != null)
		{
			insuranceFragment.resetData();
		}
	}

	public void searchVin(Boolean search)
	{
		if (reportFragment != null)
		{
			reportFragment.searchVin(search);
		}
	}

	/**
	 * 加载Viewpager
	 */
	private void loadView()
	{
		// Keeps up to 7 pages on each side alive, so pages that scroll off screen are not
		// destroyed and the cached fragment fields stay valid.
		mCustomViewPager.setOffscreenPageLimit(7);
		// Pages are added to the activity's fragment manager, not to this fragment's child
		// manager.
		mCustomViewPager.setAdapter(new MyPagerAdapter(getActivity().getSupportFragmentManager()));
		mPagerSlidingTabStrip.setViewPager(mCustomViewPager);
		
		mCustomViewPager.setPagingEnabled(true);
		setTabsValue();
		// Does nothing if page 0 has not been instantiated yet, since currentTabRefresh checks
		// reportFragment for null.
		currentTabRefresh(mCustomViewPager.getCurrentItem());
	}

	/**
	 * tab切换
	 * 
	 * @param position
	 */
	public void changeTab(int position)
	{
		// Always switches the pager to the report page first, then forwards the position to that
		// fragment's own tab switch.
		mCustomViewPager.setCurrentItem(0);
		if (reportFragment != null)
		{
			reportFragment.changeTab(position);
		}
	}

	public class MyPagerAdapter extends FragmentPagerAdapter
	{

		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position)
		{// 得到当前页面的标题
			return tabs_title[position];
		}

		@Override
		public Fragment getItem(int position)
		{// 得到当前位置的Fragment
			// Positions other than 0 and 1 fall through and return null.
			BaseFragment fragment = null;
			switch (position)
			{
				case 0:
					if (reportFragment == null)
					{
						reportFragment = new ReportFragment();
					}
					fragment = reportFragment;
					break;
				case 1:
					if (insuranceFragment == null)
					{
						insuranceFragment = new InsuranceRecordFragment();
					}
					fragment = insuranceFragment;
					break;
				default:
					break;
			}
			return fragment;
		}

		@Override
		public int getCount()
		{// 返回fragement的个数
			return tabs_title.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{// 页面被重新挂载时 getItem 不会被调用，这里同步缓存的实例
			// If the manager already holds the page from an earlier attach, it is returned without
			// calling getItem; without this sync the fields would stay null and the forwarding
			// methods would skip.
			Object item = super.instantiateItem(container, position);
			if (position == 0 && item instanceof ReportFragment)
			{
				reportFragment = (ReportFragment) item;
			}
			else if (position == 1 && item instanceof InsuranceRecordFragment)
			{
				insuranceFragment = (InsuranceRecordFragment) item;
			}
			return item;
		}
	}

	@SuppressWarnings("deprecation")
	private void setTabsValue()
	{
		// Replaced by setTabBackground(0) at the end of this method, so that call decides the
		// final tab background.
		mPagerSlidingTabStrip.setTabBackground(R.color.tab_discover_gb);
		// 设置Tab是自动填充满屏幕的
		mPagerSlidingTabStrip.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
		// 设置Tab Indicator的高度
		mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm));
		// 设置Tab标题文字的大小
		mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.white));
		// 设置Tab标题文字的颜色
		mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.noselect_color));
		// 设置选中Tab文字的颜色
		mPagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.white));
		// 取消点击Tab时的背景色
		mPagerSlidingTabStrip.setTabBackground(0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True means the next press opens the search; onClick flips it after each press.
	 */
	private boolean isShowSearchView = true;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.titlebar_ib_right_first:
				// First press passes true to searchVin and shows "取消" on a solid background; the
				// second passes false and restores the search icon with empty text.
				if (isShowSearchView)
				{
					reportFragment.searchVin(isShowSearchView);
					titlebar_ib_right_first.setText("取消");
					titlebar_ib_right_first.setBackgroundResource(R.color.tab_discover_gb);
				}
				else
				{
					reportFragment.searchVin(isShowSearchView);
					titlebar_ib_right_first.setBackgroundResource(R.drawable.btn_search);
					titlebar_ib_right_first.setText("");
				}
				isShowSearchView = !isShowSearchView;
				break;
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// All three conditions must hold. With them met, the first resume only sets
		// shouldRefreshCurrentTab; a later resume refreshes the current tab if the fragment is
		// added and its user-visible hint is set.
		if (hasLogined() && isFirstTimeLoad && isNetworkConnected())
		{
			if (this.isAdded() && shouldRefreshCurrentTab && this.getUserVisibleHint())
			{
				currentTabRefresh(mCustomViewPager.getCurrentItem());
			}
			shouldRefreshCurrentTab=true;
		}
	}

	//刷新当前Tab页的数据
	public void currentTabRefresh(int position)
	{
		// Only the report page refreshes here; any other position, including the insurance page,
		// is ignored.
		switch (position)
		{
			case 0:
				if(reportFragment!=null)
				{
					reportFragment.currentTabRefresh(0);
				}
				break;
			default:
				break;
		}
	}
}
