/*
 * Builds a Dialog from the jmui base layout, writing msg into its title view and the two labels
 * onto the buttons. Both buttons share one listener, so the listener has to tell them apart by
 * view id and close the dialog itself, since nothing here dismisses on click.
 */
package com.cynedor.app.utils.jmchatting;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynedor.app.R;

public class DialogCreator {

    /**
     * 带确定（jmui_commit_btn）、取消（jmui_cancel_btn）两个按钮的提示框，两个按钮都交给 listener 处理，
     * 由调用者 show() 和 dismiss()
     */
    public static Dialog createButtonDialog(Context context, String commitText, String cancelText,
                                            String msg, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.user_header_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.jmui_dialog_base_with_button, null);
        dialog.setContentView(view);
        ((TextView) view.findViewById(R.id.jmui_title)).setText(msg);
        Button commit = (Button) view.findViewById(R.id.jmui_commit_btn);
        Button cancel = (Button) view.findViewById(R.id.jmui_cancel_btn);
        commit.setText(commitText);
        cancel.setText(cancelText);
        commit.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        return dialog;
    }
}
