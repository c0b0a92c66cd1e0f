/*
 * Lists the signed-in user's on-sale listings in a pull-to-refresh XListView, fetching them page
 * by page through WebServiceUtils.sellerOnsell. onRefresh and onLoadMore only set the page field
 * and call getOnSellList. The response callback reads that same field to decide whether to replace
 * the list or append to it, so page must not change while a request is in flight. Failed requests
 * roll page back, and pull-to-load is switched on only after a full page arrives.
 */
package com.cynedor.app.main.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.message.adapter.MySellAdapter;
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

/**
 * 我发布的在售车辆：点选一辆后由MySellAdapter以结果316(onSellReport)返回给聊天页
 */
public class MySellActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView mListView;
	private ImageView no_sell;
	private Gson gson = new Gson();
	/**
	 * TypeToken keeps the generic element type that erasure would drop, so Gson builds
	 * SaleInfoBean objects rather than maps.
	 */
	private Type listType = new TypeToken<ArrayList<SaleInfoBean>>() {
	}.getType();
	private MySellAdapter mAdapter;
	/**
	 * This same list object is handed to MySellAdapter and passed again through update after each
	 * page.
	 */
	private List<SaleInfoBean> list = new ArrayList<SaleInfoBean>();
	/**
	 * The 1-based number of the page last requested.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sell);
		TitlebarUtil.setTitle(this, R.string.title_activity_my_sell);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView = (XListView) findViewById(R.id.listview_onsell);
		no_sell = (ImageView) findViewById(R.id.no_sell);
		mAdapter = new MySellAdapter(this, list);
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		// Load-more stays off until a response shows a full page.
		mListView.setPullLoadEnable(false);
		ProgressUtil.showWaittingDialog(this);
		getOnSellList();
	}

	@Override
	public void onRefresh() {
		page = 1;
		getOnSellList();
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the request, and the callbacks undo the increment if that
		// page fails, so a retry asks for the same page again.
		page++;
		getOnSellList();
	}

	/**
	 * 第1页替换列表，之后的页追加；每页20条，不足20条说明没有更多
	 */
	private void getOnSellList() {
		WebServiceUtils.getInstance().sellerOnsell(SharedPreferencesUtil.getMyUserId(this), page,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						ProgressUtil.closeWaittingDialog();
						// Both the refresh and the load-more indicators are stopped, whichever one
						// started the request.
						mListView.stopRefresh();
						mListView.stopLoadMore();
						ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
						if (apiCallResult.isSuccess()) {
							List<SaleInfoBean> pageList = gson.fromJson(apiCallResult.getDataString(), listType);
							// Page 1 replaces the list, so a refresh drops the rows of every
							// earlier page.
							if (page == 1) {
								list.clear();
							}
							list.addAll(pageList);
							mAdapter.update(list);
							// 20 is the page size: a page of 20 or more may have a next page, and
							// fewer means the end. For example, pages of 20 and 7 give 27 rows and
							// turn load-more off.
							mListView.setPullLoadEnable(pageList.size() >= 20);
							no_sell.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
						} else {
							// The page > 1 guard keeps a failed refresh from taking page to 0. A
							// failed page 3 resets page to 2, so the next pull-up asks for 3
							// again.
							if (page > 1) {
								page--;
							}
							Toast.makeText(MySellActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// Both failure overloads do the same rollback and cleanup: this one
						// handles a non-JSON body, and the next handles a JSON error body.
						if (page > 1) {
							page--;
						}
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(MySellActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						if (page > 1) {
							page--;
						}
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						mListView.stopLoadMore();
						Toast.makeText(MySellActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
