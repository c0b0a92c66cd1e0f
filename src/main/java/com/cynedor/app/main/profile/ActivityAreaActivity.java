/*
 * Lists activities, first showing the rows cached in the LitePal table, then replacing them with
 * the server's list on each refresh. init loads the cached rows into activityEntities and builds
 * the adapter, and loadView attaches that adapter. onResume or a swipe then calls listRefresh,
 * which asks WebServiceUtils for the list. On success the table is wiped and refilled and the
 * adapter gets the new list; on failure only a toast appears and the old rows stay. A tap opens
 * either the crowdfunding participant screen or a web page.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.profile.adapter.ActivityAdapter;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 活动列表
 */
public class ActivityAreaActivity extends BaseActivity  {
	private String TAG = ActivityAreaActivity.class.getSimpleName();
	private Context context;
	private ListView listView;
	private TextView tv_empty_view;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ActivityEntity activityEntity;
	/**
	 * Backs both the adapter and the item clicks; a successful refresh replaces this reference
	 * with the parsed server list.
	 */
	private List<ActivityEntity> activityEntities;
	private ActivityAdapter activityAdapter;
	private Intent intent;
	private Gson gson;
	private Type listType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_area);
		// init must come before loadView, which attaches the adapter that init creates; initView
		// must also come first, since loadView uses the views it finds.
		init();
		initTitlebar();
		initView();
		loadView();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// With no connection, nothing is requested and the cached rows stay on screen. The spinner
		// is switched on here by hand because setRefreshing does not fire onRefresh; both response
		// handlers switch it off again.
		if (isNetworkConnected()) {
			listView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setRefreshing(true);
			listRefresh();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.v(TAG, "onDestory");
		// The success handler has already replaced the stored rows, so nothing is saved here.
	}

	private void init() {
		context = this;
		gson = new Gson();
		listType = new TypeToken<ArrayList<ActivityEntity>>() {
		}.getType();
		// The rows saved by the last successful refresh, so the list can show before the network
		// answers.
		activityEntities = DataSupport.findAll(ActivityEntity.class);
		activityAdapter = new ActivityAdapter(context, activityEntities);
	}

	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.title_activity_activity_area);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.activity_activity_area_listview);
		tv_empty_view = (TextView) findViewById(R.id.activity_activity_area_tv_empty_view);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_activity_area_swipe);
	}

	private void loadView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.app_basic_blue);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			/**
			 * Called when a swipe gesture triggers a refresh.
			 */
			@Override
			public void onRefresh() {
				listRefresh();
			}
		});
		// The empty view shows whenever the adapter has no rows; its message text is set only when
		// a success callback arrives.
		listView.setEmptyView(tv_empty_view);
		listView.setAdapter(activityAdapter);
		listView.setVisibility(View.VISIBLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps at positions outside activityEntities are ignored.
				if (position < activityEntities.size()) {
					activityEntity = activityEntities.get(position);
					// Type 1 (众筹) opens its participants with the entry as "EmissionEntity".
					// FORWARD_RESULT sends the started activity's result to this activity's caller.
					if (activityEntity.getActive_type() == 1) {
						intent = new Intent(ActivityAreaActivity.this, CrowdfundingParticipantActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						intent.putExtra(
								"EmissionEntity",
								activityEntity);
						startActivity(intent);
					}else if(Util.isStringNotNull(activityEntity.getUrl())){
							intent = new Intent(
									ActivityAreaActivity.this,
									WebActivity.class);
							intent.putExtra("url", activityEntity.getUrl());
							startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
		// Only result code 16 is passed on to this activity's own caller; any other result is only
		// logged.
		if (resultCode == 16) {
			setResult(resultCode);
		}
	}

	/**
	 * 活动列表刷新
	 */
	private void listRefresh() {
		WebServiceUtils.getInstance().crowdfundingList(
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// Both handlers stop the spinner, whether it was started by onResume or by
						// a swipe.
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}
						// Set before the response is checked, so the no-activity message also
						// appears when the server reports an error.
						tv_empty_view.setText(getString(R.string.has_no_activity));
						if (response != null) {
							LogUtils.v(TAG, "success" + response.toString());
							// isSuccess chooses between replacing the cached list and showing the
							// server's msg as a toast; on an error the table and the list are left
							// as they were.
							ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
							if (apiResultModel.isSuccess()) {
								LogUtils.d(TAG, apiResultModel.getDataString());
								// The table is cleared here and refilled as soon as the list is
								// parsed.
								DataSupport.deleteAll(ActivityEntity.class);
								// Replacing the field keeps the item clicks in step with what the
								// adapter shows.
								activityEntities = gson.fromJson(
										apiResultModel.getDataString(), listType);
								// A second copy is saved: saving writes the row id into each
								// entity's id field, and the shown entities must keep the server
								// id that a tap sends on.
								List<ActivityEntity> rows = gson.fromJson(
										apiResultModel.getDataString(), listType);
								// A null or empty list saves nothing, leaving the table empty
								// after the delete.
								if (rows != null && rows.size() > 0) {
									DataSupport.saveAll(rows);
								}
								updateList(activityEntities);
							} else {
								Toast.makeText(context, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (swipeRefreshLayout.isRefreshing()) {
							swipeRefreshLayout.setRefreshing(false);
						}
						if (errorResponse != null) {
							LogUtils.v(TAG, "fail" + errorResponse.toString());
						}
						// Failure leaves both activityEntities and the stored table untouched, so
						// the previously shown rows remain.
						Toast.makeText(context, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateList(List<ActivityEntity> activityEntities) {
		activityAdapter.update(activityEntities);
		listView.setVisibility(View.VISIBLE);
	}
}
