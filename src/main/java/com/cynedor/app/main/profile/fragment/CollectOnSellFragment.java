/*
 * Shows collected on-sale items in a pull-to-refresh list, fetched page by page through
 * WebServiceUtils.myCollectOnsell. Once the activity exists, init prepares Gson, initView wires
 * the XListView to this fragment, and getOnSeleList loads the first page. Becoming visible or
 * pulling down reloads that first page into a fresh list and adapter. Pulling up raises page, and
 * loadSalesList appends that page to the same list through loadmoreSalesList. A page of fewer than
 * 20 items switches pull-up loading off.
 */
package com.cynedor.app.main.profile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.profile.adapter.CollectSellAdapter;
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
 * collected on sell fragment
 * 
 */
public class CollectOnSellFragment extends BaseFragment implements XListView.IXListViewListener{
	private View rootView;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private String mParam1;
	private String mParam2;
	
	private Gson gson;
	/**
	 * Gson needs the TypeToken here to know the ArrayList element type, which erasure would
	 * otherwise hide; both fetch callbacks parse with it.
	 */
	private Type listType;

	List<SaleInfoBean> list;
	private CollectSellAdapter mAdapter;
	private XListView mListView;
	/**
	 * Page that the next load-more request asks for: onLoadMore raises it first, and a failed
	 * request lowers it again so that a retry asks for the same page.
	 */
	private int page = 1;
	private int sellerId;
	private List<SaleInfoBean> tempList;
	ImageView no_sell;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_seller_info_sell,
				container, false);
		return rootView;
	}

	/**
	 * Runs after onCreateView, so rootView exists for initView; init must come first because the
	 * fetch callbacks use gson and listType.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		initView();
		getOnSeleList();
	}
	 /**
	  * Reloads from page 1 whenever the fragment becomes visible; isAdded keeps this from running
	  * while there is no activity for the wait dialog and toasts.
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
		listType = new TypeToken<ArrayList<SaleInfoBean>>() {
		}.getType();
	}

	private void initView() {
		mListView = (XListView) rootView.findViewById(R.id.listview_onsell);
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.report_lisview_header,null);
		   no_sell = (ImageView)rootView.findViewById(R.id.no_sell);
		// Added before updateList calls setAdapter, the order older ListView versions require for
		// headers.
		mListView.addHeaderView(headerView);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 *  获取销售列表
	 */
	private void getOnSeleList() {
		// Always requests page 1, whatever page holds, and the result replaces list rather than
		// extending it.
		ProgressUtil.showWaittingDialog(getActivity());
		WebServiceUtils.getInstance().myCollectOnsell(1, new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						ProgressUtil.closeWaittingDialog();
						list = gson.fromJson(apiCallResult.getDataString(),listType);
						// An empty result shows the no_sell image, and a failed API result below
						// shows it as well.
						if (list.size() > 0) {
							no_sell.setVisibility(View.GONE);
						}else{
							no_sell.setVisibility(View.VISIBLE);
						}
						updateList(list);
					}else {
						no_sell.setVisibility(View.VISIBLE);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				mListView.stopRefresh();
				Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
			};
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				mListView.stopRefresh();
				Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Builds a new adapter over list on each first-page load, scrolls back to the top and ends the
	 * pull-down indicator.
	 */
	private void updateList(List<SaleInfoBean> saleEntities) {
		if (saleEntities.size() == 0) {
			mListView.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
		}
		// A full page implies more may follow: 20 items turns pull-up on, while 15 turns it off.
		if (saleEntities.size() < 20) {
			mListView.setPullLoadEnable(false);
		} else {
			mListView.setPullLoadEnable(true);
		}
		mAdapter = new CollectSellAdapter(getActivity(), list);
		mListView.setAdapter(mAdapter);
		mAdapter.update(saleEntities);
		mListView.setVisibility(View.VISIBLE);
		mListView.setSelection(0);
		mListView.stopRefresh();
	}

	/**
	 * 加载更多销售列表
	 */

	private void loadSalesList() {
		// Requests the page that onLoadMore already incremented, so after the first page this asks
		// for page 2.
		WebServiceUtils.getInstance().myCollectOnsell(page,new JsonHttpResponseHandler(){
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// Stopped before the result is checked, so the indicator ends whether or not
					// the API call succeeded.
					mListView.stopLoadMore();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						tempList = gson.fromJson(apiCallResult.getDataString(),listType);
						loadmoreSalesList(tempList);
					} else {
						Toast.makeText(getActivity(), apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			}
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				page -= 1;
				mListView.stopLoadMore();
				Toast.makeText(getActivity(), responseString,Toast.LENGTH_SHORT).show();
			}
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				page -= 1;
				mListView.stopLoadMore();
				Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Needs list from an earlier successful first-page load: for example, 20 items plus a page of
	 * 7 give 27 shown, and because 7 is under 20, pull-up is then disabled.
	 */
	public void loadmoreSalesList(List<SaleInfoBean> tempEntity) {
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
	 * Raises page before loadSalesList reads it; the failure callbacks undo this step.
	 */
	@Override
	public void onLoadMore() {
		page += 1;
		loadSalesList();
	}
	
}
