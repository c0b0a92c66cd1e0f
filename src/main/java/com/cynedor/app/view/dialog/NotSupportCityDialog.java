/*
 * Builds a single-button notice from the dialog_not_support_city layout. Pressing check_ok calls
 * executeCancel, not executeCommit, with an empty string on the callback set through setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class NotSupportCityDialog extends Dialog implements View.OnClickListener {
	private TextView ok;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public NotSupportCityDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_not_support_city);
		ok = (TextView) findViewById(R.id.check_ok);
		ok.setOnClickListener(this);
	}

	/**
	 * Required before the button is pressed, because onClick does not check for null.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_ok:
			aDialogOperate.executeCancel("");
			break;
		}
	}

}
