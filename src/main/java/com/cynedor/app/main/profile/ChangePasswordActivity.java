/*
 * Sets up the change-password screen. The title bar shows the verify-password title and a back
 * button that finishes the activity. initView binds the phone number field, the verification code
 * field and the get-code button. The class is declared as the click listener, and onClick has no
 * statements.
 */
package com.cynedor.app.main.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.utils.TitlebarUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private MaterialEditText pho_mumb, receive_ver_code;
	private Button code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_mypassword);
		initTitlebar();
		initView();
	}

	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.title_activity_verify_password);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		pho_mumb = (MaterialEditText) findViewById(R.id.pho_mumb);
		receive_ver_code = (MaterialEditText) findViewById(R.id.receive_ver_code);
		code = (Button) findViewById(R.id.activity_verify_telephone_btn_get_verification_code);
	}

	@Override
	public void onClick(View v) {
	}

}
