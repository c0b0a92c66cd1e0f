/*
 * Shows the trader certification screen: Picasso loads the image at URLTools.URL_TRADER into
 * iv_merchant_approve, and tapping the welcome text opens CarMerchantActivity. The title bar's
 * left button only closes the screen.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.utils.TitlebarUtil;
import com.squareup.picasso.Picasso;

public class MerchantApproveActivity extends BaseActivity {
	private ImageView iv_merchant_approve;
	private TextView merchant_approve_welcome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_approve);
		initTitle();
		init();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "车商认证");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void init() {
		iv_merchant_approve = (ImageView) findViewById(R.id.iv_merchant_approve);
		merchant_approve_welcome = (TextView) findViewById(R.id.merchant_approve_welcome);
		// Picasso loads asynchronously, so the image appears after download completes.
		Picasso.with(this).load(URLTools.URL_TRADER).into(iv_merchant_approve);
		merchant_approve_welcome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MerchantApproveActivity.this, CarMerchantActivity.class);
				startActivity(intent);
				// Finishing right after the start removes this screen from the back stack, so back
				// from CarMerchantActivity does not return here.
				finish();
			}
		});
	}
}
