/*
 * Builds a two-button dialog from the dialog_out_of_package layout: go_payment calls executeCommit
 * and cancel calls executeCancel on the UpdateDialogOperate set through setData, both with an
 * empty string.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class LackBalanceDialog extends Dialog implements View.OnClickListener {
	private TextView ok;
	private TextView cancel;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public LackBalanceDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_out_of_package);
		ok = (TextView) findViewById(R.id.go_payment);
		cancel = (TextView) findViewById(R.id.cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Set this before show(); a click with no callback set would throw a NullPointerException in
	 * onClick.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_payment:
			aDialogOperate.executeCommit("");
			break;
		case R.id.cancel:
			aDialogOperate.executeCancel("");
			break;
		}
	}
}
