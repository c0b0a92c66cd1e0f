/*
 * Shows the fixed activity_authenticingn layout under the title "车商服务"; the title bar's left
 * button only closes the screen.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.os.Bundle;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.utils.TitlebarUtil;

/**
 * 已提交认证界面
 */
public class AuthenticingnActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authenticingn);
		initTitle();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "车商服务");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
