/*
 * Shows collected want-to-buy car requests in a pull-to-refresh list, paged through
 * WebServiceUtils.myCollectSeek. After the activity is created, init builds the Gson parser,
 * initView attaches this fragment as the XListView listener, and getOnSeleList fetches the first
 * page. Visibility or a pull-down reloads page 1 into a new list and adapter. A pull-up advances
 * page, and loadSalesList appends the result to that same list via loadmoreSalesList. Any page
 * shorter than 20 items turns pull-up loading off.
 */
package com.cynedor.app.main.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.profile.adapter.CollectSeekAdapter;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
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
 * 收藏-求购车
 * 
 */
public class CollectSeekCarFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private View rootView;

	private Gson gson;
	/**
	 * Generic list type captured through TypeToken so that Gson builds SeeksCarBean elements;
	 * shared by both fetch callbacks.
	 */
	private Type listType;

	List<SeeksCarBean> list;
	private CollectSeekAdapter mAdapter;
	private XListView mListView;
	/**
	 * Next page for load-more; incremented in onLoadMore and decremented by either failure
	 * callback so a retry repeats the page.
	 */
	private int page = 1;
	private int sellerId;
	private List<SeeksCarBean> tempList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_seller_ask_trade,
				container, false);
		return rootView;
	}

	/**
	 * rootView is ready from onCreateView here; init precedes the first fetch because its
	 * callbacks parse with gson and listType.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		initView();
		getOnSeleList();
	}
	
	/**
	 * Each time the fragment becomes visible the list restarts at page 1; isAdded keeps it from
	 * fetching without an activity for the dialog and toasts.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		 super.setUserVisibleHint(isVisibleToUser);
	     if (isVisibleToUser && isAdded()) {
			page = 1;
			getOnSeleList();
	     }
	}

	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<SeeksCarBean>>() {
		}.getType();
	}

	private void initView() {
		mListView = (XListView) rootView.findViewById(R.id.listview_trade);
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.report_lisview_header, null);
		// Added ahead of any setAdapter call in updateList, as older ListView versions require.
		mListView.addHeaderView(headerView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取求购列表
	 */
	private void getOnSeleList() {
		// Requests page 1 regardless of the page field; the parsed result replaces list instead of
		// extending it.
		ProgressUtil.showWaittingDialog(getActivity());
		WebServiceUtils.getInstance().myCollectSeek(1,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							ApiCallResult<Object> apiCallResult = URLTools
									.getCommonApiResult(response);
							if (apiCallResult.isSuccess()) {
								ProgressUtil.closeWaittingDialog();
								list = gson.fromJson(
										apiCallResult.getDataString(), listType);
								if (list.size() > 0) {

								}
								updateList(list);
							} else {
								ProgressUtil.closeWaittingDialog();
								Toast.makeText(getActivity(),
										apiCallResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						// Failure ends both the wait dialog and the pull-down indicator, and
						// leaves the existing list and adapter in place.
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(getActivity(), responseString,
								Toast.LENGTH_SHORT).show();
					};

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						ProgressUtil.closeWaittingDialog();
						mListView.stopRefresh();
						Toast.makeText(getActivity(), R.string.msg_load_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Creates a fresh adapter over list for each first-page load, then returns to the top and
	 * stops the refresh indicator.
	 */
	private void updateList(List<SeeksCarBean> saleEntities) {
		if (saleEntities.size() == 0) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
		// For example, 20 results enable pull-up loading for a further page, and 12 disable it.
		if (saleEntities.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		mAdapter = new CollectSeekAdapter(list, getActivity());
		mListView.setAdapter(mAdapter);
		mAdapter.update(saleEntities);
		mListView.setVisibility(View.VISIBLE);
		mListView.setSelection(0);
		mListView.stopRefresh();
	}

	/**
	 * 加载更多求购列表
	 */

	private void loadSalesList() {
		// Uses the page already raised by onLoadMore, such as 2 right after the first page.
		WebServiceUtils.getInstance().myCollectSeek(page,
				new JsonHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// Stopped before the result is checked, so the load-more indicator
							// ends for both success and API error.
							mListView.stopLoadMore();
							ApiCallResult<Object> apiCallResult = URLTools
									.getCommonApiResult(response);
							if (apiCallResult.isSuccess()) {
								tempList = gson.fromJson(
										apiCallResult.getDataString(), listType);
								loadmoreSalesList(tempList);
							} else {
								Toast.makeText(getActivity(),
										apiCallResult.getMsg(),
										Toast.LENGTH_SHORT).show();
							}
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						page -= 1;
						mListView.stopLoadMore();
						Toast.makeText(getActivity(), responseString,
								Toast.LENGTH_SHORT).show();
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						page -= 1;
						mListView.stopLoadMore();
						Toast.makeText(getActivity(), R.string.msg_load_fail,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Extends the list from the first-page load, so that load must have succeeded: 20 items plus
	 * 20 more give 40 and keep pull-up on, while a page of 5 turns it off.
	 */
	public void loadmoreSalesList(List<SeeksCarBean> tempEntity) {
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
		page = 1;
		getOnSeleList();
	}

	/**
	 * Raises page before loadSalesList reads it; the failure callbacks roll it back.
	 */
	@Override
	public void onLoadMore() {
		page += 1;
		loadSalesList();
	}

}
