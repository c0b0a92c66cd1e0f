/*
 * Shows a VIN code with confirm and cancel buttons and reports the choice to an
 * UpdateDialogOperate: check_ok calls executeCommit and check_cancel calls executeCancel, each
 * with an empty string.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class CopyQueryDialog extends Dialog implements View.OnClickListener {
	private TextView ok;
	private TextView cancel;
	private UpdateDialogOperate aDialogOperate;
	private Context context;
	private TextView vin;

	public CopyQueryDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_wether_check_vin_layout);
		vin = (TextView) findViewById(R.id.whether_vin_check);
		ok = (TextView) findViewById(R.id.check_ok);
		cancel = (TextView) findViewById(R.id.check_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Sets the displayed code and the callback together; call this before show(), since onClick
	 * uses the callback unchecked.
	 */
	public void setData(UpdateDialogOperate aDialogOperate, String vinCode) {
		vin.setText(vinCode);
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
