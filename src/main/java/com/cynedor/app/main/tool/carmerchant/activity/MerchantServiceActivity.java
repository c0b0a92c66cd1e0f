/*
 * Shows the car-trader service screen for the trader passed in the launching Intent: account
 * details, two amounts and one paged list chosen by account type. changeView reads trader_type and
 * role to pick a list and toggle the matching views. The member list is shown for type "2" with
 * role 管理员 and for any unmatched combination; the query-record list is shown for type "2" with
 * role 普通用户, or for type "1". Pull-to-refresh resets both page counters and goes back through
 * changeView; load-more bumps them and appends the next page through LoadMembers or
 * loadCheckRecord. Pages hold 20 rows, and a shorter page turns load-more off.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.tool.carmerchant.adapter.CheckRecordAdapter;
import com.cynedor.app.main.tool.carmerchant.adapter.MemberInfoAdapter;
import com.cynedor.app.main.tool.carmerchant.enity.MemberEnity;
import com.cynedor.app.main.tool.carmerchant.enity.TraderInfo;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.TipeDialog;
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
 * Implements the XListView listener so the list's pull gestures call back into onRefresh and
 * onLoadMore below.
 */
public class MerchantServiceActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {

	private TextView merchant_name;
	private TextView type_word;
	private TextView merchant_account;
	private TextView merchant_jurisdiction;
	private TextView month_check_number;
	private TextView residue_check_number;
	private TextView merchant_jurisdiction_item;
	private Button pay_merchant_service;
	private ImageView iv_tipe_merchant;
	private TextView tv_member_tipe,tv_member_info;
	private LinearLayout lv_add_member;
	private TipeDialog mTipeDialog;
	//车商信息
	private TraderInfo traderInfo;
	//车商的类型
	private String trader_type;
	//权限
	private String jurisdictionStr;
	
	private XListView listview;
	private MemberInfoAdapter mAdapter;
	private CheckRecordAdapter mCheckAdapter;
	/**
	 * Trader's user id, sent with every query-record request.
	 */
	private int uid;
	private Gson gson = new Gson();
	/**
	 * Built in initData from TypeTokens, which keep the element type so Gson can build
	 * ArrayList<MemberEnity> or ArrayList<ReportEntity> instead of a list of untyped maps.
	 */
	private Type listType;
	private Type ReportType;
	/**
	 * Starts empty; tradersMembers replaces it wholesale and loadMoreMemberList appends to it.
	 */
	private List<MemberEnity> mList = new ArrayList<MemberEnity>();
	/**
	 * 1-based page counters, page for members and reportPage for query records; changeView fetches
	 * a first page only while its counter is 1.
	 */
	int page = 1;
	int reportPage = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_service);
		// initData must precede changeView and initDataView, which read traderInfo; initView must
		// precede them too, since they set text and visibility on the views.
		initTitle();
		initData();
		initView();
		changeView();
		initDataView();

	}
	
	private void initData() {
		// The "traderInfo" extra is required: the next line dereferences it right away.
		traderInfo = (TraderInfo) getIntent().getSerializableExtra("traderInfo");
		trader_type = traderInfo.getTrader_type();
		jurisdictionStr = traderInfo.getRole();
		uid = traderInfo.getUser_id();
		listType = new TypeToken<ArrayList<MemberEnity>>() {}.getType();
		ReportType = new TypeToken<ArrayList<ReportEntity>>() {}.getType();
		mTipeDialog = new TipeDialog(this);
	}
	/**
	 * 设置标题
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "车商服务");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * 控件
	 */
	private void initView() {
		
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		type_word = (TextView) findViewById(R.id.type_word);
		merchant_account = (TextView) findViewById(R.id.merchant_account);
		merchant_jurisdiction = (TextView) findViewById(R.id.merchant_jurisdiction);
		month_check_number = (TextView) findViewById(R.id.month_check_number);
		residue_check_number = (TextView) findViewById(R.id.residue_check_number);
		pay_merchant_service = (Button) findViewById(R.id.pay_merchant_service);
		listview = (XListView) findViewById(R.id.listview_member_info);
		lv_add_member = (LinearLayout) findViewById(R.id.lv_add_member);
		iv_tipe_merchant = (ImageView) findViewById(R.id.iv_tipe_merchant);
		tv_member_info = (TextView) findViewById(R.id.tv_member_info);
		tv_member_tipe = (TextView) findViewById(R.id.tv_member_tipe);
		merchant_jurisdiction_item = (TextView) findViewById(R.id.merchant_jurisdiction_item);
		
		lv_add_member.setOnClickListener(this);		
		pay_merchant_service.setOnClickListener(this);
		iv_tipe_merchant.setOnClickListener(this);
		
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
		listview.setPullLoadEnable(true);
		listview.setVisibility(View.VISIBLE);
	}
	/**
	 * 数据的设置
	 */
	private void initDataView() {
		if (traderInfo != null) {
			type_word.setText(traderInfo.getType_word());
			merchant_account.setText(traderInfo.getPhone());
			merchant_jurisdiction.setText(traderInfo.getRole());
			// Shown amounts are the query counts times 15, e.g. month_query 3 displays "45元".
			month_check_number.setText(traderInfo.getMonth_query() * 15 +"元");
			residue_check_number.setText(traderInfo.getRest_query() * 15+"元");
		}
	}
	/**
	 * 切换界面
	 */
	private boolean changeView() {
			// Stays true when no branch matches, so onResume and onLoadMore treat such accounts as
			// member lists.
			boolean isTraderMember = true;
			if (trader_type.equals("2") && jurisdictionStr.equals("管理员")) {
				iv_tipe_merchant.setVisibility(View.VISIBLE);
				tv_member_tipe.setVisibility(View.GONE);
				lv_add_member.setVisibility(View.VISIBLE);
				merchant_name.setText(traderInfo.getCompany());
				// Skipped once page has advanced, so calls from onLoadMore only reapply visibility
				// and do not reset the list.
				if (page == 1) {
					tradersMembers(); //加载车商及会员的信息
				}
			}else if (trader_type.equals("2") && jurisdictionStr.equals("普通用户")) {
				pay_merchant_service.setVisibility(View.GONE);
				lv_add_member.setVisibility(View.GONE);
				merchant_name.setText(traderInfo.getCompany());
				iv_tipe_merchant.setVisibility(View.GONE);
				tv_member_tipe.setVisibility(View.VISIBLE);
				tv_member_tipe.setText(getResources().getString(R.string.member_tipe_service));
				tv_member_info.setText("查询记录");
				if (reportPage == 1) {
					memberCheckRecord();
				}
				isTraderMember = false;
			}else if (trader_type.equals("1")) {
				merchant_name.setText(traderInfo.getHost_name());
				merchant_jurisdiction_item.setVisibility(View.GONE);
				merchant_jurisdiction.setVisibility(View.GONE);	
				lv_add_member.setVisibility(View.GONE);
				tv_member_info.setText("查询记录");
				iv_tipe_merchant.setVisibility(View.GONE);
				tv_member_tipe.setVisibility(View.VISIBLE);
				tv_member_tipe.setText(getResources().getString(R.string.persion_merchant_tipe));
				if (reportPage == 1) {
					memberCheckRecord();
				}
				isTraderMember = false;
			}
			return isTraderMember;
		}
	//////////////////////////////////////////////////////车商会员操作///////////////////////////////////////////////
	/**
	 * 查询车商的旗下的会员
	 */
	private void tradersMembers() {
		ProgressUtil.showWaittingDialog(this);
		// Always requests page 1, whatever the page field holds; later pages go through
		// LoadMembers.
		WebServiceUtils.getInstance().tradersMembers(1, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// The waiting dialog is closed only when a body arrived.
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						// Replaces mList and builds a fresh adapter, so any pages appended earlier
						// are dropped.
						mList = gson.fromJson(apiCallResult.getDataString(),listType);
						mAdapter = new MemberInfoAdapter(MerchantServiceActivity.this, mList);
						listview.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
						// Fewer than 20 rows means this was the last page: 7 rows disables
						// load-more, 20 leaves it on.
						if (mList.size() < 20) {
							listview.setPullLoadEnable(false);
						}else {
							listview.setPullLoadEnable(true);
						}
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}
		});
	}
	
	/**
	 * 加载用户
	 */
	List<MemberEnity> tempMemberEnitys;
	/**
	 * The parameter shadows the page field; onLoadMore passes the already incremented field.
	 */
	private void LoadMembers(int page) {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().tradersMembers(page, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					// Ends the load-more footer before parsing, so it stops even when the API
					// reports failure.
					listview.stopLoadMore();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						tempMemberEnitys = gson.fromJson(apiCallResult.getDataString(),listType);
						loadMoreMemberList(tempMemberEnitys);
					}
					
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				listview.stopLoadMore();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				listview.stopLoadMore();
			}
		});
	}
	
	/**
	 * Needs mAdapter from an earlier tradersMembers success; it appends to mList and hands the
	 * same list back to the adapter.
	 */
	private void loadMoreMemberList(List<MemberEnity> tempMemberEnitys) {
		
		for (int i = 0; i < tempMemberEnitys.size(); i++) {
			mList.add(tempMemberEnitys.get(i));
		}
		mAdapter.update(mList);
		// Judged by this batch, not the total: 40 rows held plus a batch of 5 turns load-more off.
		if (tempMemberEnitys.size() < 20) {
			listview.setPullLoadEnable(false);
		}else {
			listview.setPullLoadEnable(true);
		}
	}
	////////////////////////////////////////////////////////////////////查询记录///////////////////////////////////////
	List<ReportEntity> mReportEntityList;
	/**
	 * mReportEntityList holds every loaded query record; tempReportEntity holds only the latest
	 * page.
	 */
	List<ReportEntity> tempReportEntity;
	/**
	 * 用户或者车商的查询记录
	 */
	private void memberCheckRecord() {
		ProgressUtil.showWaittingDialog(this);
		// Uses reportPage, which is 1 here because changeView and onRefresh call this only at that
		// value.
		WebServiceUtils.getInstance().memberCheckRecord(reportPage, uid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						mReportEntityList = gson.fromJson(apiCallResult.getDataString(),ReportType);
						// A new adapter replaces whatever the list showed before, including
						// appended pages.
						mCheckAdapter = new CheckRecordAdapter(MerchantServiceActivity.this, mReportEntityList);
						listview.setAdapter(mCheckAdapter);
						if (mReportEntityList.size() < 20) {
							listview.setPullLoadEnable(false);
						}else {
							listview.setPullLoadEnable(true);
						}
					}else {
						// API-level failures show the server's message; transport failures only
						// close the dialog.
						Toast.makeText(MerchantServiceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}
		});
	}
	
	/**
	 * Fetches the page in reportPage, which onLoadMore has already advanced, and appends it.
	 */
	private void loadCheckRecord() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().memberCheckRecord(reportPage, uid, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					// Stops the footer before parsing, as in LoadMembers.
					listview.stopLoadMore();
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						tempReportEntity = gson.fromJson(apiCallResult.getDataString(),ReportType);
						loadMoreCheckRecord(tempReportEntity);
					}else {
						Toast.makeText(MerchantServiceActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				listview.stopLoadMore();
				ProgressUtil.closeWaittingDialog();
			}
		});
	}
	
	/**
	 * Needs mCheckAdapter and mReportEntityList from an earlier memberCheckRecord success.
	 */
	private void loadMoreCheckRecord(List<ReportEntity> tempReportEntity) {
		
		for (int i = 0; i < tempReportEntity.size(); i++) {
			mReportEntityList.add(tempReportEntity.get(i));
		}
		mCheckAdapter.update(mReportEntityList);
		if (tempReportEntity.size() < 20) {
			listview.setPullLoadEnable(false);
		}else {
			listview.setPullLoadEnable(true);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when returning from PayActivity or AddNewMemberActivity: member lists always
		// reload page 1 here, while record lists reload only if reportPage is still 1.
		boolean isTraderMember = changeView();
		if (isTraderMember) {
			// Resets only the member counter; reportPage keeps its value.
			page = 1;
			tradersMembers();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.pay_merchant_service:
			Intent intent = new Intent(MerchantServiceActivity.this, PayActivity.class);
			intent.putExtra("type", 21);
			// The result comes back with request code 18; the list is reloaded by onResume rather
			// than from the result.
			startActivityForResult(intent, 18);
			break;
		case R.id.iv_tipe_merchant:
			showDialog();
			break;
		case R.id.lv_add_member:
			// Started without extras; a new member shows up through the reload in onResume.
			Intent intent2 = new Intent(MerchantServiceActivity.this, AddNewMemberActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
	/**
	 * 查询车商 的提示
	 */
	private void showDialog() {
		// Both buttons just dismiss the tip dialog.
		mTipeDialog.setData(new UpdateDialogOperate() {
			
			@Override
			public void executeCommit(String text) {
				mTipeDialog.dismiss();
			}
			
			@Override
			public void executeCancel(String text) {
				if (null != mTipeDialog)
					mTipeDialog.dismiss();
			}
		});
		mTipeDialog.show();
	}
	@Override
	public void onRefresh() {
		// 下拉刷新：重新加载第一页
		page = 1;
		reportPage = 1;
		// With both counters back at 1, changeView refetches page 1 of whichever list this account
		// shows.
		changeView();
		// Stops the refresh header at once, before the asynchronous request returns; the waiting
		// dialog covers the load.
		listview.stopRefresh();
	}
	@Override
	public void onLoadMore() {
		// Each account type shows only one of the two lists; until its first page has loaded,
		// page 1 is requested instead.
		if (mAdapter == null && mCheckAdapter == null) {
			listview.stopLoadMore();
			onRefresh();
			return;
		}
		// Both counters advance although only one list is shown; the other counter is not used by
		// this account's list.
		page++;
		reportPage++;
		// Called here for its return value; with counters above 1 it fetches nothing itself.
		boolean isTraderMember = changeView();
		if (isTraderMember) {
			LoadMembers(page);
		}else {
			loadCheckRecord();
		}
	}


}
