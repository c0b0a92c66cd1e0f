/*
 * Lets the user type feedback and submit it, or call a service hotline. A text watcher caps the
 * input by a weighted length in which ASCII counts half. It also updates the used-count label and
 * enables the submit button only while text is present. Submitting, when the network is connected,
 * shows a waiting dialog and sends the text through WebServiceUtils, then either finishes with a
 * success toast or shows the server's message. The hotline dialog is built once and reused, and
 * its confirm button starts a phone call.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.cynedor.app.view.dialog.MaterialDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private TextView tv_summit, used_num,tv_call,tv_feedback_call;
	/**
	 * Upper bound on the weighted length from calculateLength, not on the character count: 200
	 * allows up to 400 ASCII characters or 200 other characters.
	 */
	private static final int MAX_COUNT = 200;
	private EditText et_feedback;
	
	/**
	 * Built on the first hotline request and kept for later ones.
	 */
	private MaterialDialog materialDialog_call;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		init();
		initTitlebar();
		initView();
		loadView();
	}

	private void init() {
		context = this;
	}

	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.title_activity_feedback);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		used_num = (TextView) findViewById(R.id.text_used_num);
		et_feedback = (EditText) findViewById(R.id.activity_feedback_et);
		tv_summit = (TextView) findViewById(R.id.activity_feedback_tv_summit);
		tv_feedback_call=(TextView) findViewById(R.id.tv_feedback_call);
		tv_feedback_call.setOnClickListener(this);
	}

	private void loadView() {
		tv_summit.setOnClickListener(this);
		// Places the cursor at the end of any existing text before the length watcher is attached.
		et_feedback.setSelection(et_feedback.length());
		et_feedback.addTextChangedListener(mTextWatcher);
	}
	private TextWatcher mTextWatcher = new TextWatcher() {
		// Cursor bounds captured at the start of afterTextChanged; they are moved back as
		// characters are removed.
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,int count) {
		}
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		public void afterTextChanged(Editable s) {
			editStart = et_feedback.getSelectionStart();
			editEnd = et_feedback.getSelectionEnd();
			// The watcher is detached while it edits s, because each delete would otherwise fire
			// afterTextChanged again inside this loop.
			et_feedback.removeTextChangedListener(mTextWatcher);
			// Each pass deletes the character before the cursor, plus any selected range, and
			// moves the cursor back one, until the weighted length is 200 or less.
			while (calculateLength(s.toString()) > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			et_feedback.setSelection(editStart);
			et_feedback.addTextChangedListener(mTextWatcher);
			// Counter and submit state are refreshed after trimming so they reflect the final
			// text; the button is enabled for any non-empty text.
			setLeftCount();
			 if (s.length() > 0) {
		        	tv_summit.setEnabled(true);
		        } else {
		        	tv_summit.setEnabled(false);
		        }
		}
	};

	/**
	 * Weights each char: codes 1 to 126 add 0.5, every other char adds 1, and the total is rounded
	 * half up. For example "abc" gives 1.5 and returns 2, and "中a" also gives 1.5 and returns 2.
	 */
	private long calculateLength(CharSequence c) {
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return Math.round(len);
	}

	private void setLeftCount() {
		used_num.setText(String.valueOf(getInputCount()));
	}

	private long getInputCount() {
		return calculateLength(et_feedback.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_feedback_tv_summit: // 发送反馈
			// With no network the click does nothing here.
			if (this.isNetworkConnected()) {
				this.sendFeedback();
			}
			break;
		case R.id.tv_feedback_call: //拨打电话
			showTelephoneDialog();
			break;
		}
	}

	// 发送反馈
	private void sendFeedback() {
		ProgressUtil.showWaittingDialog(this);
		// The text is sent as it stands; trimming to the limit has already happened in the
		// watcher.
		WebServiceUtils.getInstance().feeback(
				et_feedback.getText().toString(), new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response !=null) {
							// On a non-null body the waiting dialog closes, then the server's
							// result decides between a success toast that ends the activity and a
							// toast with the server's message that keeps the text for another try.
							ProgressUtil.closeWaittingDialog();
							ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
							if (apiResultModel.isSuccess()) {
								Toast.makeText(context, FeedbackActivity.this.getString(R.string.msg_summit_success), Toast.LENGTH_SHORT).show();
								FeedbackActivity.this.finish();
							} else {
								Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						// A failed request closes the dialog and shows a generic failure toast,
						// leaving the activity open.
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(FeedbackActivity.this, FeedbackActivity.this.getString(R.string.msg_summit_fail), Toast.LENGTH_SHORT).show();
					}
		});
	}
	
	/**
	 * 拨打客服热线
	 */
	private void showTelephoneDialog() {
		// Lazy creation means the button listeners below are attached only once.
		if (materialDialog_call == null) {
			materialDialog_call = new MaterialDialog(this);
			materialDialog_call
					.setTitle(getString(R.string.are_you_sure_call_the_hotline))
					.setMessage(getString(R.string.cynedor_hotline))
					.setPositiveButton(getString(R.string.call),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									materialDialog_call.dismiss();
									callServiceHotline();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									materialDialog_call.dismiss();
								}
							});
		}
		materialDialog_call.show();
	}
	
	private void callServiceHotline() {
		// ACTION_CALL starts the call directly instead of opening the dialer with the number.
		Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
		startActivity(intent);
	}
	
}
