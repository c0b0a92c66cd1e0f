/*
 * Lets the user edit a report's remark, capped at 30 characters, and send it to the server.
 * onCreate reads the ReportEntity from the "EmissionEntity" extra, sets up the title bar, fills
 * the EditText with the current remark, then wires a TextWatcher and the submit button. The
 * watcher keeps the character count up to date, trims input past the cap, and enables submit only
 * while the text differs from the loaded remark. After a successful server reply the entity's
 * remark is updated and handed back to the caller with result code 2 under the same extra key.
 */
package com.cynedor.app.main.report;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * @Description 备注activity
 */
public class RemarkActivity extends BaseActivity
{
	// eidttext
	private EditText editText;

	// 确定按钮
	TextView tv_summit;

	// 已经使用字数,键盘管理器,上下文
	TextView used_num;
	private InputMethodManager imm;
	private Context context;

	/**
	 * Remark as loaded, which the watcher compares against; it stays null when no entity arrived,
	 * so the text never equals it and submit stays enabled.
	 */
	private String remark;
	private ReportEntity reportEntity;

	/**
	 * Latest text passed to onTextChanged; afterTextChanged reads it for the length check.
	 */
	private CharSequence tem;
	// 限制输入字数
	private int num = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);

		init();
		initTitlebar();
		initView();
		loadView();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Hides the soft keyboard whenever the screen loses the foreground, including on finish.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void init()
	{
		context = this;
		if (getIntent() != null)
		{
			// Null when the extra is missing; updateRemark later reads the report id from it.
			reportEntity = (ReportEntity) getIntent().getSerializableExtra("EmissionEntity");
		}
		/** 键盘管理器 */
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void initTitlebar()
	{
		/** 标题栏 */
		TitlebarUtil.setTitle(this, R.string.title_activity_remark);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

	}

	private void initView()
	{
		// 找到所有控件
		editText = (EditText) findViewById(R.id.activity_remark_et);
		used_num = (TextView) findViewById(R.id.remark_used_num);
		// 显示已输入字数
		if (reportEntity != null)
		{
			System.out.println(reportEntity.toString());
			if (reportEntity.getRemark() != null)
			{
				remark = reportEntity.getRemark();
			}
			else
			{
				remark = "";
			}
			editText.setText(remark);
			// Puts the cursor after the loaded text, so typing appends.
			editText.setSelection(remark.length());
		}

		// Counter starts from the prefilled text: a loaded remark "abc" shows 3, and no entity
		// shows 0.
		if (!TextUtils.isEmpty(editText.getText().toString()))
		{
			used_num.setText(editText.getText().toString().length() + "");
		}
		else
		{
			used_num.setText("0");
		}
		tv_summit = (TextView) findViewById(R.id.activity_remark_tv_save);
	}

	private void loadView()
	{
		// editText 设置焦点
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		// 显示键盘
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs 200 ms after focus is requested, on a Handler bound to the main thread.
				imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 200);

		editText.addTextChangedListener(new TextWatcher()
		{
			private int start;
			private int before;

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				tem = s;
			}

			public void afterTextChanged(Editable s)
			{
				if (!TextUtils.isEmpty(editText.getText().toString()))
				{
					used_num.setText(editText.getText().toString().length() + "");
				}
				else
				{
					used_num.setText("0");
				}

				start = editText.getSelectionStart();

				before = editText.getSelectionEnd();
				// Over the 30-character cap, the character just before the cursor is removed: with
				// 31 characters and the cursor at 31, the range 30..31 is deleted, leaving 30.
				if (tem.length() > num)
				{
					s.delete(start - 1, before);
					int tempSelection = before;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}

				/**
				 * 若输入框内容改变，确定键使能 反之，若检测不到输入框内容改变，确定键不使能。
				 */
				if (!editText.getText().toString().equals(remark))
				{
					tv_summit.setEnabled(true);
				}
				else
				{
					tv_summit.setEnabled(false);
					// Fires on every edit that brings the text back to the loaded remark, not only
					// on the first display.
					Toast.makeText(RemarkActivity.this, "备注内容没有被修改", Toast.LENGTH_SHORT).show();
				}
			}
		});

		tv_summit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without a connection nothing is sent from here.
				if (isNetworkConnected())
				{
					updateRemark();
				}
			}

		});
	}

	private void updateRemark()
	{
		ProgressUtil.showWaittingDialog(context);
		// Sends the report id with the full current text; the waiting dialog stays up until one of
		// the callbacks below closes it.
		WebServiceUtils.getInstance().updateRemark(reportEntity.getReport_id(), editText.getText().toString(), new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
				// Only a server-reported success changes the entity and closes the screen;
				// otherwise the server's message is shown and the user can retry.
				if (apiResultModel.isSuccess())
				{
					reportEntity.setRemark(editText.getText().toString());
					Intent intent = new Intent();
					intent.putExtra("EmissionEntity", reportEntity);
					setResult(2, intent);
					finish();
				}
				else
				{
					Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
			{
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The dialog is closed on both the success and failure paths, so a failed request
				// doesn't leave it on screen.
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(context, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
			}

		});
	}
}
