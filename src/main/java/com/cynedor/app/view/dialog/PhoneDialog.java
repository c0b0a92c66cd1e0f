/*
 * Builds a confirm/cancel dialog from the dialog_phone layout, using its own check_phone_ok and
 * check_phone_cancel ids rather than the check_ok and check_cancel ids of the other dialogs. These
 * buttons call executeCommit and executeCancel on the callback from setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class PhoneDialog extends Dialog implements View.OnClickListener {
	private TextView ok;
	private TextView cancel;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public PhoneDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_phone);

		ok = (TextView) findViewById(R.id.check_phone_ok);
		cancel = (TextView) findViewById(R.id.check_phone_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Must be called before show(), because a click with no callback set throws in onClick.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_phone_cancel:// 确认取消
			aDialogOperate.executeCancel("");
			break;
		case R.id.check_phone_ok:
			aDialogOperate.executeCommit("");
			break;
		}
	}
}
