/*
 * Shows a confirm/cancel dialog from the dialog_delete_report layout in one of two forms, chosen
 * in setData. The buttons are forwarded to an UpdateDialogOperate: check_ok calls executeCommit
 * and check_cancel calls executeCancel.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class DeleteReportDialog extends Dialog implements View.OnClickListener {

	private Context context;
	private TextView ok;
	private TextView cancel;
	private UpdateDialogOperate aDialogOperate;
	private TextView  title;
	private TextView  content;
	private TextView  content2;
	private ImageView imageView;
	private LinearLayout linear;

	public DeleteReportDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_delete_report);
		ok = (TextView) findViewById(R.id.check_ok);
		cancel = (TextView) findViewById(R.id.check_cancel);
		title =(TextView) findViewById(R.id.text_title);
		content =(TextView)findViewById(R.id.text_content);
		content2 =(TextView)findViewById(R.id.text_content2);
		imageView = (ImageView)findViewById(R.id.dialog_congratulate_tv_message);
		linear = (LinearLayout)findViewById(R.id.lin);
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	/**
	 * When deleteNews is true, the lin container is shown, the image and second text are hidden,
	 * and message is ignored; when it is false, lin is hidden and the image is shown with message
	 * in content2.
	 */
	public void setData(UpdateDialogOperate aDialogOperate,String message,boolean deleteNews) {
		if (deleteNews) {
			imageView.setVisibility(View.GONE);
			content2.setVisibility(View.GONE);
			linear.setVisibility(View.VISIBLE);
		} else {
			linear.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			content2.setVisibility(View.VISIBLE);
			content2.setText(message);
		}
		// The callback must be non-null before any click, because onClick does not check it.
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
