/*
 * Adds a member by phone number after SMS verification. Typing exactly 11 characters enables the
 * code button, and getVerificationCode asks the server to send a code. On success it sets
 * hasReceiveVerificationCode, clears the code field and starts a 60-second MyCount timer that
 * locks the button. The add button runs addMember, which needs that flag and a code of at least 4
 * characters, posts phone and code, and closes the screen on success. The flag survives
 * instance-state saves, and the timer is cancelled in onDestroy.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AddNewMemberActivity extends BaseActivity {
	TextView add_new_member;
	EditText et_add_member;
	/** 获取验证码按钮 */
	Button member_verification_code;
	/** 收到的验证码 */
	EditText member_phone_code;
	/** 倒数计时 */
	MyCount mc;
	/** 是否收到验证码 */
	private boolean hasReceiveVerificationCode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_member);
		initTitle();
		initView();
	}

	private void initView() {
		add_new_member = (TextView) findViewById(R.id.add_new_member);
		et_add_member = (EditText) findViewById(R.id.et_add_member_phone);
		member_verification_code = (Button) findViewById(R.id.member_verification_code);
		member_phone_code = (EditText) findViewById(R.id.member_phone_code);
		add_new_member.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 添加新成员
				String phoneNum = et_add_member.getText().toString();
				addMember(phoneNum);
			}
		});
		member_verification_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取验证码
				getVerificationCode();
			}
		});
		et_add_member.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// This watcher only ever enables the button, at exactly 11 characters. Shorter
				// text leaves it as it was; onTick is the only place that disables it.
				if (s.length() == 11) {
					member_verification_code.setEnabled(true);
				}
			}
		});
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "添加新成员");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 
	 * @param phone
	 *            成员手机号码，添加成功后返回到上个页面
	 */
	private void addMember(final String phone) {
		// Checks run in this order: number format, network, then the received-code flag. Any
		// failure stops before a request is sent.
		if (!Util.isPhoneNumberValid(this, phone))
			return;
		if (!isNetworkConnected()) {
			return;
		}
		// The flag becomes true only after a successful send response, or when it is restored from
		// saved state, so adding is refused until a code has been requested.
		if (!hasReceiveVerificationCode) {
			Toast.makeText(this, R.string.please_get_verification_code_first, Toast.LENGTH_SHORT).show();
		} else {
			// Only a lower bound is enforced. For example, "123" is rejected with a toast and no
			// dialog is shown, while "1234" or anything longer goes on to the request.
			if (member_phone_code.getText().toString().length() < 4) {
				Toast.makeText(this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The waiting dialog opened here is closed by each failure callback, and by the
			// success callback once a response body has been parsed.
			ProgressUtil.showWaittingDialog(this);
			// 调用接口
			WebServiceUtils.getInstance().addMember(phone, member_phone_code.getText().toString(), new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
						ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
						// 对接口返回的结果进行解析
						ProgressUtil.closeWaittingDialog();
						if (apiCallResult.isSuccess()) {
							Toast.makeText(AddNewMemberActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
							// The screen closes only when the API reports success; otherwise the
							// server's message is shown and the user stays on this form.
							finish();
						} else {
							Toast.makeText(AddNewMemberActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					ProgressUtil.closeWaittingDialog();
					// The raw response text from the failed request is shown as the toast message.
					Toast.makeText(AddNewMemberActivity.this, responseString, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					ProgressUtil.closeWaittingDialog();
					Toast.makeText(AddNewMemberActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// Unlike addMember, the network check here comes before the number check.
		if (!isNetworkConnected()) {
			return;
		}
		// 检验手机号码格式
		if (!Util.isPhoneNumberValid(this, et_add_member.getText().toString()))
			return;
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().memberSendMsm(et_add_member.getText().toString(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog is closed before the body is inspected, so it is dismissed even when
				// the response is null.
				ProgressUtil.closeWaittingDialog();
				if (null != response) {
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {
						hasReceiveVerificationCode = true;
						// 成功
						member_phone_code.setText("");
						Toast.makeText(AddNewMemberActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
						countDown();

					} else {
						// 失败 result
						Toast.makeText(AddNewMemberActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				// A toast is shown only when a response body came back.
				if (null != responseString) {
					Toast.makeText(AddNewMemberActivity.this, R.string.msg_send_verification_code_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(AddNewMemberActivity.this, R.string.msg_send_verification_code_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 倒数60s
	 */
	private void countDown() {
		// Focus moves to the code input so the user can type the code they received.
		member_phone_code.requestFocus();
		// One timer is created and reused for every later successful send.
		if (mc == null) {
			// Runs for 60000 ms in total, ticking every 1000 ms.
			mc = new MyCount(60000, 1000);
		}
		mc.start();
	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Disabling on every tick keeps the button locked for the whole countdown.
			member_verification_code.setEnabled(false);
			// Integer division drops the fraction, so 59400 ms remaining shows as "59s".
			member_verification_code.setText((millisUntilFinished / 1000) + "s");
		}

		@Override
		public void onFinish() {
			// After the countdown, the button is re-enabled only if the phone field still holds 11
			// characters; the label is reset either way.
			if (et_add_member.getEditableText().length() == 11) {
				member_verification_code.setEnabled(true);
			}
			member_verification_code.setText(R.string.get_verification_code);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the flag means a recreated activity does not force a new code request. The key
		// must match the one read in onRestoreInstanceState.
		outState.putBoolean("hasReceiveVerificationCode", hasReceiveVerificationCode);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the flag back under the same key, which gives false if the key is absent.
		hasReceiveVerificationCode = savedInstanceState.getBoolean("hasReceiveVerificationCode");
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any pending ticks from updating views after the activity is destroyed.
		if (mc != null) {
			mc.cancel();
		}
		super.onDestroy();
	}
}
