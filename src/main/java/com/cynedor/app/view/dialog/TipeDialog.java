/*
 * A dialog with one confirm button and three text lines that the caller fills through setters. A
 * tap on confirm calls executeCommit on the callback stored by setData. That callback has to be
 * set before the button can be tapped, and the dialog leaves dismissing to it.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class TipeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private UpdateDialogOperate aDialogOperate;
    private TextView no, yes,message_title,tipe1,tipe2,tipe3;


    public TipeDialog(Context context) {
        super(context, R.style.user_header_dialog);
        this.context = context;
        setContentView(R.layout.dialog_tipe);
        // Only the confirm button is looked up and given a listener, so it is the only view whose
        // taps reach onClick.
        yes = (TextView) findViewById(R.id.check_ok);
        tipe1 = (TextView) findViewById(R.id.tipe1);
        tipe2 = (TextView) findViewById(R.id.tipe2);
        tipe3 = (TextView) findViewById(R.id.tipe3);
        yes.setOnClickListener(this);
    }
    public void setData(UpdateDialogOperate aDialogOperate){
        this.aDialogOperate = aDialogOperate;
    }
    /**
     * The three setters write straight into the layout's views, so each can be called before or
     * after show.
     */
    public void setTipe1(String tipe){
        tipe1.setText(tipe);
    }
    public void setTipe2(String tipe){
        tipe2.setText(tipe);
    }
    public void setTipe3(String tipe){
        tipe3.setText(tipe);
    }
    public void setTextOk(String ok){
        yes.setText(ok);
    }
    @Override
    public void onClick(View v) {
        // An empty string is passed because the callback needs no payload.
        switch (v.getId()) {
            case R.id.check_ok:
                aDialogOperate.executeCommit("");
                break;
            default:
                break;
        }
    }
}
