/*
 * Shows a member's phone, remark name and monthly amount from intent extras, plus a paged list of
 * the member's check records in an XListView with pull-to-refresh and load-more. The first page is
 * fetched in onCreate and on refresh, which builds a new CheckRecordAdapter over mlist; later
 * pages are appended to mlist by loadCheckRecord. page holds the last requested page and is rolled
 * back when a load-more request fails. The name can be edited in place by toggling between a
 * TextView and an EditText, or taken from a result with code 419.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.tool.carmerchant.adapter.CheckRecordAdapter;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 成员详情界面
 * 
 */
public class MemberInfoActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private TextView member_phone;
	private TextView tv_nick_name;
	private TextView member_month_query;
	private XListView mlistview;
	private String nickName = "";
	private int uid;
	private String phone;
	/**
	 * Shown as monthQuery times 15 with "元"; for example 3 becomes "45元".
	 */
	private int monthQuery;
	private Gson gson = new Gson();
	private CheckRecordAdapter mCheckAdapter;
	/**
	 * Replaced by each first-page fetch; load-more appends into this same list, which the adapter
	 * was built with.
	 */
	List<ReportEntity> mlist;
	/**
	 * Gson target type ArrayList<ReportEntity>, set in initData before any request parses a reply.
	 */
	Type listType;
	/**
	 * Last requested page; reset to 1 on refresh, raised before each load-more request and lowered
	 * again if that request fails.
	 */
	int page = 1;
	/**
	 * Set when onActivityResult accepts a returned name.
	 */
	private boolean isUpdate = false;
	List<ReportEntity> tempReportEntity;
	private TextView iv_edit_nick_name;
	private EditText edit_nick_name;
	/**
	 * True while the EditText is shown; the next tap on the edit button sends the name instead of
	 * entering edit mode.
	 */
	private boolean isEdit = false;
	private String editedStr = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_info);
		initTitle();
		initData();
		initView();
		// Runs after initView because the callbacks use mlistview and build the adapter.
		memberCheckRecord();
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "成员详情");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Reads the keys "id", "phone", "month_query" and "nickname"; the launching intent must
		// carry extras.
		uid = bundle.getInt("id");
		phone = bundle.getString("phone");
		monthQuery = bundle.getInt("month_query");
		nickName = bundle.getString("nickname");
		listType = new TypeToken<ArrayList<ReportEntity>>() {
		}.getType();
	}

	private void initView() {
		member_phone = (TextView) findViewById(R.id.member_phone);
		member_month_query = (TextView) findViewById(R.id.member_month_query);
		mlistview = (XListView) findViewById(R.id.member_check_listview);
		tv_nick_name = (TextView) findViewById(R.id.tv_nick_name);
		iv_edit_nick_name = (TextView) findViewById(R.id.iv_edit_nick_name);
		iv_edit_nick_name.setOnClickListener(this);
		edit_nick_name = (EditText) findViewById(R.id.edit_nick_name);
		tv_nick_name.setText(nickName);
		member_phone.setText(phone);
		// Multiplication binds before string concatenation, so 2 gives "30元", not "215元".
		member_month_query.setText(monthQuery * 15 + "元");

		mlistview.setXListViewListener(this);
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(true);
		mlistview.setVisibility(View.VISIBLE);
	}

	/**
	 * 车商成员查询记录
	 */
	private void memberCheckRecord() {
		ProgressUtil.showWaittingDialog(this);
		// Always asks for page 1, whatever the page field holds.
		WebServiceUtils.getInstance().memberCheckRecord(1, uid, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						// Replaces mlist with a fresh list, dropping pages appended by earlier
						// load-more calls.
						mlist = gson.fromJson(apiCallResult.getDataString(), listType);
						updateList(mlist);
					} else {
						// stopRefresh is called here and on failure because on success updateList
						// ends the refresh instead.
						mlistview.stopRefresh();
						Toast.makeText(MemberInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				mlistview.stopRefresh();
				Toast.makeText(MemberInfoActivity.this, "网络开小差，请耐心稍后", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				mlistview.stopRefresh();
				Toast.makeText(MemberInfoActivity.this, "网络开小差，请耐心稍后", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 车商成员查询记录(加载更多)
	 */
	private void loadCheckRecord(int page) {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().memberCheckRecord(page, uid, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					mlistview.stopLoadMore();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						tempReportEntity = gson.fromJson(apiCallResult.getDataString(), listType);
						loadMoreCheckRecord(tempReportEntity);
					} else {
						Toast.makeText(MemberInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				mlistview.stopLoadMore();
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page; for example page 3 fails, page returns to 2, and the retry asks for 3
				// again.
				MemberInfoActivity.this.page--;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				mlistview.stopLoadMore();
				MemberInfoActivity.this.page--;
			}
		});
	}

	/**
	 * 加载更多查询记录
	 * 
	 * @param tempReportEntity
	 */
	private void loadMoreCheckRecord(List<ReportEntity> tempReportEntity) {
		// Appends in place into mlist, the list the adapter already holds, then hands it to
		// update.
		for (int i = 0; i < tempReportEntity.size(); i++) {
			mlist.add(tempReportEntity.get(i));
		}
		mCheckAdapter.update(mlist);
		// A page with fewer than 20 entries disables load-more; exactly 20 keeps it on, so a final
		// full page needs one more, empty request before it turns off.
		if (tempReportEntity.size() < 20) {
			mlistview.setPullLoadEnable(false);
		} else {
			mlistview.setPullLoadEnable(true);
		}
	}

	private void updateList(List<ReportEntity> reportEntities) {
		if (reportEntities.size() < 20) {
			mlistview.setPullLoadEnable(false);
		} else {
			mlistview.setPullLoadEnable(true);
		}
		// Builds a new adapter on every first-page load; setSelection(0) then scrolls back to the
		// top.
		mCheckAdapter = new CheckRecordAdapter(this, mlist);
		mlistview.setAdapter(mCheckAdapter);
		mCheckAdapter.update(reportEntities);
		mlistview.setVisibility(View.VISIBLE);
		mlistview.setSelection(0);
		mlistview.stopRefresh();
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		page = 1;
		memberCheckRecord();
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		// With no adapter yet (first page never loaded), load-more fetches page 1 instead of
		// advancing page.
		if (mCheckAdapter == null) {
			mlistview.stopLoadMore();
			memberCheckRecord();
			return;
		}
		page++;
		loadCheckRecord(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_nick_name:
			// First tap copies the shown name into the EditText and swaps in the finish icon; a
			// second tap sends the name.
			if(isEdit){
				updateNickName();
			}else{
				iv_edit_nick_name.setText("完成");
				tv_nick_name.setVisibility(View.GONE);
				edit_nick_name.setVisibility(View.VISIBLE);
				String str = tv_nick_name.getText().toString();
				edit_nick_name.setText(str);				
				Drawable drawable = getResources().getDrawable(R.drawable.finish_edit);
				// setCompoundDrawables draws only with bounds set, so bounds are taken from the
				// drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				iv_edit_nick_name.setCompoundDrawables(drawable, null, null, null);
				isEdit = true;
			}
			break;
		}
	}
	
	/**
	 * 更新成员昵称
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
							if (apiCallResult.isSuccess()) {
								// On success the view swaps back to the TextView with the saved
								// name and the edit icon, and edit mode ends.
								iv_edit_nick_name.setText("编辑");
								Drawable drawable = getResources().getDrawable(R.drawable.edit_nick_name);
								drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
								iv_edit_nick_name.setCompoundDrawables(drawable, null, null, null);
								editedStr = edit_nick_name.getText().toString();
								tv_nick_name.setVisibility(View.VISIBLE);
								edit_nick_name.setVisibility(View.GONE);
								tv_nick_name.setText(editedStr);
								isEdit = false;
							}else{
								// Staying in edit mode lets the next tap retry with the same text.
								isEdit = true;
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						super.onFailure(statusCode, headers, responseString, throwable);
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(MemberInfoActivity.this, "网络开小差，请耐心稍后", Toast.LENGTH_SHORT).show();
						// Network failure also keeps edit mode so the user can retry.
						isEdit = true;
					}

				});
	}

	/**
	 * onActivityResult修改昵称后使用
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only request 418 with result 419, the code EditMemberNameActivity sets after a
		// successful rename.
		if (requestCode == 418 && resultCode == 419) {
			isUpdate = true;
			if (data != null) {
				tv_nick_name.setText(data.getStringExtra("nickName"));
			}
		}
	}

}
