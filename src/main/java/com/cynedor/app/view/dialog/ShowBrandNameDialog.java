/*
 * A confirmation dialog that shows a message built from a string template and a brand name, and
 * sends taps on its two buttons to an UpdateDialogOperate callback. setData must run before either
 * button is tapped, because onClick calls the callback without a null check. The dialog never
 * dismisses itself, so the callback has to close it.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class ShowBrandNameDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private UpdateDialogOperate aDialogOperate;
    private TextView name,ok,cancel;


    public ShowBrandNameDialog(Context context) {
        super(context, R.style.user_header_dialog);
        this.context = context;
        setContentView(R.layout.dialog_brand_name);
        name = (TextView) findViewById(R.id.dialog_out_of_package_tv_message);
        ok = (TextView) findViewById(R.id.go_payment);
        cancel = (TextView) findViewById(R.id.brand_namecancel);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setData(UpdateDialogOperate aDialogOperate,String brandName){
        String s = String.format(context.getString(R.string.check_brand_name), brandName);
        SpannableString ss = new SpannableString(s);
        // The highlight runs from a fixed character offset of 11 to the end of the formatted text.
        // setSpan throws IndexOutOfBoundsException if the formatted message is shorter than 11
        // characters.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 11, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        name.setText(ss);
        this.aDialogOperate = aDialogOperate;
    }

    @Override
    public void onClick(View v) {
        // Both branches pass an empty string because the callback needs no payload here.
        switch (v.getId()) {
            case R.id.brand_namecancel:
                aDialogOperate.executeCancel("");
                break;
            case R.id.go_payment:
                aDialogOperate.executeCommit("");
                break;
            default:
                break;
        }
    }
}
