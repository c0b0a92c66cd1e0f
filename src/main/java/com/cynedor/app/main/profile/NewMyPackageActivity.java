/*
 * Shows the account's package balances. From this screen the user can open purchase, gift and
 * voucher records or pay for more. onCreate sets up the title bar and views, then
 * getPackageOverage fetches the balances. Its JSON-object success callback stores the total,
 * parses the data into NewPackage, fills the labels through initDataView and then sets section
 * visibility and tip texts by role in isShowView. The fields filled there are what onClick later
 * tests, and a payment result with the matching codes runs the same fetch again.
 */
package com.cynedor.app.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.home.PayActivity;
import com.cynedor.app.main.home.VouchersActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.vin.entity.NewPackage;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMyPackageActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_new_pay,tv_query_present,tv_residue_package;
	private TextView package_pay;
	private LinearLayout total_tipe_package,package_frozen_assets,package_member_tipe;
	private LinearLayout lv_package_virtual,lv_package_present,lv_package_common;
	private TextView tv_frozen,tv_virtual_present;//冻结,代金券
	private TextView tv_package_merchant_tipe,tv_frozen_line,lv_package_virtual_line;
	private TextView my_identity_tip1,my_identity_tip2,my_identity_tip3;
	
	/**
	 * Copied from the last successful response. Until one arrives they stay 0, so taps on the gift
	 * and voucher rows show a toast instead of opening a page.
	 */
	private int role,freeze,give_num,coupons,tatal_num;
	private int package_overage;//套餐余量
	private NewPackage mNewPackage;
	private Gson gson=new Gson();
	/**
	 * Record page URLs from the response. common_url is null until data loads, and onClick then
	 * treats it as having no purchase record.
	 */
	private String common_url,present_url;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its children, and the views must exist
		// before getPackageOverage's callback writes into them.
		setContentView(R.layout.activity_new_my_package);
		initTitle();
		initView();
		getPackageOverage();
	}
	
	private void initView() {
		tv_new_pay = (TextView) findViewById(R.id.tv_new_pay);
		tv_query_present = (TextView) findViewById(R.id.tv_query_present);
		tv_residue_package = (TextView) findViewById(R.id.tv_residue_package);
		package_pay = (TextView) findViewById(R.id.package_pay);
		total_tipe_package = (LinearLayout) findViewById(R.id.total_tipe_package);
		package_frozen_assets = (LinearLayout) findViewById(R.id.package_frozen_assets);
		tv_package_merchant_tipe = (TextView) findViewById(R.id.tv_package_merchant_tipe);
		package_member_tipe = (LinearLayout) findViewById(R.id.package_member_tipe);
		lv_package_virtual = (LinearLayout) findViewById(R.id.lv_package_virtual);
		tv_frozen = (TextView) findViewById(R.id.tv_frozen);
		tv_frozen_line = (TextView) findViewById(R.id.tv_frozen_line);
		tv_virtual_present = (TextView) findViewById(R.id.tv_virtual_present);
		lv_package_present = (LinearLayout) findViewById(R.id.lv_package_present);
		lv_package_common = (LinearLayout) findViewById(R.id.lv_package_common);
		lv_package_virtual_line = (TextView) findViewById(R.id.lv_package_virtual_line);
		my_identity_tip1 = (TextView) findViewById(R.id.my_identity_tip1);
		my_identity_tip2 = (TextView) findViewById(R.id.my_identity_tip2);
		my_identity_tip3 = (TextView) findViewById(R.id.my_identity_tip3);
		
		// Only these four views react to taps, and onClick tells them apart by view id.
		lv_package_present.setOnClickListener(this);
		lv_package_virtual.setOnClickListener(this);
		lv_package_common.setOnClickListener(this);
		package_pay.setOnClickListener(this);
		
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "我的资产");
		TitlebarUtil.showLeftFirstButton(NewMyPackageActivity.this)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// showRightFirstButton is called twice for the same button: once to give it the help icon
		// and once to make it open the help page in WebActivity.
		TitlebarUtil.showRightFirstButton(NewMyPackageActivity.this)
				.setBackgroundResource(R.drawable.mypackage_help);
		TitlebarUtil.showRightFirstButton(NewMyPackageActivity.this)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NewMyPackageActivity.this, WebActivity.class);
						intent.putExtra("url", URLTools.WEB_CHOICES_HELP);
						startActivity(intent);
					}
				});
	}
	
	
	/**
	 * The waiting dialog is closed in every success and failure callback, whether or not the call succeeded.
	 */
	public void getPackageOverage() {
		// Called from onCreate and again from onActivityResult after a payment, so each call
		// overwrites the fields and labels with fresh values.
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().newPackageOverage(
				new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ProgressUtil.closeWaittingDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONArray errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ProgressUtil.closeWaittingDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ProgressUtil.closeWaittingDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONArray response) {
					super.onSuccess(statusCode, headers, response);
					ProgressUtil.closeWaittingDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					super.onSuccess(statusCode, headers, responseString);
					ProgressUtil.closeWaittingDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					ProgressUtil.closeWaittingDialog();
					// A null body leaves the previous values on screen. A result that isSuccess
					// rejects does the same, but also shows the server message as a toast.
					if (response != null) {
						ApiCallResult<Object> apiCallResult = URLTools
								.getCommonApiResult(response);
						if (apiCallResult.isSuccess()) {
							try {
								// The total is read from the top-level response, not from the data
								// object. It must be stored before initDataView runs, because that
								// method prints it.
								tatal_num = response.getInt("total");
								mNewPackage = gson.fromJson(apiCallResult.getDataString(),
										NewPackage.class);
								initDataView(mNewPackage);
								// Role is read after the labels are filled, so the amounts are
								// shown even when no role branch matches.
								role = mNewPackage.getRole();
								isShowView(role);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							Toast.makeText(NewMyPackageActivity.this, 
									apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
						}

					}

				}

				
			});
	}
	
	/**
	 * Copies the parsed counts into fields that onClick tests later, then shows each amount as its
	 * count times 15. For example, common 3 and present 2 show 45元 and 30元, while the total
	 * appears as a bare number and coupons as a count.
	 */
	private void initDataView(NewPackage mNewPackage) {
		freeze = mNewPackage.getFreeze();
		give_num = mNewPackage.getPresent();
		common_url = mNewPackage.getCommon_url();
		present_url = mNewPackage.getPresent_url();
		package_overage = mNewPackage.getCommon();
		coupons = mNewPackage.getCoupons();
		
		tv_new_pay.setText(String.valueOf(package_overage*15)+"元");
		tv_query_present.setText(String.valueOf(give_num*15)+"元");
		tv_residue_package.setText(String.valueOf(tatal_num*15));
		
		tv_virtual_present.setText(coupons+"张");
		// Here the suffix is joined before String.valueOf, which gives the same text: freeze 4
		// shows 60元.
		tv_frozen.setText(String.valueOf(freeze*15+"元"));
	}

	/**
	 * Each role is tested with its own if, so a value other than 0, 1 or 2 leaves the current
	 * visibility and tip texts unchanged.
	 */
	private void isShowView(int roleId) {
		if (roleId == 0) {
			persionalUser();
		}
		// Role 1 shows the pay button and member section but does not touch the frozen-assets or
		// voucher rows, which keep whatever visibility they already have.
		if (roleId == 1) {
			total_tipe_package.setVisibility(View.VISIBLE);
			package_pay.setVisibility(View.VISIBLE);
			tv_package_merchant_tipe.setVisibility(View.GONE);
			
			package_member_tipe.setVisibility(View.VISIBLE);
			tv_frozen_line.setVisibility(View.GONE);
			
			my_identity_tip1.setText(R.string.mypackage_dealer_tipe1);
			my_identity_tip2.setText(R.string.mypackage_dealer_tipe2);
			my_identity_tip3.setText(R.string.mypackage_dealer_tipe3);
		}
		// Role 2 hides the pay button and voucher row, and shows the frozen-assets row with its
		// divider line.
		if (roleId == 2) {
			total_tipe_package.setVisibility(View.VISIBLE);
			package_pay.setVisibility(View.GONE);
			tv_package_merchant_tipe.setVisibility(View.GONE);
			
			package_frozen_assets.setVisibility(View.VISIBLE);
			lv_package_virtual.setVisibility(View.GONE);
			lv_package_virtual_line.setVisibility(View.GONE);
			
			package_member_tipe.setVisibility(View.VISIBLE);
			tv_frozen_line.setVisibility(View.VISIBLE);
			
			my_identity_tip1.setText(R.string.mypackage_member_tipe1);
			my_identity_tip2.setText(R.string.mypackage_member_tipe2);
			my_identity_tip3.setText(R.string.mypackage_member_tipe3);
		}
	}

	/**
	 * Role 0 layout: the first two tip lines take the personal strings and the third tip line is
	 * hidden.
	 */
	private void persionalUser() {
		package_pay.setVisibility(View.VISIBLE);
		total_tipe_package.setVisibility(View.VISIBLE);
		package_frozen_assets.setVisibility(View.GONE);
		lv_package_virtual.setVisibility(View.VISIBLE);
		lv_package_virtual_line.setVisibility(View.VISIBLE);
		
		tv_frozen_line.setVisibility(View.GONE);
		
		my_identity_tip1.setText(R.string.mypackage_persional_dealer_tipe2);
		my_identity_tip2.setText(R.string.mypackage_persional_dealer_tipe3);
		my_identity_tip3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.lv_package_common:
			// Purchase records open only when Util.isStringNotNull accepts the URL.
			if(!Util.isStringNotNull(common_url)){
				Toast.makeText(this, "没有购买记录", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent(NewMyPackageActivity.this,
						WebActivity.class);
				intent.putExtra("url", common_url);
				startActivity(intent);
			}
			break;
		case R.id.lv_package_present:
			// This branch is gated on the gift count rather than on present_url, which is passed
			// on as it is.
			if(give_num==0){
				Toast.makeText(this, "没有赠送记录", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent(NewMyPackageActivity.this,
						WebActivity.class);
				intent.putExtra("url", present_url);
				startActivity(intent);
			}
			break;
		case R.id.lv_package_virtual:
			if(coupons==0){
				Toast.makeText(this, "您暂无代金券", Toast.LENGTH_SHORT).show();
			}else{
				intent = new Intent(NewMyPackageActivity.this,
						VouchersActivity.class);
				intent.putExtra("isHide",true);
				startActivity(intent);
			}
			break;
		case R.id.package_pay:
			intent = new Intent(NewMyPackageActivity.this,
					PayActivity.class);
			// Request code 18 is what onActivityResult matches to decide on a reload; type 21 is
			// passed to PayActivity.
			intent.putExtra("type", 21);
			startActivityForResult(intent, 18);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.v("NewMyPackageActivity", "requestCode="+requestCode+"resultCode="+resultCode);
		// Only request 18 with result 19 reloads. Any other result, including a cancelled payment,
		// keeps the balances already shown.
		if(requestCode == 18 && resultCode ==19){
			getPackageOverage();
		}
	}


}
