/*
 * Lets the user edit a member's remark name: uid and nickName come from the launching intent and
 * prefill the field. On finish, an empty entry shows a toast, an unchanged name just closes, and a
 * changed one is sent with updateNickName. A successful server reply returns result code 419 with
 * the new name and an update flag, then closes. init must run before initView because initView
 * writes nickName into the field.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 重命名备注名称界面
 * 
 */
public class EditMemberNameActivity extends BaseActivity implements View.OnClickListener {
	TextView tv_nick_back;
	TextView tv_nickname_finish;
	private MaterialEditText edit_nick_name;
	private int uid;
	private String nickName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_member_name);
		setTitle(true);
		init();
		initView();
	}

	private void init() {
		Bundle bundle = getIntent().getExtras();
		// The caller must pass the extras "uid" and "nickName"; an unset nickName leaves the field
		// empty.
		uid = bundle.getInt("uid");
		nickName = bundle.getString("nickName");
	}

	private void initView() {
		tv_nick_back = (TextView) findViewById(R.id.tv_nick_back);
		tv_nickname_finish = (TextView) findViewById(R.id.tv_nickname_finish);
		edit_nick_name = (MaterialEditText) findViewById(R.id.edit_nick_name);
		edit_nick_name.setText(nickName);
		tv_nick_back.setOnClickListener(this);
		tv_nickname_finish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_nick_back:
			finish();
			break;
		case R.id.tv_nickname_finish:
			// The empty check comes first, so a blank entry never reaches the equality test or the
			// server.
			if (StringUtils.isEmpty(edit_nick_name.getText().toString())) {
				Toast.makeText(EditMemberNameActivity.this, "请输入备注名", Toast.LENGTH_SHORT).show();
			} else {
				// An unchanged name closes without a request and without setting a result.
				if (edit_nick_name.getText().toString().equals(nickName)) {
					finish();
				} else {
					updateNickName();
				}
			}
			break;
		}
	}
	/**
	 * 修改成员备注
	 */
	private void updateNickName() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().updateNickName(uid, edit_nick_name.getText().toString(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							ProgressUtil.closeWaittingDialog();
							ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
							// When isSuccess is false the screen stays open so the user can try
							// again.
							if (apiCallResult.isSuccess()) {
								Intent intent = new Intent();
								intent.putExtra("nickName", edit_nick_name.getText().toString());
								intent.putExtra("update", true);
								// 419 is the result code MemberInfoActivity.onActivityResult
								// checks before reading "nickName".
								setResult(419, intent);
								finish();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						// A network failure only closes the dialog and shows a toast; the screen
						// stays open with the typed name.
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(EditMemberNameActivity.this, "网络开小差，请耐心稍后", Toast.LENGTH_SHORT).show();
					}

				});
	}

}
