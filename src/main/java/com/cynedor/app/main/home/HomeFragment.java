/*
 * Shows the home screen, which has two text buttons and an auto-scrolling ad banner built from
 * AdEntity rows stored with LitePal. onActivityCreated prepares the Gson list type, finds the
 * views, wires the listeners and fills the banner from the stored rows. onResume asks the server
 * for a new ad list once Util.isTimeIntervalLargerThan passes for the last fetch time. A
 * successful fetch replaces the stored rows, the in-memory list and the banner pages, and sets the
 * flag that onDestroy checks. Banner clicks look up adEntities by page position to decide what to
 * open.
 */
package com.cynedor.app.main.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lightsky.infiniteindicator.InfiniteIndicator;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.PicassoLoader;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class HomeFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnTouchListener, OnPageClickListener {
	/**
	 * Tag passed to every LogUtils call in this class.
	 */
	String TAG = HomeFragment.class.getSimpleName();
	private View rootView;
	private TextView tv_check;
	private TextView tv_purchase_package;
	private InfiniteIndicator infiniteIndicatorLayout;
	private ArrayList<Page> pageViews;

	Intent intent;

	Gson gson;
	Type listType;
	List<AdEntity> adEntities;
	/**
	 * Set only by a successful fetch in getAdList and read by onDestroy.
	 */
	boolean hasListDataUpdate = false;

	/**
	 * Epoch milliseconds of the last successful fetch. It starts at 0 and changes only on success,
	 * so a failed fetch leaves it as it was.
	 */
	long lastTimeUpdateAdViewDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_home, container, false);
		return rootView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: init must create gson and listType before getAdList parses a response,
		// and initView must find the views before loadView uses them.
		init();
		initView();
		loadView();
	}

	public void onResume() {
		super.onResume();
		if (Util.isTimeIntervalLargerThan(System.currentTimeMillis(),
				lastTimeUpdateAdViewDate, 5)) {
			LogUtils.v(TAG, "updateAdView");
			getAdList();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A fetched list is already written when the fetch succeeds, so saving it again here only
		// updates the stored rows, and only if a fetch replaced the list.
		if (hasListDataUpdate && adEntities != null && adEntities.size() > 0)
			DataSupport.saveAll(adEntities);
	}

	/**
	 * Fragment当前状态是否可见
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before initView has found the banner, so the start or stop is skipped
		// while it is still null.
		if (infiniteIndicatorLayout != null) {
			if (isVisibleToUser) {
				infiniteIndicatorLayout.start();
			} else {
				infiniteIndicatorLayout.stop();
			}
		}
	}

	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<AdEntity>>() {
		}.getType();
	}

	private void initView() {
		tv_check = (TextView) rootView.findViewById(R.id.fragment_home_tv_check);
		tv_purchase_package = (TextView) rootView
				.findViewById(R.id.fragment_home_tv_purchase_package);
		infiniteIndicatorLayout = (InfiniteIndicator) rootView
				.findViewById(R.id.fragment_home_infinite);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The banner fills the width and is one third of the screen width tall, so a 1080 px wide
		// display gives a 360 px high banner.
		RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, dm.widthPixels / 3);
		infiniteIndicatorLayout.setLayoutParams(mParams);

	}

	private void initData() {
		adEntities = DataSupport.findAll(AdEntity.class);
		pageViews = new ArrayList<Page>();
		// With no stored rows, one placeholder page with a bundled drawable keeps the banner from
		// being empty. adEntities stays empty, so clicks on that page do nothing.
		if (adEntities.size() > 0) {
			for (int i = 0; i < adEntities.size(); i++) {
				Page page = new Page(adEntities.get(i).getUrl(), adEntities
						.get(i).getCover(), this);
				pageViews.add(page);
			}
		} else {
			pageViews.add(new Page("A ", R.drawable.ad_banner, this));
		}
	}

	private void loadView() {
		tv_check.setOnTouchListener(this);
		tv_purchase_package.setOnTouchListener(this);
		tv_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				((MainActivity) getActivity()).changeTab(2);
			}
		});
		tv_purchase_package.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Logged-in users go straight to PurchaseActivity. Others go to LoginActivity with
				// type 8 and request code 15, and onActivityResult handles the result.
				if (hasLogined()) {
					intent = new Intent(getActivity(), PurchaseActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("type", 8);
					startActivityForResult(intent, 15);
				}
			}
		});
		// initData must build pageViews before addPages hands them to the banner.
		initData();
		infiniteIndicatorLayout.setImageLoader(new PicassoLoader());
		infiniteIndicatorLayout.addPages(pageViews);
		infiniteIndicatorLayout.setPosition(InfiniteIndicator.IndicatorPosition.Center_Bottom);
		infiniteIndicatorLayout.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setAlpha(0.8f);
			break;
		case MotionEvent.ACTION_UP:
			view.setAlpha(1.0f);
			break;
		default:
			break;
		}
		return false;
	}

	public void onPageClick(int position, Page page) {
		LogUtils.v(TAG, "page_click");
		// The position bound keeps clicks from reaching past the end of the list, for example when
		// the banner holds more pages than adEntities has entries.
		if (adEntities != null && adEntities.size() > 0
				&& position < adEntities.size()) {
			LogUtils.v(TAG, adEntities.get(position).toString());
			// Type 1 entries act only when crowdfunding_id is 0 or more, and type 2 entries open
			// their url in WebActivity. Any other type is ignored.
			if (adEntities.get(position).getType() == 1) {
				if (adEntities.get(position).getCrowdfunding_id() > -1) {
					intent.putExtra("crowdfunding_id", adEntities.get(position)
							.getCrowdfunding_id());
					startActivityForResult(intent, 15);
				}
			} else if (adEntities.get(position).getType() == 2) {
				if (Util.isStringNotNull(adEntities.get(position).getUrl())) {
					intent = new Intent(getActivity(), WebActivity.class);
					intent.putExtra("url", adEntities.get(position)
							.getUrl());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.d(TAG, "requestCode=" + requestCode + "resultCode="
				+ resultCode);
		switch (requestCode) {
		case 15:
			// Request code 15 is used by the purchase button's login path and by type 1 ad clicks.
			// Result code 16 makes MainActivity refresh its login views.
			if (resultCode == 16) {
				((MainActivity) getActivity()).updateLoginStatusView();
			}
			break;
		default:
			break;
		}
	}

	private void getAdList() {
		WebServiceUtils.getInstance().adList(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					LogUtils.v(TAG, "getAd=" + response.toString());
					ApiCallResult<Object> commonApiResult = URLTools
							.getCommonApiResult(response);
					if (commonApiResult.isSuccess()) {
						LogUtils.d(TAG, commonApiResult.getDataString());
						// Old rows are dropped before the new list is parsed. The replacement is
						// persisted as soon as it is parsed.
						DataSupport.deleteAll(AdEntity.class);
						hasListDataUpdate = true;
						lastTimeUpdateAdViewDate = System.currentTimeMillis();
						adEntities = gson.fromJson(commonApiResult.getDataString(),
								listType);
						DataSupport.saveAll(adEntities);
						LogUtils.v(TAG, "adEntites" + adEntities.toString());
						// Rebuilds the banner from the list just parsed.
						updateAdView(adEntities);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// A failure only logs the error body. The stored rows, the banner and the fetch
				// time are left unchanged.
				if (errorResponse != null) {
					LogUtils.v(TAG, "ad" + errorResponse.toString());
				}
			}
		});
	}

	final void updateAdView(List<AdEntity> adEntities) {
		// Builds a fresh page list from the given entries without any placeholder. It then resets
		// the banner to its first page and starts auto-scrolling. Looping is turned on only when
		// there are at least two ads, so a single ad is shown without wrapping.
		pageViews = new ArrayList<Page>();
		for (int i = 0; i < adEntities.size(); i++) {
			Page page = new Page(adEntities.get(i).getUrl(), adEntities.get(i)
					.getCover(), this);
			pageViews.add(page);
		}
		infiniteIndicatorLayout.addPages(pageViews);
		infiniteIndicatorLayout.initFirstPage();
		if (adEntities.size() > 1) {
			infiniteIndicatorLayout.setInfinite(true);
		} else {
			infiniteIndicatorLayout.setInfinite(false);
		}
		infiniteIndicatorLayout.start();
	}
}
