/*
 * Builds a one-button notice from the dialog_tipe layout with three text lines, set through
 * setTipe1 to setTipe3, and a button label the caller can set. check_ok calls executeCommit with
 * an empty string on the callback from setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class MyTipeDialog extends Dialog implements View.OnClickListener {
	private TextView yes;
	private TextView no;
	private UpdateDialogOperate aDialogOperate;
	private Context context;
	private TextView message_title;
	private TextView tipe1;
	private TextView tipe2;
	private TextView tipe3;

	public MyTipeDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_tipe);
		yes = (TextView) findViewById(R.id.check_ok);
		tipe1=(TextView)findViewById(R.id.tipe1);
		tipe2=(TextView)findViewById(R.id.tipe2);
		tipe3=(TextView)findViewById(R.id.tipe3);
		yes.setOnClickListener(this);
	}

	/**
	 * Store the callback before showing the dialog, because onClick calls it unchecked.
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
	public void setTipe3(String tipe) {
		tipe3.setText(tipe);
	}
	
	public void setTextOk(String ok){
		yes.setText(ok);
	}
	@Override
	public void onClick(View v) {
		// Only check_ok has a listener, so this switch handles a single case and the dialog never
		// calls executeCancel.
		switch (v.getId()) {
		case R.id.check_ok:
			aDialogOperate.executeCommit("");
			break;
		}
	}
}
