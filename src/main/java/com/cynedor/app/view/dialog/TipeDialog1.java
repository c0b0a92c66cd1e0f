/*
 * A single-button dialog with three text lines and a title line, which the caller fills through
 * setters. It also offers calls to recolour the first line and to hide the title or the first
 * line. A tap on confirm calls executeCommit on the callback stored by setData. That callback has
 * to be set before the button is tapped, and the dialog does not dismiss itself.
 */
package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;

public class TipeDialog1 extends Dialog implements View.OnClickListener {

    private Context context;
    private UpdateDialogOperate aDialogOperate;
    private TextView no, yes,message_title,tipe1,tipe2,tipe3,dialog_congratulate_tv_message;


    public TipeDialog1(Context context) {
        super(context, R.style.user_header_dialog);
        this.context = context;
        setContentView(R.layout.dialog_tipe1);
        yes = (TextView) findViewById(R.id.check_ok);
        tipe1 = (TextView) findViewById(R.id.tipe1);
        tipe2 = (TextView) findViewById(R.id.tipe2);
        tipe3 = (TextView) findViewById(R.id.tipe3);
        dialog_congratulate_tv_message= (TextView) findViewById(R.id.dialog_congratulate_tv_message);
        yes.setOnClickListener(this);
    }
    public void setData(UpdateDialogOperate aDialogOperate){
        this.aDialogOperate = aDialogOperate;
    }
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
    /**
     * This colour change persists for the life of the dialog, because no method here restores the
     * layout's original colour.
     */
    public void setTipe1Color(){
        tipe1.setTextColor(Color.parseColor("#fa880f"));
    }
    /**
     * Both hide methods use GONE, so the other views close the gap. No method here makes a hidden
     * view visible again, so setTitle after gone changes text the user cannot see.
     */
    public void gone(){
        dialog_congratulate_tv_message.setVisibility(View.GONE);
    }
    public void goneTipe1(){
        tipe1.setVisibility(View.GONE);
    }
    /**
     * This overloads Dialog.setTitle(CharSequence) instead of overriding it. A call whose argument
     * has the static type String writes into the layout's title view, while a call with a
     * CharSequence argument goes to the window title.
     */
    public void setTitle(String title){
        dialog_congratulate_tv_message.setText(title);
    }
    @Override
    public void onClick(View v) {
        // Only check_ok has a listener, so this single case is the only one reached.
        switch (v.getId()) {
            case R.id.check_ok:
                aDialogOperate.executeCommit("");
                break;
            default:
                break;
        }
    }
}
