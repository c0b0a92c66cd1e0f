/*
 * Lists the entries returned by the seekCarAokangdaList service for one dealer's buying event in a
 * pull-to-refresh list, with a share button in the title bar and a publish button in the list
 * header. getOnSeleList always fetches page 1 and rebuilds the adapter in updateList. onLoadMore
 * raises page, loadSalesList fetches that page, and loadmoreSalesList appends it, with page
 * lowered again on failure. Tapping the publish button records an analytics event, then opens the
 * user's own on-sale list when logged in, or the login screen for a result otherwise.
 * onActivityResult hands results on to the share dialogs of this screen and of its adapter.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.AKDTradeAdapter;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.overscroll.vertical.VerticalScrollView;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AoKangDaActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	private XListView mListView;
	private Gson gson;
	/**
	 * Runtime type of ArrayList<SeeksCarBean>, built once in init so Gson can fill a typed list
	 * from each response's data string.
	 */
	private Type listType;
	private AKDTradeAdapter mAdapter;
	/**
	 * Every row loaded so far: each page-1 response replaces it, and loadmoreSalesList appends to
	 * it.
	 */
	List<SeeksCarBean> list;
	private int sellerId;
	TextView tv_publish_car;
	private List<SeeksCarBean> tempList;
	/**
	 * Number of the last page requested; 1 after a refresh.
	 */
	private int page = 1;
	VerticalScrollView scrollView;
	/**
	 * Kept in a field so onActivityResult can reach the dialog's ssoHandler after the dialog has
	 * been shown.
	 */
	ShareDialogFragment shareDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ao_kang_da);
		init();
		initTitle();
		initView();
		// init runs first because the response handler parses with gson and listType.
		getOnSeleList();
	}
	private void initTitle() {
		TitlebarUtil.setTitle(this, "示例车行收购专场");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.btn_share);
		TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
	}
	
	/**
	 * A new dialog is created on each tap and replaces the field, so onActivityResult forwards
	 * results only to the most recently created one.
	 */
	private void share() {
		shareDialogFragment = new ShareDialogFragment();
		shareDialogFragment.setShareUrl(URLTools.URL_AKD_SHARE);
		shareDialogFragment.setName("示例车行官方收购专场");
		shareDialogFragment.setShare_desc("专注优质二手车");
		shareDialogFragment.setShare_img(URLTools.URL_AKD_LOGO);
		shareDialogFragment.setI(2);
		shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
		// Shown on the platform fragment manager under the tag ShareDialog, using the ShareDialog
		// style set just above.
		shareDialogFragment.show(getFragmentManager(),"ShareDialog");
	}
	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<SeeksCarBean>>() {
		}.getType();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.listview);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.aokangda_title, null);
		mListView.addHeaderView(headerView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a page of at least 20 rows arrives, so onLoadMore cannot run
		// before list and mAdapter exist.
		mListView.setPullLoadEnable(false);
		mListView.setVisibility(View.VISIBLE);
		// The publish button lives in the inflated header, so it is looked up in headerView rather
		// than in the activity layout.
		tv_publish_car = (TextView) headerView
				.findViewById(R.id.tv_publish_car);
		tv_publish_car.setOnClickListener(this);

	}

	private void getOnSeleList() {
		ProgressUtil.showWaittingDialog(AoKangDaActivity.this);
		WebServiceUtils.getInstance().seekCarAokangdaList(1,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							ApiCallResult<Object> apiCallResult = URLTools
									.getCommonApiResult(response);
							if (apiCallResult.isSuccess()) {
								// The waiting dialog is closed on every path that ends this
								// request, including the error branch and both onFailure handlers.
								ProgressUtil.closeWaittingDialog();
								list = gson.fromJson(
										apiCallResult.getDataString(), listType);
								if (list.size() > 0) {

								}

								updateList(list);

							} else {
								ProgressUtil.closeWaittingDialog();
								// Ends the pull-down animation on a service error; on success
								// updateList does this instead.
								mListView.stopRefresh();
								Toast.makeText(AoKangDaActivity.this,
										apiCallResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					// The HTTP library reports a plain-text error body and a JSON error body
					// through different overloads: this one shows the raw text, the next a fixed
					// load-failed message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(AoKangDaActivity.this, responseString,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(AoKangDaActivity.this,
								getString(R.string.msg_load_fail),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void updateList(List<SeeksCarBean> saleEntities) {

		if (saleEntities.size() == 0) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}

		// A batch of fewer than 20 rows is taken as the last page. Example: 20 rows turns pull-up
		// on, 12 turns it off.
		if (saleEntities.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}

		// A fresh adapter is built on each refresh over the list field. Because onActivityResult
		// reads mAdapter.shareDialogFragment, a refresh also swaps the adapter whose dialog
		// receives results.
		mAdapter = new AKDTradeAdapter(list, AoKangDaActivity.this);
		mListView.setAdapter(mAdapter);
		mAdapter.update(saleEntities);
		mListView.setVisibility(View.VISIBLE);
		mListView.setSelection(0);
		mListView.stopRefresh();

	}

	private void loadSalesList() {
		WebServiceUtils.getInstance().seekCarAokangdaList(page,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// Stopped before the result is checked, so the load-more animation
							// ends on both success and service error.
							mListView.stopLoadMore();
							ApiCallResult<Object> apiCallResult = URLTools
									.getCommonApiResult(response);

							if (apiCallResult.isSuccess()) {
								tempList = gson.fromJson(
										apiCallResult.getDataString(), listType);
								loadmoreSalesList(tempList);

							} else {
								// On a service error the page number is rolled back, so the next
								// pull-up asks for the same page again.
								page--;
								Toast.makeText(AoKangDaActivity.this,
										apiCallResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(AoKangDaActivity.this, responseString,
								Toast.LENGTH_SHORT).show();

						mListView.stopLoadMore();
						// Rolled back so that a failed page is requested again. Example: page 3
						// fails, page returns to 2, and the next pull-up raises it to 3 once more.
						page--;

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Toast.makeText(AoKangDaActivity.this,
								getString(R.string.msg_load_fail),
								Toast.LENGTH_SHORT).show();
						mListView.stopLoadMore();
						page--;
					}
				});

	}

	/**
	 * 加载更多列表
	 * 
	 * @param tempEntity
	 */
	public void loadmoreSalesList(List<SeeksCarBean> tempEntity) {
		// New rows are appended to list in order before the adapter is handed the whole list.
		// Example: batches of 20 and 8 rows leave 28 rows, and the batch of 8 turns pull-up off.
		for (int i = 0; i < tempEntity.size(); i++) {
			list.add(tempEntity.get(i));
		}
		mAdapter.update(list);
		if (tempEntity.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

	@Override
	public void onRefresh() {
		// Resets paging so later load-more requests count from page 1; getOnSeleList itself always
		// sends page 1.
		page = 1;
		getOnSeleList();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so loadSalesList sends the new number; each failure path
		// lowers it again.
		page++;
		loadSalesList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_publish_car:
			// The event is sent on every tap, whether or not the user is logged in; its user key
			// holds the saved user name, or unLogin when that name is empty.
			CountEvent cEvent = new CountEvent("akd_issue_car");
			if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(AoKangDaActivity.this))) {
				cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(AoKangDaActivity.this));
			} else {
				cEvent.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(AoKangDaActivity.this, cEvent);
			// A logged-in user goes straight to their own on-sale list.
			if (hasLogined()) {
				Intent intent = new Intent(AoKangDaActivity.this,
						AKDMySellActivity.class);
				startActivity(intent);
			} else {
				// Otherwise the login screen is started for a result with request code 15 and a
				// type extra of 8.
				Intent intent = new Intent(AoKangDaActivity.this,
						LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			}

			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to both share dialogs, whatever the request code, since either
		// one may have started an SSO login. A dialog has an ssoHandler only once its Weibo button
		// was used, so other results (the login of tv_publish_car) pass it by.
		if (mAdapter != null && mAdapter.shareDialogFragment != null && mAdapter.shareDialogFragment.ssoHandler != null) {
			mAdapter.shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {
			shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}
}
