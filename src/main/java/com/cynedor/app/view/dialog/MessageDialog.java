/*
 * Builds a general confirm/cancel dialog from the message_dialog layout; callers set its title,
 * body, an extra account line, and both button labels and colours before showing it. check_ok
 * calls executeCommit and check_cancel calls executeCancel on the UpdateDialogOperate set through
 * setData, with an empty string.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class MessageDialog extends Dialog implements View.OnClickListener {
	private TextView yes;
	private TextView no;
	private UpdateDialogOperate aDialogOperate;
	private Context context;
	private TextView message_title;
	private TextView dialog_message_content;
	private TextView tv_content_account;

	public MessageDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.message_dialog);
		yes = (TextView) findViewById(R.id.check_ok);
		no = (TextView) findViewById(R.id.check_cancel);
		message_title = (TextView) findViewById(R.id.dialog_title_message);
		dialog_message_content = (TextView) findViewById(R.id.dialog_message_content);
		tv_content_account = (TextView) findViewById(R.id.tv_content_account);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	/**
	 * Must be set before a button is clicked, because onClick does not check for null.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}

	/**
	 * The account line is made visible only here, and nothing in this class hides it again.
	 */
	public void setContextAccount(String context) {
		tv_content_account.setVisibility(View.VISIBLE);
		tv_content_account.setText(context);
	}

	public void setTextOk(String ok) {
		yes.setText(ok);
	}

	public void setTextNo(String cancel) {
		no.setText(cancel);
	}

	/**
	 * Color.parseColor expects a form such as "#ff0000" and throws IllegalArgumentException for a
	 * string it cannot parse.
	 */
	public void setTextColorOk(String colorOk) {
		yes.setTextColor(Color.parseColor(colorOk));
	}

	/**
	 * Follows the same parsing rule as setTextColorOk, applied to the cancel button.
	 */
	public void setTextColorNo(String colorNo) {
		no.setTextColor(Color.parseColor(colorNo));

	}

	public void setMessageTitle(String title) {
		message_title.setText(title);
	}

	public void setContent(String content) {
		dialog_message_content.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_ok:
			aDialogOperate.executeCommit("");
			break;
		case R.id.check_cancel:
			aDialogOperate.executeCancel("");
			break;
		}
	}
}
