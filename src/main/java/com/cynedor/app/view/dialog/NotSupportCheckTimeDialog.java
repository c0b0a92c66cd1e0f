/*
 * Builds a confirm/cancel dialog that fills two formatted resource strings: one from a name and a
 * begin and end time, with the name coloured orange, and one from the begin time alone. check_ok
 * calls executeCommit and check_cancel calls executeCancel on the callback from setData.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class NotSupportCheckTimeDialog extends Dialog implements View.OnClickListener {
	private TextView   ok;
	private TextView   cancle;
	private TextView   time;
	private TextView   create_time;
	private UpdateDialogOperate aDialogOperate;
	private Context context;

	public NotSupportCheckTimeDialog(Context context) {
		super(context, R.style.user_header_dialog);
		this.context = context;
		setContentView(R.layout.dialog_not_support_time_layout);
		time = (TextView)findViewById(R.id.dialog_not_support_time_tv_service_time);
		create_time = (TextView)findViewById(R.id.whether_vin_check);
		cancle = (TextView)findViewById(R.id.check_cancel);
		ok = (TextView)findViewById(R.id.check_ok);
		cancle.setOnClickListener(this);
		ok.setOnClickListener(this);
	}
	public void setData(UpdateDialogOperate aDialogOperate,String name, String begin_time ,String end_time){
		 this.aDialogOperate = aDialogOperate;
		 // The resource is filled in the order name, begin_time, end_time; a null name would print
		 // as "null" here and then throw at name.length() below.
		 String text = String.format(context.getString(R.string.brand_support_check_time),name,begin_time,end_time);
		// The span covers characters 0 to name.length(), so it lines up with the name only if the
		// resource string starts with that placeholder; for the name "ABC", it colours the first
		// three characters.
		SpannableString spannable = new SpannableString(text);
		 // highlight the brand name at the start of the text
		 spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);	 
		 time.setText(spannable);
		// This second text uses only begin_time and goes to the view looked up as
		// whether_vin_check.
		String createText = String.format(context.getString(R.string.brand_create_report), begin_time);
		create_time.setText(createText);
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
