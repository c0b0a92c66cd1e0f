/*
 * Builds a one-button dialog from the dialog_freeaccount layout. A click on check_ok calls
 * executeCommit with an empty string on the UpdateDialogOperate given to setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class FreeAccountDialog extends Dialog implements View.OnClickListener {
	private TextView yes;
	private TextView no;
	private TextView message_title;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public FreeAccountDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_freeaccount);
		yes = (TextView) findViewById(R.id.check_ok);
		yes.setOnClickListener(this);
	}

	/**
	 * Needs to be set before the button is clicked, because onClick calls the callback without a
	 * null check.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}

	public void setTextOk(String ok) {
		yes.setText(ok);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_ok:
			aDialogOperate.executeCommit("");
			break;
		}
	}
}
