/*
 * Lists the user's violation-payment orders except those still awaiting payment. onCreate sets the
 * title, finds the views, prepares Gson with the list type and then requests the orders. The
 * success callback parses them, filters them through getNewList and shows a tip when none remain;
 * both failure paths show the tip too. Both the title back button and the back key open
 * CheckIllegalActivity instead of just finishing.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.adapter.PayProgressAdapter;
import com.cynedor.app.main.tool.entity.UserOrderEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.cynedor.app.view.overscroll.vertical.VerticalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PayProgressActivity extends BaseActivity {
	private VerticalListView mListView;
	private TextView mTvtipe;
	private List<UserOrderEntity> mList;
	private Gson gson;
	private Type type;
	private PayProgressAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_progress);
		initTitle();
		initView();
		// init has to run before initData, because the request callback parses with the gson and
		// type it creates.
		init();
		initData();
	}

	private void init() {
		gson = new Gson();
		type = new TypeToken<ArrayList<UserOrderEntity>>() {
		}.getType();
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		mListView = (VerticalListView) findViewById(R.id.pay_progress_listview);
		mTvtipe = (TextView) findViewById(R.id.no_pay_tipe);
	}

	private void initData() {
		if (!isNetworkConnected()) {

			// When offline, only a toast is shown and the list stays empty.
			ToastUtil.show(this, "请检查网络", Gravity.CENTER);

		} else {
			mList = new ArrayList<UserOrderEntity>();
			ProgressUtil.showWaittingDialog(this);
			WebServiceUtils.getInstance().userOrder("",
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							ProgressUtil.closeWaittingDialog();
							ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
							if (apiResultModel.isSuccess()) {
								// The data string is parsed into typed orders, and only the
								// filtered list is shown.
								mList = gson.fromJson(apiResultModel.getDataString(), type);
								mAdapter = new PayProgressAdapter(
										PayProgressActivity.this,
										getNewList(mList));
								mListView.setAdapter(mAdapter);
								// The tip appears when nothing is left after filtering, for
								// example when every order is still "待支付".
								if (getNewList(mList).size() == 0) {
									mTvtipe.setVisibility(View.VISIBLE);
								} else {
									mTvtipe.setVisibility(View.GONE);
								}
						}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ProgressUtil.closeWaittingDialog();
							ToastUtil.show(PayProgressActivity.this,
									responseString, Gravity.CENTER);
							// After a failed request the tip is shown, so the screen is not left
							// blank.
							mTvtipe.setVisibility(View.VISIBLE);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							ProgressUtil.closeWaittingDialog();
							ToastUtil.show(PayProgressActivity.this,
									getString(R.string.msg_load_fail), Gravity.CENTER);
							mTvtipe.setVisibility(View.VISIBLE);
						}
					});
		}
	}

	private List<UserOrderEntity> getNewList(List<UserOrderEntity> list) {
		// The filter keeps every order whose status is not exactly "待支付", in its original order.
		// For three orders where two are "待支付", only the third is kept.
		List<UserOrderEntity> newList = new ArrayList<UserOrderEntity>();
		for (UserOrderEntity userOrderEntity : list) {
			if (!userOrderEntity.getOrderStatus().equals("待支付")) {
				newList.add(userOrderEntity);
			}

		}
		return newList;
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "代缴进度");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(PayProgressActivity.this,
								CheckIllegalActivity.class));
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true, so this activity is not finished. Instead
		// CheckIllegalActivity is started; every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, CheckIllegalActivity.class));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
