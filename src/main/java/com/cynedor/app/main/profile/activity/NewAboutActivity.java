/*
 * Shows an about page with the installed version name prefixed by "V", plus a row that opens a
 * fixed about page address in WebActivity. getCurrentVer must run before initView, because
 * initView reads the version through getVerName, which looks up package info by packageName.
 */
package com.cynedor.app.main.profile.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.utils.TitlebarUtil;

/**
 * 新的关于我们界面
 *
 */
public class NewAboutActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout linear_legal_information;
	private Intent intent;
	private TextView setting_version;
	private String packageName;//app的包名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_about);
		getCurrentVer();
		initView();
		initTitle();
	}


	private void initTitle() {

		TitlebarUtil.setTitle(this, "关于我们");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		linear_legal_information = (LinearLayout) findViewById(R.id.linear_legal_information);
		linear_legal_information.setOnClickListener(this);
		// If the package lookup fails, verName is null and string concatenation shows "Vnull".
		setting_version = (TextView) findViewById(R.id.setting_version);
//当前软件的版本号
		setting_version.setText("V"+getVerName(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_legal_information:

			// The page address is passed under the "url" extra key.
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://api.carapp.example/about.html");

			startActivity(intent);
			break;
		}
	}

	/**
	 * 获取当前版本的版本名
	 * @param context
	 * @return
	 */
	private String getVerName(Context context) {
		// Null is returned when the package is not found, because the exception is caught and
		// ignored.
		String verName = null;
	    int verCode;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName,0).versionCode;
			verName = context.getPackageManager().getPackageInfo(packageName,0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	/**
	 * 获取当前包名
	 */

	private void getCurrentVer(){
		// Stores this app's own package name for getVerName; nothing else in the class assigns it.
		packageName=getPackageName();
	}


}
