/*
 * A confirmation dialog that shows how many uses an action needs and how many remain, with the
 * tail of each line highlighted. Taps on its two buttons go to an UpdateDialogOperate callback.
 * setData both stores the callback and builds the text, so it must run before show and before any
 * tap. The dialog does not dismiss itself on either button.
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

public class UsePackageDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private UpdateDialogOperate aDialogOperate;
    private TextView cancel, ok, use_overage ,remain_overage;
    /**
     * Neither of these two ints is read or written anywhere in this class.
     */
    private int string1, string2;


    public UsePackageDialog(Context context) {
        super(context, R.style.user_header_dialog);
        this.context = context;
        setContentView(R.layout.dialog_uer_report_opportunities);
        ok = (TextView) findViewById(R.id.commit);
        cancel = (TextView) findViewById(R.id.cancel);
        use_overage = (TextView) findViewById(R.id.use_overage);
        remain_overage = (TextView) findViewById(R.id.remain_overage);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setData(UpdateDialogOperate aDialogOperate,int overage) {
        this.aDialogOperate = aDialogOperate;
        // The required count is always formatted as 1; only the remaining overage comes from the
        // caller.
        String s1 = String.format(context.getString(R.string.need_to_use_overage), 1);
        SpannableString ss1 = new SpannableString(s1);
        // Only the last two characters are highlighted. setSpan throws IndexOutOfBoundsException
        // if the formatted text is shorter than two characters.
        ss1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), ss1.length()-2, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        use_overage.setText(ss1);

        String s = String.format(context.getString(R.string.remain_overage), overage);
        SpannableString  ss = new SpannableString(s);
        // Unlike the line above, this span starts at a fixed offset of 11 and runs to the end, so
        // the formatted remain_overage text must be at least 11 characters long or setSpan throws.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)), 11, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        remain_overage.setText(ss);
    }

    @Override
    public void onClick(View v) {
        // Both branches pass an empty string because the callback needs no payload.
        switch (v.getId()) {
            case R.id.cancel:
                aDialogOperate.executeCancel("");
                break;
            case R.id.commit:
                aDialogOperate.executeCommit("");
                break;
            default:
                break;
        }
    }
}
