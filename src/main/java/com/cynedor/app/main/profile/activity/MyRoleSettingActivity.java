/*
 * Lets the user choose between two roles, personal (0) or dealer (1), starting from the role
 * passed in the launching intent's "my_role" extra. The check mark of the chosen row is shown and
 * the other one hidden, both on entry and on each tap. Each tap also sends the new role to the
 * server through myRole. Success closes the screen with a toast, a rejected result shows the
 * server message and leaves the screen open, and a transport failure shows a fixed message.
 */
package com.cynedor.app.main.profile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class MyRoleSettingActivity extends BaseActivity implements View.OnClickListener {
	private int my_role = 0;
	private RelativeLayout rv_role_personal, rv_role_dealer;
	private ImageView iv_personal, iv_role_dealer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_role_setting);
		init();
		initTitle();
		// init must run before initView, because initView chooses the visible check mark from
		// my_role.
		initView();
	}

	/**
	 * The launching intent must carry extras, because getExtras returns null without them and the
	 * getInt call would then throw. A missing key yields 0, the personal role.
	 */
	private void init() {
		//0 个人  1 经销商
		my_role = this.getIntent().getExtras().getInt("my_role");
	}

	private void initTitle() {

		TitlebarUtil.setTitle(this, "身份");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initView() {
		rv_role_personal = (RelativeLayout) findViewById(R.id.rv_role_personal);
		rv_role_dealer = (RelativeLayout) findViewById(R.id.rv_role_dealer);
		rv_role_personal.setOnClickListener(this);
		rv_role_dealer.setOnClickListener(this);

		iv_personal = (ImageView) findViewById(R.id.iv_personal);
		iv_role_dealer = (ImageView) findViewById(R.id.iv_role_dealer);
		// Any value other than 0 is treated as dealer.
		if (my_role == 0) {
			iv_personal.setVisibility(View.VISIBLE);
			iv_role_dealer.setVisibility(View.GONE);
		} else {
			iv_personal.setVisibility(View.GONE);
			iv_role_dealer.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_role_personal:
			iv_personal.setVisibility(View.VISIBLE);
			iv_role_dealer.setVisibility(View.GONE);
			// The mark and field change before the request is sent and are not reverted if it
			// fails.
			my_role = 0;
			setMyRole();
			break;
		case R.id.rv_role_dealer:
			iv_personal.setVisibility(View.GONE);
			iv_role_dealer.setVisibility(View.VISIBLE);
			my_role = 1;
			setMyRole();
			break;
		}
	}

	private void setMyRole() {
		// Every tap starts a new request, so tapping the already selected row sends the same role
		// again.
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().myRole(my_role, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject obj) {
				super.onSuccess(statusCode, headers, obj);
				// The waiting dialog is closed inside each branch below, so a null body leaves
				// this handler without closing it.
				if (obj != null) {
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(obj);
					if (apiResultModel.isSuccess()) {
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(MyRoleSettingActivity.this, "提交成功！", Toast.LENGTH_SHORT).show();
						MyRoleSettingActivity.this.finish();
					} else {
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(MyRoleSettingActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();

					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String str, Throwable throwable) {
				super.onFailure(statusCode, headers, str, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(MyRoleSettingActivity.this, "程序员在开小差，请耐心等待", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
