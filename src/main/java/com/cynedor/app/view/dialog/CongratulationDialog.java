/*
 * Builds a one-button dialog from the dialog_congratulation layout with two text lines the caller
 * can set. A click on the check_ok view goes to the UpdateDialogOperate set through setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class CongratulationDialog extends Dialog implements View.OnClickListener {
	private TextView yes;
	private UpdateDialogOperate aDialogOperate;
	private Context context;
	private TextView tipe1;
	private TextView tipe2;
	private TextView dialog_congratulate_tv_message;
	
	public CongratulationDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_congratulation);
		yes = (TextView) findViewById(R.id.check_ok);
		tipe1=(TextView)findViewById(R.id.tipe1);
		tipe2=(TextView)findViewById(R.id.tipe2);
		yes.setOnClickListener(this);
	}

	/**
	 * Must be set before the user can click, because onClick calls executeCommit on this field
	 * without a null check.
	 */
	public void setData(UpdateDialogOperate aDialogOperate) {
		this.aDialogOperate = aDialogOperate;
	}
	public void setTipe1(String tipe) {
		tipe1.setText(tipe);
	}
	public void setTipe2(String tipe) {
		tipe2.setText(tipe);
	}
	
	public void setTextOk(String ok){
		yes.setText(ok);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_ok:
			// The dialog does not dismiss itself here, so the callback decides whether to close
			// it.
			aDialogOperate.executeCommit("");
			break;
		}
	}
}
