/*
 * Shows the current user's on-sale listings in a pull-to-refresh list, fetched page by page from
 * the seller on-sale service with the user id kept in shared preferences. onCreate prepares the
 * Gson list type, the title bar and the list view, then loads page 1. A pull-down reloads page 1
 * and rebuilds the adapter through updateList. A pull-up asks for the next page and appends it to
 * the shared list through loadmoreSalesList. The page field is the only paging state: it is raised
 * before each load-more request and lowered again when that request fails.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.buy.adapter.AKDMySellAdapter;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AKDMySellActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	ImageView no_sell;
	private Gson gson;
	/**
	 * Runtime type of ArrayList<SaleInfoBean>, built once in init, so Gson can turn the data
	 * string of each response into a typed list.
	 */
	private Type listType;
	private AKDMySellAdapter mAdapter;
	/**
	 * Holds every row loaded so far: each page-1 response replaces it, and loadmoreSalesList grows
	 * it in place.
	 */
	List<SaleInfoBean> list;
	private List<SaleInfoBean> tempList;
	/**
	 * Number of the last page requested; it goes back to 1 on each refresh.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_akdmy_sell);
		init();
		initTitle();
		initView();
		// init must run before the first request, since the response handler parses with gson and
		// listType.
		getOnSeleList();
	}

	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<SaleInfoBean>>() {
		}.getType();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "我发布的在售");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.listview_onsell);
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.report_lisview_header, null);
		no_sell=(ImageView)findViewById(R.id.no_sell);
		mListView.addHeaderView(headerView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a first page of at least 20 rows arrives, so onLoadMore cannot
		// run before list and mAdapter exist.
		mListView.setPullLoadEnable(false);
		mListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onRefresh() {
		// Resetting to 1 makes later load-more requests count from the first page again;
		// getOnSeleList itself always sends page 1.
		page = 1;
		getOnSeleList();
	}

	@Override
	public void onLoadMore() {
		// Raised before the request so loadSalesList sends the new number, and each failure path
		// lowers it again. Example: at page 2 a pull-up requests 3; if that fails, page returns to
		// 2 and the next pull-up asks for 3 again.
		page++;
		loadSalesList();
	}

	private void getOnSeleList() {
		ProgressUtil.showWaittingDialog(AKDMySellActivity.this);
		WebServiceUtils.getInstance().sellerOnsell(
				SharedPreferencesUtil.getMyUserId(this), 1,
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
								// request: here, in the error branch and in both onFailure
								// handlers.
								ProgressUtil.closeWaittingDialog();
								list = gson.fromJson(
										apiCallResult.getDataString(), listType);
								// The empty-list image is shown when the service returns zero rows
								// and hidden otherwise; the error branch below also shows it.
								if (list.size() > 0) {
									no_sell.setVisibility(View.GONE);
								} else {
									no_sell.setVisibility(View.VISIBLE);
								}
								
								updateList(list);

							} else {
								no_sell.setVisibility(View.VISIBLE);
								ProgressUtil.closeWaittingDialog();
								// Ends the pull-down animation on a service error; on success
								// updateList does this instead.
								mListView.stopRefresh();
								Toast.makeText(AKDMySellActivity.this,
										apiCallResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}

						}
					}

					// The HTTP library reports a plain-text error body and a JSON error body
					// through different overloads, so both are handled: this one shows the raw
					// text, the next a fixed load-failed message.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(AKDMySellActivity.this, responseString,
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(AKDMySellActivity.this,
								getString(R.string.msg_load_fail),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateList(List<SaleInfoBean> saleEntities) {

		if (saleEntities.size() == 0) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}

		// A batch of fewer than 20 rows is taken as the last page. Example: 20 rows turns pull-up
		// on, 7 rows turns it off.
		if (saleEntities.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		// A new adapter is built on each refresh over the list field, the same object
		// loadmoreSalesList later appends to.
		mAdapter = new AKDMySellAdapter(AKDMySellActivity.this, list);
		mListView.setAdapter(mAdapter);
		mAdapter.update(saleEntities);
		mListView.setVisibility(View.VISIBLE);
		mListView.setSelection(0);
		mListView.stopRefresh();

	}
	
	private void loadSalesList() {
		WebServiceUtils.getInstance().sellerOnsell(SharedPreferencesUtil.getMyUserId(this), page, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// Stopped before the result is checked, so the load-more animation ends on
					// both success and service error.
					mListView.stopLoadMore();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						tempList = gson.fromJson(apiCallResult.getDataString(), listType);
						loadmoreSalesList(tempList);	
					} else {
						// On a service error the page number is rolled back so the same page is
						// asked for on the next pull-up.
						page--;
						Toast.makeText(AKDMySellActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				page--;
				Toast.makeText(AKDMySellActivity.this, responseString, Toast.LENGTH_SHORT).show();
				mListView.stopLoadMore();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				page--;
				Toast.makeText(AKDMySellActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
				mListView.stopLoadMore();
			}
		});
	}
	
	/**
	 * 加载更多列表
	 * @param tempEntity
	 */
	public void loadmoreSalesList(List<SaleInfoBean> tempEntity){
		// New rows are appended to list in order, then the adapter is given the whole list.
		// Example: batches of 20, 20 and 5 rows give 45 rows, and the batch of 5 turns pull-up
		// off.
		for (int i = 0; i < tempEntity.size(); i++) {
			list.add(tempEntity.get(i));
		}
		mAdapter.update(list);
		if(tempEntity.size() < 20) { 
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
	}

}
