package com.cynedor.app.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynedor.app.R;

/**
 * Simple confirm dialog: a title, a message (or a custom content view) and up to two buttons.
 * The setters return the dialog so they can be chained; a part that is never set stays hidden.
 * The buttons do not close the dialog by themselves: their listeners call dismiss().
 */
public class MaterialDialog {
	private Dialog mDialog;
	private TextView mTitle;
	private TextView mMessage;
	private FrameLayout mContent;
	private TextView mPositiveButton;
	private TextView mNegativeButton;

	public MaterialDialog(Context context) {
		mDialog = new Dialog(context, R.style.user_header_dialog);
		mDialog.setContentView(R.layout.dialog_material);
		mTitle = (TextView) mDialog.findViewById(R.id.material_dialog_title);
		mMessage = (TextView) mDialog.findViewById(R.id.material_dialog_message);
		mContent = (FrameLayout) mDialog.findViewById(R.id.material_dialog_content);
		mPositiveButton = (TextView) mDialog.findViewById(R.id.material_dialog_positive);
		mNegativeButton = (TextView) mDialog.findViewById(R.id.material_dialog_negative);
	}

	public MaterialDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setMessage(String message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
		mPositiveButton.setText(text);
		mPositiveButton.setOnClickListener(listener);
		mPositiveButton.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
		mNegativeButton.setText(text);
		mNegativeButton.setOnClickListener(listener);
		mNegativeButton.setVisibility(View.VISIBLE);
		return this;
	}

	/**
	 * Shows the view in place of the message.
	 */
	public MaterialDialog setContentView(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
		mContent.setVisibility(View.VISIBLE);
		return this;
	}

	public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
