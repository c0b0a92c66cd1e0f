/*
 * Builds a confirm/cancel dialog from the dialog_switch_account layout: check_ok triggers
 * executeCommit and check_cancel triggers executeCancel on the callback given to setData, each
 * passing an empty string.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class LoginDialog extends Dialog implements View.OnClickListener {
	private TextView yes;
	private TextView no;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public LoginDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_switch_account);
		yes = (TextView) findViewById(R.id.check_ok);
		no = (TextView) findViewById(R.id.check_cancel);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	/**
	 * onClick uses this callback without a null check, so it must be set before either button can
	 * be pressed.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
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
