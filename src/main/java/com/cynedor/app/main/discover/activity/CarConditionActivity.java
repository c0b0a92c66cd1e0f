/*
 * Shows the car-condition circle summary passed in the launching intent, highlights its counts,
 * and sends the user to publishing, their own records, the share page or login. onCreate reads the
 * "activityData" extra, binds and fills the views, then asks the server whether the logged-in user
 * has already published cars, which decides the button label. On return, request code 15 (login)
 * re-runs that query, and request code 46 (publishing) passes result 319 with its extras, or
 * result 47, on to this screen's caller and closes this screen. onResume fetches activityData
 * again, and the click handlers read whatever value was fetched last.
 */
package com.cynedor.app.main.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.ActivityEntity;
import com.cynedor.app.main.discover.entity.MyConditionEntity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * 车况圈
 */
public class CarConditionActivity extends BaseActivity implements
		View.OnClickListener {

	TextView tv_add_car_condition;
	TextView total_share_car;
	TextView tv_days;
	TextView tv_people_num;
	private TextView tv_publish_num; 
	private TextView tv_car_today_num;
	TextView text;
	TextView tv_activity;

	/**
	 * Set only by the success callback of getMyConditionData and null until then; it is passed as
	 * the "myCondition" extra to MyVehicleConditionActivity.
	 */
	MyConditionEntity myConditionEntity;

	/**
	 * Starts as the intent extra and is replaced by each successful fetch from onResume; the text
	 * views are filled from it only once, in initDataView.
	 */
	ActivityEntity activityData;
	Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before initDataView because it supplies activityData, and initView must
		// run before it because it assigns the text views that initDataView writes to.
		setContentView(R.layout.activity_car_condition);
		initTitle();
		init();
		initView();
		initDataView();
		getMyConditionData();
	}

	private void init() {
		// The launching intent must carry extras, but the "activityData" value itself may be null,
		// since initDataView and the click handlers check for null.
		activityData = (ActivityEntity) getIntent().getExtras().getSerializable(
				"activityData");

		gson = new Gson();
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "车况圈荣誉榜");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TitlebarUtil.showRightFirstButton(this).setBackgroundResource(
				R.drawable.jmui_chat_detail);
		TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CountEvent cEvent1 = new CountEvent("my_car_condition");
				// The analytics event is tagged with the stored user name, or with "unLogin" when
				// there is none; the two click handlers below use the same pattern.
				if (!StringUtils.isEmpty(SharedPreferencesUtil
						.getUserName(CarConditionActivity.this))) {
					cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(CarConditionActivity.this));
				} else {
					cEvent1.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(CarConditionActivity.this, cEvent1);
				if (hasLogined()) {
					// Only members (my_number true) can open their own records; myConditionEntity
					// is still null if the membership query has not returned yet.
					if (activityData != null && activityData.isMy_number()) {
						Intent intent = new Intent(CarConditionActivity.this, MyVehicleConditionActivity.class);
						intent.putExtra("myCondition", myConditionEntity);
						startActivity(intent);
					} else {
						Toast.makeText(CarConditionActivity.this, "您尚未加入车况圈", Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(CarConditionActivity.this, LoginActivity.class);
					intent.putExtra("type", 8);
					// Request code 15 re-fetches the condition data in onActivityResult.
					startActivityForResult(intent, 15);
				}
			}
		});
	}

	private void initView() {
		tv_add_car_condition = (TextView) findViewById(R.id.tv_add_car_condition);
		total_share_car = (TextView) findViewById(R.id.total_share_car);
		tv_days = (TextView) findViewById(R.id.tv_days);
		tv_people_num = (TextView) findViewById(R.id.tv_people_num);
		tv_activity = (TextView) findViewById(R.id.tv_activity);
		tv_publish_num = (TextView) findViewById(R.id.tv_publish_num);
		tv_car_today_num = (TextView) findViewById(R.id.tv_car_today_num);
		text = (TextView) findViewById(R.id.text);
		
		tv_activity.setOnClickListener(this);
		tv_add_car_condition.setOnClickListener(this);
	}

	private void initDataView() {
		if (activityData != null) {
			total_share_car.setText("" + activityData.getTotal()); // 累积共享车源
			tv_days.setText("" + activityData.getDays() + "天"); // 天数
			tv_people_num.setText("" + activityData.getUsers()); // 人数
			tv_publish_num.setText("" + activityData.getPublish()); // 发布数
			tv_car_today_num.setText("" + activityData.getToday());
			// This label comes from the intent data; for logged-in users, getMyConditionData later
			// overwrites it based on car_total.
			if (activityData.getMy_number()) {
				tv_add_car_condition.setText("继续发布车源");
			} else {
				tv_add_car_condition.setText("我也要一起加入");
			}

			
			// The format fills the today, publish and users values, in that order, into the
			// car_num string template.
			String s = String.format(getString(R.string.car_num),activityData.getToday(),activityData.getPublish(),activityData.getUsers());
			
			SpannableString ss1 = new SpannableString(s);

			String publishStr = "" + activityData.getPublish();
			String userStr = "" +activityData.getUsers();
			String todayStr = ""+activityData.getToday();
			// Each span's bounds are the template's fixed character counts plus the digit counts
			// of the numbers, so changing the template wording or the argument order means
			// changing the constants 6, 10, 12 and 16. Here, with publish 120 (3 digits) and users
			// 30 (2 digits), the first span runs from 6 to length − 21.
			ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),6, (ss1.length() -
					16 - publishStr.length() - userStr.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The second span starts after 10 fixed characters plus the digits of today; for
			// example, with today 5 and users 30 it runs from 11 to length − 14.
			ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),10+ todayStr.length(), (ss1.length() -
					12 - userStr.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			// The third span starts after 16 fixed characters plus the digits of today and
			// publish, and stops 6 characters before the end; for example, with today 5 and
			// publish 120 it starts at 20.
			ss1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)),todayStr.length() + 16+ publishStr.length(), (ss1.length() -
					6),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			text.setText(ss1);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_car_condition:
			CountEvent cEvent = new CountEvent("issue_car");
			if (!StringUtils
					.isEmpty(SharedPreferencesUtil.getUserName(this))) {
				cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
			} else {
				cEvent.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(this, cEvent);
			// Publishing uses request code 46, and onActivityResult forwards its outcome;
			// logged-out users go to login under code 15 instead.
			if (hasLogined()) {

				Intent intent = new Intent(this, IssueCarEnterActivity.class);
				startActivityForResult(intent, 46);
			} else {

				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			}
			break;
		case R.id.tv_activity:
			CountEvent cEvent1 = new CountEvent("car_condition_activity");
			if (!StringUtils
					.isEmpty(SharedPreferencesUtil.getUserName(this))) {
				cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
			} else {
				cEvent1.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(this, cEvent1);
			// Without activityData there is no share page to open, so the event is still recorded
			// but nothing is launched.
			if (activityData == null) {
				break;
			}
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("showShare", true);
			intent.putExtra("isArticle", true);
			intent.putExtra("name", activityData.getShare_title());
			intent.putExtra("share_desc", activityData.getShare_desc());
			intent.putExtra("share_img", activityData.getShare_image());
			intent.putExtra("share_url", activityData.getShare_page());
			// The same page address is used as the share link and as the page to load.
			intent.putExtra("url", activityData.getShare_page());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void getMyConditionData() {

		// Logged-out users get the join label at once, with no network call.
		if (hasLogined()) {
			WebServiceUtils.getInstance().myCommunity(
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);

							if (response != null) {

								ApiCallResult<Object> apiCallResult = URLTools
										.getCommonApiResult(response);
								if (apiCallResult.isSuccess()) {
									myConditionEntity = gson
											.fromJson(
													apiCallResult
															.getDataString(),
													MyConditionEntity.class);
									// A car_total above zero means the user has published before,
									// so the button invites them to keep publishing.
									if (myConditionEntity.getCar_total() > 0) {
										tv_add_car_condition.setText("继续发布车源");
									} else {
										tv_add_car_condition.setText("我也要一起加入");
									}
								}
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, String responseString,
								Throwable throwable) {
							// On failure the label stays as initDataView set it.
							super.onFailure(statusCode, headers, responseString,
									throwable);
						}
					});
		} else {
			tv_add_car_condition.setText("我也要一起加入");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, including right after onCreate.
		activityData();
	}

	private void activityData() {
		WebServiceUtils.getInstance().activityData(
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);

						if (response != null) {

							ApiCallResult<Object> apiCallResult = URLTools
									.getCommonApiResult(response);
							if (apiCallResult.isSuccess()) {
								// Only the field is replaced here; the text views keep the values
								// shown by initDataView.
								activityData = gson.fromJson(
										apiCallResult.getDataString(),
										ActivityEntity.class);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both login paths use code 15, and the query re-runs whatever the resultCode is, so a
		// cancelled login only repeats the logged-out label.
		if (requestCode == 15) {
			getMyConditionData();
		}
		// The 319 branch needs data to read the publish result, while the 47 branch below runs even
		// when data is null.
		if(data!=null){
			if (requestCode == 46 && resultCode == 319) {
				Intent intent = new Intent();
				// IssueCarEnterActivity sends "total" and "presented", which the caller reads.
				intent.putExtra("total", data.getIntExtra("total", 1));
				intent.putExtra("presented", data.getBooleanExtra("presented", false));
				setResult(319, intent);
				finish();
			}
		}
		// Result 47 is passed on with an empty intent because the caller needs no data for it.
		if (requestCode == 46 && resultCode == 47) {
			Intent intent = new Intent();
			setResult(47, intent);
			finish();
		}
	}
}
