/*
 * Shows the about screen. The back button finishes the activity, the version line joins the app
 * name with the version name, and three text rows each open WebActivity with a "url" extra. Two
 * rows load HTML pages bundled in the assets folder, and the questions row loads the URL constant
 * from URLTools. onCreate must run initView before loadView, since loadView sets text and
 * listeners on the views that initView looks up.
 */
package com.cynedor.app.main.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.utils.TitlebarUtil;

/**
 * describe: 关于车当家
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_version,tv_about,tv_agreement,tv_q_and_a;
	/**
	 * Reused by every tap; each click replaces it with a fresh Intent before starting WebActivity.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitlebar();
		initView();
		loadView();
	}
	
	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.title_activity_about);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		tv_version = (TextView) findViewById(R.id.activity_about_tv_version);
		tv_about = (TextView) findViewById(R.id.activity_about_tv_about_us);
		tv_agreement = (TextView) findViewById(R.id.activity_about_tv_agreement);
		tv_q_and_a = (TextView) findViewById(R.id.activity_about_tv_q_and_a);
	}
	private void loadView(){
		// Produces, for example, "<app name> v1.2" when the version name is "1.2".
		tv_version.setText(getString(R.string.app_name) + " v" + getVersionName());
		tv_about.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_q_and_a.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view match no case and do nothing.
		switch (v.getId()) {
		case R.id.activity_about_tv_about_us:
			//关于我们
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/about-us.html");
			startActivity(intent);
			break;
		case R.id.activity_about_tv_q_and_a:
			//常见问题
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", URLTools.WEB_Q_AND_A_URL);
			startActivity(intent);
			break;
		case R.id.activity_about_tv_agreement:
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "file:///android_asset/agreement.html");
			startActivity(intent);
			break;

		}
	}
}
