/*
 * Dialog that shows a new version number and forwards the two button taps to the
 * UpdateDialogOperate passed to setData. It never dismisses itself, so closing it is up to that
 * callback.
 */
package com.cynedor.app.main.profile;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpadteEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

/**
 * 版本更新提示框：显示新版本号，“立即更新”/“以后再说”交给调用者处理
 */
public class UpdateDialog extends Dialog implements View.OnClickListener {
	private TextView version;
	private TextView ok;
	private TextView cancel;
	private UpdateDialogOperate aDialogOperate;

	public UpdateDialog(Context context) {
		super(context, R.style.user_header_dialog);
		setContentView(R.layout.dialog_update);
		version = (TextView) findViewById(R.id.update_version);
		ok = (TextView) findViewById(R.id.update_ok);
		cancel = (TextView) findViewById(R.id.update_cancel);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * Must be called before either button is tapped, because onClick calls aDialogOperate
	 * directly. update_new_version is a format string whose placeholder receives getVersion.
	 */
	public void setData(UpdateDialogOperate aDialogOperate, UpadteEntity upadteEntity) {
		this.aDialogOperate = aDialogOperate;
		version.setText(String.format(getContext().getString(R.string.update_new_version), upadteEntity.getVersion()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_ok:
			// Both buttons pass an empty string to their callback.
			aDialogOperate.executeCommit("");
			break;
		case R.id.update_cancel:
			aDialogOperate.executeCancel("");
			break;
		}
	}
}
