/*
 * Builds a two-page tab screen: a tab strip bound to a pager whose adapter supplies an on-sell
 * list page and an ask-trade page, plus a plus-button popup menu leading to the issue-car and
 * ask-car screens or to login. onActivityCreated finds the views, creates the page fragments and
 * titles, attaches the adapter, builds the popup, and on a fresh start loads the current page's
 * list. The two page fields are overwritten by instantiateItem with whatever the child fragment
 * manager actually attaches, so currentTabRefresh reaches the live pages. onActivityResult turns
 * results from the launched screens into tab switches on the host activity or a reward dialog.
 */
package com.cynedor.app.main.discover.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.activity.IssueCarEnterActivity;
import com.cynedor.app.main.discover.buy.activity.AskTradeCarActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.cynedor.app.view.dialog.CongratulationDialog;
import com.ta.utdid2.android.utils.StringUtils;

/**
 * 发现
 *
 */
public class VehicleConditionFragment extends BaseFragment implements View.OnClickListener {

	private PagerSlidingTabStrip mPagerSlidingTabStrip;
	private CustomViewPager mCustomViewPager;
	/**
	 * Starts as the instance made in init, then is replaced in instantiateItem by the page the
	 * child fragment manager attaches.
	 */
	private OnSellFragment mOnSellFragment;// 我要卖
	private AskTradeFragment mAskTradeFragment;// 我要买
	private ImageView iv_add_carinfo;
	View rootView;
	private String[] tabs_title;
	private DisplayMetrics dm;
	/**
	 * onResume sets this to true on its first logged-in, connected pass, so only a later resume
	 * refreshes the current tab.
	 */
	public boolean shouldRefreshCurrentTab = false;// 返回时候是否刷新当前的tab
	TextView tv_vehicle_condition_empty;
	
	/**
	 * Dialog texts, assigned in onActivityResult just before showDialog reads them.
	 */
	String tipe1, tipe2;
	private CongratulationDialog mTipeDialog;

	private FrameLayout container;
	private View mPopupWindowView;
	private PopupWindow popupWindow;
	private WindowManager mWindowManager;
	/**
	 * The host activity; onActivityResult casts it to MainActivity, so the fragment must live in
	 * that activity.
	 */
	private Context mContext;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vehicle_condition, container, false);
		return rootView;
	}

	/**
	 * Cleared the first time the fragment is visible while added; onResume does its refresh work
	 * only while this is still true.
	 */
	private boolean isFirstTimeLoad = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first call that is both visible and added clears isFirstTimeLoad; later calls
		// change nothing.
		if (isVisibleToUser && this.isAdded()) {
			if (this.isFirstTimeLoad) {
				if (mOnSellFragment != null && mCustomViewPager.getCurrentItem() == 0) {
				}
				this.isFirstTimeLoad = false;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: initView finds the pager and tab strip that loadView uses, and init fills
		// tabs_title, which the adapter's getCount reads once it is attached.
		initView(rootView);
		init();
		loadView();
		initPopupWindow();
		mWindowManager = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
		// 开始是展示我要卖. Restored pages load their own lists, and the new ones made in init are
		// not shown then.
		if (savedInstanceState == null) {
			currentTabRefresh(mCustomViewPager.getCurrentItem());
		}
	}
	
	private void initPopupWindow(){
		initPopupWindowView();
		// A background drawable is set alongside outside-touch so a touch outside the menu closes
		// it; every close rotates the plus icon from 0 to 180 degrees over 500 ms.
		popupWindow = new PopupWindow(mPopupWindowView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.update();
	    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ObjectAnimator animator = ObjectAnimator.ofFloat(iv_add_carinfo, "rotation", 0f,180f);
				animator.setDuration(500);
				animator.start();
			}
		});
	}
	
	private void initPopupWindowView(){
		// Both menu items send their clicks to this fragment's onClick, which tells them apart by
		// view id.
		mPopupWindowView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindowmenu, null);
    	TextView issue_car_info = (TextView)mPopupWindowView.findViewById(R.id.issue_car_info);
    	issue_car_info.setOnClickListener(this);
    	TextView tv_ask_car = (TextView) mPopupWindowView.findViewById(R.id.tv_ask_car);
    	tv_ask_car.setOnClickListener(this);
	}

	private void initView(View view) {
		this.mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.vehicle_condition);
		this.mCustomViewPager = (CustomViewPager) view.findViewById(R.id.vehicle_condition_viewpager);
		this.iv_add_carinfo = (ImageView) view.findViewById(R.id.iv_add_carinfo);
		this.iv_add_carinfo.setOnClickListener(this);
		this.tv_vehicle_condition_empty = (TextView) view.findViewById(R.id.tv_vehicle_condition_empty);
		// The empty-state text is shown on API 21 and above and removed from layout below that.
		if(android.os.Build.VERSION.SDK_INT >= 21){
			tv_vehicle_condition_empty.setVisibility(View.VISIBLE);
		}else{
			tv_vehicle_condition_empty.setVisibility(View.GONE);
		}
	}

	private void init() {
		mOnSellFragment = new OnSellFragment();
		mAskTradeFragment = new AskTradeFragment();
		// getCount returns this array's length, while getItem builds pages only for positions 0
		// and 1.
		this.tabs_title = getResources().getStringArray(R.array.vehicle_condition_title);
		this.dm = getResources().getDisplayMetrics();
		mContext = getActivity();
	}

	private void loadView() {
		// A limit of 2 with two pages keeps both page fragments alive, so neither field points at
		// a destroyed page while the user switches tabs.
		this.mCustomViewPager.setOffscreenPageLimit(2);
		this.mCustomViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		this.mPagerSlidingTabStrip.setViewPager(this.mCustomViewPager);

		this.mCustomViewPager.setPagingEnabled(true);

		// Styling runs after setViewPager so it is applied to the tabs built from the pager's
		// titles.
		setTabsValue();
	}

	/**
	 * Skips setCurrentItem when the requested page is already shown.
	 */
	public void changeTab(int position) {
		if (position != this.mCustomViewPager.getCurrentItem()) {
			this.mCustomViewPager.setCurrentItem(position);
		}
	}

	/**
	 * 对PagerSlidingTabStrip的各项属性进行赋值。
	 */
	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		this.mPagerSlidingTabStrip.setTabBackground(R.color.tab_discover_gb);
		// Sizes are converted from dp and sp to whole pixels with the metrics read in init; at
		// density 3.0 the 2 dp indicator becomes 6 px, 16 sp text becomes 48 px, and the 0 dp
		// underline is 0 px.
		this.mPagerSlidingTabStrip.setShouldExpand(true);
		this.mPagerSlidingTabStrip.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		this.mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, this.dm));
		// 设置Tab Indicator的高度
		this.mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.dm));
		// 设置Tab标题文字的大小
		this.mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, this.dm));
		// 设置Tab Indicator的颜色
		this.mPagerSlidingTabStrip.setIndicatorColor(this.getResources().getColor(R.color.white));
		// 设置Tab标题文字的颜色
		this.mPagerSlidingTabStrip.setTextColor(this.getResources().getColor(R.color.noselect_color));
		// 设置选中的tab时的颜色
		this.mPagerSlidingTabStrip.setSelectedTextColor(this.getResources().getColor(R.color.white));
		// 设置点击后的颜色
		this.mPagerSlidingTabStrip.setTabBackground(0);
	}
	/**
	 * The plus button toggles the popup and rotates from 0 to 225 degrees on every click,
	 * including the click that closes it, after which the dismiss listener runs its own rotation.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.iv_add_carinfo:
			ObjectAnimator animator = ObjectAnimator.ofFloat(iv_add_carinfo, "rotation", 0f,225f);
			animator.setDuration(500);
			animator.start();
			if(!popupWindow.isShowing()){
				popupWindow.showAsDropDown(iv_add_carinfo);
			}else{
				popupWindow.dismiss();
			}
			break;
			
		case R.id.issue_car_info: // 发布车源
			popupWindow.dismiss();
			
			// The analytics event is tagged with the stored user name, or "unLogin" when that name
			// is empty.
			CountEvent cEvent = new CountEvent("issue_car");
			if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))){
				cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
			}else{
				cEvent.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(getActivity(), cEvent);
			
			// 判断是否登录
			if (hasLogined()) {
				Intent intent = new Intent(getActivity(), IssueCarEnterActivity.class);
				startActivityForResult(intent, 46);
				return;
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			}
			break;
		case R.id.tv_ask_car:// 求购车
			// 判断是否登录
			popupWindow.dismiss();
			
			// Same pattern as the issue item, with request code 315 for the ask screen.
			CountEvent cEvent1 = new CountEvent("ask_trade_car");
			if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))){
				cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
			}else{
				cEvent1.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(getActivity(), cEvent1);
			
			if (hasLogined()) {
				Intent intent = new Intent(getActivity(), AskTradeCarActivity.class);
				startActivityForResult(intent, 315);
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			}
			break;
			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// These two checks come before the null-data return, so results 47 and 316 switch the host
		// activity's tab even when no intent comes back.
		if (requestCode == 46 && resultCode == 47) {
			((MainActivity) mContext).changeTab(2);
		}
		if (requestCode == 315 && resultCode == 316) {
			// 求购next事件
			((MainActivity)mContext).chageTabSeekCar(1);
		}
		

		// The reward branch below reads extras, so it needs a non-null intent.
		if (data == null) {
			return;
		}
		if (requestCode == 46 && resultCode == 319) {
			int total = data.getIntExtra("total", 1);// 次数
			boolean presented = data.getBooleanExtra("presented", false);
			// The dialog appears only when the issue screen reports "presented" as true; a missing
			// extra counts as false.
			if (presented) {
				this.tipe1 = "获得1次查询机会!";
				this.tipe2 = "发布越多获赠越多，最高可获得5次！";
				showDialog();
			}
		}
	}
	/**
	 * A new dialog is built on each call, and both of its buttons only dismiss it.
	 */
	private void showDialog() {
		mTipeDialog = new CongratulationDialog(getActivity());
		mTipeDialog.setTipe1(tipe1);
		mTipeDialog.setTipe2(tipe2);
		mTipeDialog.setData(new UpdateDialogOperate() {

			@Override
			public void executeCancel(String cancelBtnText) {
				if (mTipeDialog != null) {
					mTipeDialog.dismiss();
				}
			}

			@Override
			public void executeCommit(String commitBtnText) {
				mTipeDialog.dismiss();
			}
		});
		mTipeDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing happens while logged out. Once isFirstTimeLoad has been cleared by the first
		// visible call, resumes skip the block below as well.
		if (!hasLogined()) {
			return;
		}
		if (this.isFirstTimeLoad) {
			// Without a network connection the flag is left unset, so the next connected resume
			// only arms it instead of refreshing.
			if (!isNetworkConnected())
				return;
			// 更新数据
			if (this.isAdded() && this.shouldRefreshCurrentTab && this.getUserVisibleHint()) {
				currentTabRefresh(mCustomViewPager.getCurrentItem());
			}
			this.shouldRefreshCurrentTab = true;
		}
	}

	/**
	 * Positions other than 0 and 1 are ignored, and a null page field skips its load.
	 */
	public void currentTabRefresh(int position) {
		if (position == 0 && mOnSellFragment != null) {
			this.mOnSellFragment.getSaleList();
		}
		if (position == 1 && mAskTradeFragment != null) {
			mAskTradeFragment.seekCarList();
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when the child fragment manager has no fragment for
	 * a position; otherwise instantiateItem hands back the existing one.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return VehicleConditionFragment.this.tabs_title[position];
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a state restore the manager returns the restored pages, and storing them here
			// replaces init's unattached instances so refreshes reach the visible lists.
			Object item = super.instantiateItem(container, position);
			if (position == 0 && item instanceof OnSellFragment) {
				mOnSellFragment = (OnSellFragment) item;
			} else if (position == 1 && item instanceof AskTradeFragment) {
				mAskTradeFragment = (AskTradeFragment) item;
			}
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the instances from init, creating one if a field is null, and sends an
			// analytics event each time a page is created. Any position other than 0 or 1 yields
			// null.
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (mOnSellFragment == null) {
					mOnSellFragment = new OnSellFragment();
				}
				CountEvent cEvent = new CountEvent("onsell_table");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))){
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
				}else{
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(getActivity(), cEvent);
				fragment = mOnSellFragment;
				break;
			case 1:
				if (mAskTradeFragment == null) {
					mAskTradeFragment = new AskTradeFragment();
				}
				
				CountEvent cEvent1 = new CountEvent("seek_table");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))){
					cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
				}else{
					cEvent1.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(getActivity(), cEvent1);
				
				fragment = mAskTradeFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Two titles give two pages; the pager asks for exactly this many positions.
			return VehicleConditionFragment.this.tabs_title.length;
		}
	}
}
