/*
 * Points screen. It loads the user's score, a count and today's sign-in status from the server,
 * then styles the sign-in button by that status. Sign-in is sent only when the loaded status is 0
 * and a network is available. A successful sign-in or exchange reloads the data, so the screen
 * shows the server's values. Because today_sign_status starts at -1, sign-in taps do nothing until
 * the first load succeeds.
 */
package com.cynedor.app.main.profile.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.entity.ScoressEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ScoressActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_scoress_score;
	private TextView tv_today_sign;
	private TextView tv_scoress_exchange;
	private TextView tv_scoress_count;
	/**
	 * -1 until loaded. 0 allows a sign-in tap; 1 makes changeSignInStatus show the signed-in
	 * label.
	 */
	private int today_sign_status = -1;

	/**
	 * Created in initView, which onCreate calls before initScoressData parses any response.
	 */
	private Gson gson;
	private ScoressEntity scoressEnitiy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scoress);
		initTitle();
		initView();
		initScoressData();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "我的积分");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		this.tv_today_sign = (TextView) findViewById(R.id.tv_today_sign);
		tv_scoress_score = (TextView) findViewById(R.id.tv_scoress_score);
		tv_scoress_count = (TextView) findViewById(R.id.tv_scoress_count);
		tv_scoress_exchange = (TextView) findViewById(R.id.tv_scoress_exchange);
		tv_scoress_exchange.setOnClickListener(this);
		tv_today_sign.setOnClickListener(this);
		gson = new Gson();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_today_sign:// 签到
			// A status of 1 or -1 ignores the tap, so sign-in is not sent twice and is not sent
			// before data arrives.
			if (isNetworkConnected() && today_sign_status == 0) {
				chageSignStatus();
			}
			break;
		case R.id.tv_scoress_exchange:// 兑换
			if (isNetworkConnected()) {
				scoressExchange();
			}
			break;
		}
	}

	private void initScoressData() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().scoress(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				if (response != null) {
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {
						// Numbers are appended to "" to become text. The sign-in flag then drives
						// the button style.
						scoressEnitiy = gson.fromJson(apiResultModel.getDataString(), ScoressEntity.class);
						tv_scoress_score.setText(scoressEnitiy.getScore() + "");
						tv_scoress_count.setText(scoressEnitiy.getCount() + "");
						today_sign_status = scoressEnitiy.getToday_sign();
						changeSignInStatus();
					} else {
						Toast.makeText(ScoressActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(ScoressActivity.this, responseString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}

		});
	}

	/**
	 * No waiting dialog is shown here. On success it reloads the data so the button picks up the
	 * new status from the server.
	 */
	private void chageSignStatus() {
		WebServiceUtils.getInstance().signIn(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {
						Toast.makeText(ScoressActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
						initScoressData();
					} else {
						Toast.makeText(ScoressActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ScoressActivity.this, "签到失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	private void scoressExchange() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().scoressExchange(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				if (response != null) {
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {
						Toast.makeText(ScoressActivity.this, "恭喜您成功兑现"
								+ tv_scoress_count.getText().toString() + "次查询机会", Toast.LENGTH_SHORT).show();
						initScoressData();
					} else {
						Toast.makeText(ScoressActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(ScoressActivity.this, "兑换失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}

		});
	}

	/**
	 * Any status other than 1, including 0 and -1, shows "签到" in the tab_discover_gb colour. The
	 * exchange button always gets that colour. Both backgrounds must be GradientDrawable, or the
	 * casts fail.
	 */
	private void changeSignInStatus() {
		if (today_sign_status == 1) {
			tv_today_sign.setText("已签到");
			GradientDrawable myGrad = (GradientDrawable) tv_today_sign.getBackground();
			myGrad.setColor(getResources().getColor(R.color.dialog_copy_text_cancel));
		} else {
			tv_today_sign.setText("签到");
			GradientDrawable myGrad = (GradientDrawable) tv_today_sign.getBackground();
			myGrad.setColor(getResources().getColor(R.color.tab_discover_gb));
		}
		GradientDrawable myGrad = (GradientDrawable) tv_scoress_exchange.getBackground();
		myGrad.setColor(getResources().getColor(R.color.tab_discover_gb));
	}
}
