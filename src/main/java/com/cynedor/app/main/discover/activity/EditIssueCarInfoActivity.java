/*
 * Lets the user edit an already published car listing: it loads the listing for the car_id it was
 * started with, fills the form, and sends the edited values and photos back as a multipart PUT.
 * Startup runs init, initTitle, initView and initData in that order; getData fetches the listing,
 * initMyEditData copies it into fields and builds the photo grid, and a message with what 88 later
 * makes initDataView fill the widgets on the main thread. Two lists are shared throughout:
 * tempSelectBitmap holds the photos to upload, and mResults holds the grid cells plus a trailing
 * add-picture placeholder. On submit, a timer posts what 1 to handler, run() enqueues the upload,
 * and its callback reports back through mHandler with the success or fail code.
 */
package com.cynedor.app.main.discover.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.TagAdapter;
import com.cynedor.app.main.discover.entity.EditIssueCarBean;
import com.cynedor.app.main.discover.entity.NewCityEntity;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.TagEntity;
import com.cynedor.app.main.discover.imageUtils.BitmapUtils;
import com.cynedor.app.main.discover.imageUtils.ImageItem;
import com.cynedor.app.main.discover.widget.DatePickerDialog;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.tool.carmerchant.activity.AuthenticingnActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantApproveActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantServiceActivity;
import com.cynedor.app.main.tool.carmerchant.enity.TraderInfo;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.LimitNumberUtil;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.MessageDialog;
import com.cynedor.app.view.dialog.TipeDialog1;
import com.cynedor.app.view.dialog.WheelViewDialog;
import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布车源
 */

public class EditIssueCarInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for PhotoPickerActivity, matched in onActivityResult together with RESULT_OK.
	 */
	private static final int PICK_PHOTO = 1;
	private MaterialEditText edit_sale_description;//车评编辑框
	private TextView tv_match;//车源和报告一致
	private TextView accessory_indicators_no, accessory_indicators_yes;//仪表和车辆配件
	private TextView tv_insurance_yes, tv_insurance_no;//商业保险
	private GridView noScrollgridview;//照片的Gridview
	private GridAdapter adapter;//照片适配器
	Intent intent;
	private TextView issue_carinfo;//发布车辆的按钮
	private ImageButton imbt_ispublish_report;// 发布时是否公开车辆报告
	private EditText edit_mileage_issueinfo;//表显里程
	private RelativeLayout lv_regist_time;//上牌时间
	private RelativeLayout lv_conformity;//车源和报告
	private RelativeLayout lv_select_city;//选择城市
	private TextView tv_select_city;//选择城市的提示语句
	private TextView tv_select_time;//上牌时间提示语句
	private TextView issueinfo_model_number;//发布车源车型
	private TextView issueinfo_vin_number;//发布车源VIN码
	private TagCloudLayout tag_appearance_color;//外观颜色的标签布局
	private TagCloudLayout tag_interior_color;//内饰颜色的标签布局
	private TagCloudLayout tag_tipes;//车源tags标签
	/**
	 * Five labels, so match must stay within 1 to 5 for the lookup in initDataView.
	 */
	private static final String[] MATCH_LEVELS = new String[]{"非常吻合 ", "比较吻合", "一般吻合", "不吻合", "非常不吻合"};
	private DatePickerDialog mDatePickerDialog;//上牌时间
	private Gson gson;
	private List<String> appearanceList;//外观颜色
	private List<String> interiorList;//内饰颜色
	private List<String> tipesList;//Tag
	private EditText edit_selling_price;//编辑销售价格
	/**
	 * -1 means no city is chosen, and submit refuses while it stays -1; initMyEditData replaces it
	 * with the listing's city and the city picker result replaces it again.
	 */
	private int city_id = -1;
	private TextView aggree_cynedor;//同意车到的声明
	private List<TagEntity> mTagList;
	private TagAdapter mTagTipesAdapter;
	private Type listType;
	private TagBaseAdapter mInteriorAdapter;
	private TagBaseAdapter mAdapterAppear;
	private ImageView issueinfo_brand_logo;

	private Type type;
	private WheelViewDialog mWheelViewDialog;
	private MessageDialog mMessageDialog;
	private TipeDialog1 mTipeDialog;
	private TextView tv_select_num_pic;
	private String vin = "";//车源vin码
	private String series = "";//车源车
	private String logoUrl = "";//logo地址
	/**
	 * Mirrors isPublic for the report toggle (true when isPublic is 1), so the next tap knows
	 * which icon and value to switch to.
	 */
	private boolean isSelector = false;//发车是否公开
	private List<Photos> mList;
	/**
	 * Sent as the "open" form field.
	 */
	private int isPublic = 0;//不公开传0，公开传1
	private int tempTag = -1;
	/**
	 * Both flags hold 0 or 1 and are sent as the "insurance" and "index" form fields.
	 */
	private int isInsurance = 0;
	private int isIndicators = 0;
	private String locCity = "";
	private int location;
	List<NewCityList> mCityList;
	private NewCityList cityEntity;
	private List<NewCityEntity> newList;
	private String description = "";
	/**
	 * Dash-joined tag indices sent as "tips", for example "1-3"; it starts as the listing's tags
	 * and tagData rebuilds it on submit.
	 */
	private String tips = "";
	/**
	 * Scratch string that tagData builds the tag list in; it is reset to empty after a failed
	 * validation and after each upload outcome.
	 */
	String temp = "";
	private String price;
	private String miles;
	EditIssueCarBean mEditIssueCarBean;
	/**
	 * Registration date as "year-month" without zero padding, for example "2015-6"; if it is
	 * empty, submit is blocked.
	 */
	private String date1 = "";
	/**
	 * Both colors are 1-based positions in their four-item tag clouds, so 1 is the first label.
	 */
	private int body_color = 1;
	private int inner_color = 1;
	/**
	 * Match level from 1 to 5, defaulting to 2 until the listing loads.
	 */
	private int match = 2;
	private int car_id;
	/**
	 * Tag indices from the server as strings; initTagDataView parses each one to an int to
	 * preselect that tag.
	 */
	private List<String> initTipes = new ArrayList<>();
	/**
	 * Add-picture placeholder bitmap appended as the last grid cell.
	 */
	public Bitmap bimap;
	/**
	 * Grid contents: one ImageItem per photo followed by the placeholder, which initMyEditData,
	 * showResult and the preview result each re-append. Its size is therefore the photo count plus
	 * one, which the submit check and the picker tap test rely on.
	 */
	private List<ImageItem> mResults = new ArrayList<>();
	/**
	 * Listing's apply_id from the server, sent back unchanged as the "apply_id" field.
	 */
	private int apply_id;
	/**
	 * Message codes that sendMsg posts to mHandler for the upload outcome.
	 */
	private final int success = 5;
	private final int fail = 6;
	/**
	 * Photos to upload, with no placeholder. An entry either carries the URL of an existing photo
	 * or the local path of a newly picked one, and run() sends these two kinds differently.
	 */
	List<ImageItem> tempSelectBitmap;
	int finalI = 0;
	/**
	 * One slot per server tag: it holds its own index while that tag is selected and -1 otherwise,
	 * so a tap can tell whether to select or deselect.
	 */
	private int[] tempPostion;
	private boolean isFirst = true;
	private RelativeLayout rv_goto_carmerchant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData and the network callback write into
		// the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_issue_car_info);
		init();
		initTitle();
		initView();
		initData();
	}

	/**
	 * The TypeTokens let Gson parse JSON arrays into ArrayList<TagEntity> and
	 * ArrayList<NewCityEntity>. tempSelectBitmap is created here so it exists before
	 * initMyEditData adds the listing's photos to it.
	 */
	private void init() {
		gson = new Gson();
		listType = new TypeToken<ArrayList<TagEntity>>() {
		}.getType();
		type = new TypeToken<ArrayList<NewCityEntity>>() {
		}.getType();
		mWheelViewDialog = new WheelViewDialog(this);
		mMessageDialog = new MessageDialog(this);
		mTipeDialog = new TipeDialog1(this);
		tempSelectBitmap = new ArrayList<>();
	}

	private void initData() {
		// The launching Intent must carry extras with an int car_id; the loading request and the
		// update URL both use it.
		car_id = getIntent().getExtras().getInt("car_id");
		// series and vin are still empty at this point; initDataView sets them again after the
		// listing loads.
		issueinfo_model_number.setText(series);
		issueinfo_vin_number.setText(vin);
		getData();
	}

	/**
	 * Shows the waiting dialog and requests the listing for car_id. When the API reports success,
	 * the data is parsed into mEditIssueCarBean and initMyEditData fills the screen; an API error
	 * shows its message, and a transport failure closes the dialog and shows a toast.
	 */
	public void getData() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().editSaleDetails(car_id, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						mEditIssueCarBean = gson.fromJson(apiCallResult.getDataString(), EditIssueCarBean.class);
						initMyEditData();
					} else {
						Toast.makeText(EditIssueCarInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(EditIssueCarInfoActivity.this, responseString, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(EditIssueCarInfoActivity.this, R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Copies the loaded listing into the form fields, turning boolean flags into 1 or 0 because
	 * the upload sends them as numbers. It also builds the photo grid and then, through a worker
	 * thread, posts what 88 so that handler runs initDataView once this call has returned.
	 */
	private void initMyEditData() {
		if (mEditIssueCarBean != null) {
			if (mEditIssueCarBean.isOpen()) {
				isPublic = 1;
			} else {
				isPublic = 0;
			}
			price = mEditIssueCarBean.getPrice();
			match = mEditIssueCarBean.getMatch();
			city_id = mEditIssueCarBean.getCity_id();
			// The server's year and month become the upload format, for example 2015 and 6 give
			// "2015-6".
			date1 = mEditIssueCarBean.getCar_year() + "-" + mEditIssueCarBean.getCar_month();
			body_color = mEditIssueCarBean.getBody_color();
			inner_color = mEditIssueCarBean.getInner_color();
			if (mEditIssueCarBean.isInsurance()) {
				isInsurance = 1;
			} else {
				isInsurance = 0;
			}
			if (mEditIssueCarBean.isIndex()) {
				isIndicators = 1;
			} else {
				isIndicators = 0;
			}
			description = mEditIssueCarBean.getDescription();
			miles = mEditIssueCarBean.getMiles();
			// Joins the tags with a trailing dash and then trims it, so ["1","3"] gives "1-3-" and
			// then "1-3".
			for (String s : mEditIssueCarBean.getTips()) {
				tips += (s + "-");
			}
			if (!StringUtils.isEmpty(tips)) {
				tips = tips.substring(0, tips.length() - 1);
			}
			initTipes = mEditIssueCarBean.getTips();
			vin = mEditIssueCarBean.getVin();
			series = mEditIssueCarBean.getLong_name();
			logoUrl = mEditIssueCarBean.getLogo();
			apply_id = mEditIssueCarBean.getApply_id();
			// Shows the count of existing photos against the limit of 30, for example "5/30".
			tv_select_num_pic.setText(mEditIssueCarBean.getPhotos().size() + "/30");
			List<Photos> photosList = mEditIssueCarBean.getPhotos();
			// Each server photo becomes a URL-only ImageItem, added to both lists. With 5 photos,
			// tempSelectBitmap holds 5 entries and mResults holds 6 once the placeholder is added
			// below.
			if (photosList.size() > 0) {
				for (int i = 0; i < photosList.size(); i++) {
					try {
						ImageItem imageItem = new ImageItem();
						imageItem.setUrl(photosList.get(i).getUrl());
						tempSelectBitmap.add(imageItem);
						mResults.add(imageItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// With no photos, the grid keeps its layout size and shows only the placeholder;
			// otherwise setLayoutHeight sizes the grid to the cell count before the adapter
			// refreshes.
			if (photosList.size() == 0) {
				bimap = BitmapFactory.decodeResource(
						EditIssueCarInfoActivity.this.getResources(),
						R.drawable.icon_addpic_focused);
				ImageItem item = new ImageItem();
				item.setBitmap(bimap);
				mResults.add(item);
				adapter = new GridAdapter(this, mResults);
				noScrollgridview.setAdapter(adapter);
				adapter.update(mResults);
				imagviewClick();
			} else {
				bimap = BitmapFactory.decodeResource(
						EditIssueCarInfoActivity.this.getResources(),
						R.drawable.icon_addpic_focused);
				ImageItem item = new ImageItem();
				item.setBitmap(bimap);
				mResults.add(item);
				adapter = new GridAdapter(this, mResults);
				noScrollgridview.setAdapter(adapter);
				setLayoutHeight();
				adapter.update(mResults);
				noScrollgridview.setAdapter(adapter);
				imagviewClick();
			}


			// The thread only posts what 88. handler belongs to the main thread, so initDataView
			// runs there after onSuccess finishes.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = 88;
					handler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	/**
	 * 将已有车源照片加入待上传列表
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Adds a URL-only ImageItem for each server photo to both tempSelectBitmap and
			// mResults, the same work initMyEditData does inline.
			List<Photos> photosList = mEditIssueCarBean.getPhotos();
			if (photosList.size() > 0) {
				for (int i = 0; i < photosList.size(); i++) {
					try {
						ImageItem imageItem = new ImageItem();
						imageItem.setUrl(photosList.get(i).getUrl());
						tempSelectBitmap.add(imageItem);
						mResults.add(imageItem);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Dispatches on the main thread: what 1 starts the upload, with any exception reported to
	 * mHandler as fail; what 88 fills the widgets; what 22 reattaches the grid's click listener.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					try {
						// Building the request compresses each newly picked photo and writes it to
						// a file on this thread before the call is enqueued, so a slow or failing
						// image surfaces here.
						run(apply_id, isPublic, price, match, city_id, date1, miles, body_color, inner_color, isInsurance,
								isIndicators, description, tips);
					} catch (Exception e) {
						e.printStackTrace();
						sendMsg(mHandler, fail, fail);
					}
					break;
				case 88:
					initDataView();
					break;
				case 22:
					imagviewClick();
					break;
			}
		}

		;
	};

	/**
	 * Fills every widget from the loaded fields, so mEditIssueCarBean must already be set. A logo
	 * URL is loaded at 100 by 100 pixels, and without one the logo is cleared. The tag cloud
	 * arrives later through getTagData, and the date picker is built here from the listing's year
	 * and month.
	 */
	private void initDataView() {
		issueinfo_model_number.setText(series);
		issueinfo_vin_number.setText(vin);
		if (Util.isStringNotNull(logoUrl)) {
			Picasso.with(this).load(logoUrl).resize(100, 100).into(issueinfo_brand_logo);
		} else {
			issueinfo_brand_logo.setImageDrawable(null);
		}
		// Sets both the toggle's icon and isSelector so the first tap flips from the loaded state.
		if (isPublic == 0) {
			isSelector = false;
			imbt_ispublish_report
					.setBackgroundResource(R.drawable.close_news_inform);
		} else if (isPublic == 1) {
			isSelector = true;
			imbt_ispublish_report
					.setBackgroundResource(R.drawable.open_news_inform);
		}
		edit_selling_price.setText(price);
		// match is stored 1-based (1 to 5, as WheelViewDialog sends it), so label match - 1 is
		// shown: the default of 2 shows "比较吻合".
		tv_match.setText(MATCH_LEVELS[match - 1]);
		tv_select_city.setText(mEditIssueCarBean.getCity_name());
		// Shows the date in Chinese year and month form, for example 2015 and 6 give "2015年6月".
		tv_select_time.setText(mEditIssueCarBean.getCar_year() + "年" + mEditIssueCarBean.getCar_month() + "月");
		edit_mileage_issueinfo.setText(miles);
		appearanceData();
		interiorData();
		if (description != null) {
			edit_sale_description.setText(description);
		}
		getTagData();
		initInsurance();
		initIndex();
		registTimeDialog();
		// Opens the soft keyboard on the description field once the form is filled.
		openKeybord(edit_sale_description, this);
	}

	/**
	 * Marks whichever of the two insurance options matches isInsurance; initIndex does the same
	 * for isIndicators.
	 */
	private void initInsurance() {
		if (isInsurance == 1) {
			changeIcon(tv_insurance_yes, tv_insurance_no);
		} else if (isInsurance == 0) {
			changeIcon(tv_insurance_no, tv_insurance_yes);
		}
	}

	private void initIndex() {
		if (isIndicators == 1) {
			changeIcon(accessory_indicators_yes, accessory_indicators_no);
		} else if (isIndicators == 0) {
			changeIcon(accessory_indicators_no, accessory_indicators_yes);
		}
	}


	/**
	 * The left title button hides the keyboard and asks before leaving. The right button logs an
	 * analytics event keyed by the stored user name, or "unLogin" when there is none, and then
	 * shows the tips dialog.
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(EditIssueCarInfoActivity.this, "发布车源 (2/2)");
		TitlebarUtil.showLeftFirstButton(EditIssueCarInfoActivity.this)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						hideInput(EditIssueCarInfoActivity.this, edit_selling_price);
						MessageDialog();
					}
				});
		TitlebarUtil.showRightFirstButton(EditIssueCarInfoActivity.this).setBackgroundResource(R.drawable.question);
		TitlebarUtil.showRightFirstButton(EditIssueCarInfoActivity.this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CountEvent cEvent = new CountEvent("edit_issue_car_tipe");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(EditIssueCarInfoActivity.this, cEvent);
				showDialog();
			}
		});
	}

	/**
	 * Explains three things in the tips dialog: a public report, a private report, and what the
	 * match degree means. Both buttons just close it.
	 */
	private void showDialog() {
		mTipeDialog.setTipe1("1.公开报告：发布车源后对方可以查看你的车辆报告");
		mTipeDialog.setTipe2("2.不公开报告：发布车源后对方向你求报告，同意后才能看见车辆报告");
		mTipeDialog.setTipe3("3.吻合度：车辆真实状况与车辆报告的吻合程度");
		mTipeDialog.setData(new UpdateDialogOperate() {
			@Override
			public void executeCancel(String s) {
				if (mTipeDialog != null) {
					mTipeDialog.dismiss();
				}
			}

			@Override
			public void executeCommit(String s) {
				mTipeDialog.dismiss();
			}
		});
		mTipeDialog.show();
	}

	/**
	 * Confirms leaving with the unfinished form. The cancel callback logs an event and only closes
	 * the dialog; the commit callback logs an event, recycles any decoded bitmaps in
	 * tempSelectBitmap, removes entries from it, and finishes the activity.
	 */
	private void MessageDialog() {
		mMessageDialog.setTextOk("放弃");
		mMessageDialog.setTextColorOk("#3D5B96");
		mMessageDialog.setTextColorNo("#b2b2b2");
		mMessageDialog.setTextNo("点错了");
		mMessageDialog.setMessageTitle("提示");
		mMessageDialog.setContent("尚未完成发布，是否放弃填写？");
		mMessageDialog.setData(new UpdateDialogOperate() {
			@Override
			public void executeCancel(String s) {
				CountEvent cEvent = new CountEvent("edit_issue_back_cancel");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(EditIssueCarInfoActivity.this, cEvent);
				if (mMessageDialog != null) {
					mMessageDialog.dismiss();
				}
			}

			@Override
			public void executeCommit(String s) {
				CountEvent cEvent = new CountEvent("edit_issue_back_commit");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(EditIssueCarInfoActivity.this, cEvent);
				mMessageDialog.dismiss();
				if (tempSelectBitmap != null && true) {
					for (int i = 0; i < tempSelectBitmap.size(); i++) {
						if (tempSelectBitmap.get(i).getBitmap() != null) {
							tempSelectBitmap.get(i).getBitmap().recycle();
						}
						tempSelectBitmap.remove(i);
					}
				}
				finish();
			}
		});
		mMessageDialog.show();
	}

	/**
	 * super is not called, so the back key never closes the screen directly; it only hides the
	 * keyboard and opens the leave dialog.
	 */
	@Override
	public void onBackPressed() {
		hideInput(this, edit_selling_price);
		MessageDialog();
	}

	/**
	 * Builds the four body-color tags. A tap highlights the tapped tag, greys the others, and
	 * stores position + 1, so tapping "银" at index 2 sets body_color to 3. initappearanceColor
	 * runs after setAdapter so it colors the tag views of that adapter.
	 */
	private void appearanceData() {
		appearanceList = new ArrayList<>();
		appearanceList.add("黑");
		appearanceList.add("白");
		appearanceList.add("银");
		appearanceList.add("其他");
		mAdapterAppear = new TagBaseAdapter(this, appearanceList);
		tag_appearance_color.setAdapter(mAdapterAppear);
		initappearanceColor();
		tag_appearance_color.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				for (int i = 0; i < tag_appearance_color.getChildCount(); i++) {
					TextView textView = (TextView) tag_appearance_color.getChildAt(i);
					if (i == position) {
						textView.setTextColor(Color.parseColor("#3d5896"));
					} else {
						textView.setTextColor(Color.parseColor("#B2B2B2"));
					}
				}
				body_color = position + 1;
			}
		});
	}

	private void initappearanceColor() {
		for (int i = 0; i < tag_appearance_color.getChildCount(); i++) {
			TextView textView = (TextView) tag_appearance_color.getChildAt(i);
			// body_color 从1开始计数
			if (i == body_color - 1) {
				textView.setTextColor(Color.parseColor("#3d5896"));
			} else {
				textView.setTextColor(Color.parseColor("#B2B2B2"));
			}
			textView.setBackgroundResource(R.drawable.shape_tag_emptybg);
			;
		}
	}


	/**
	 * Same pattern as appearanceData for the four interior-color tags, storing position + 1 in
	 * inner_color.
	 */
	private void interiorData() {
		interiorList = new ArrayList<>();
		interiorList.add("黑");
		interiorList.add("米");
		interiorList.add("灰");
		interiorList.add("其他");
		mInteriorAdapter = new TagBaseAdapter(this, interiorList);
		tag_interior_color.setAdapter(mInteriorAdapter);
		initinteriorColor();
		tag_interior_color.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				for (int i = 0; i < tag_interior_color.getChildCount(); i++) {
					TextView textView = (TextView) tag_interior_color.getChildAt(i);
					if (i == position) {
						textView.setTextColor(Color.parseColor("#3d5896"));
					} else {
						textView.setTextColor(Color.parseColor("#B2B2B2"));
					}
				}
				inner_color = position + 1;
			}
		});
	}

	private void initinteriorColor() {
		for (int i = 0; i < tag_interior_color.getChildCount(); i++) {
			TextView textView = (TextView) tag_interior_color.getChildAt(i);
			// inner_color 从1开始计数
			if (i == inner_color - 1) {
				textView.setTextColor(Color.parseColor("#3d5896"));
			} else {
				textView.setTextColor(Color.parseColor("#B2B2B2"));
			}
			textView.setBackgroundResource(R.drawable.shape_tag_emptybg);
		}
	}


	/**
	 * Looks up every widget and applies LimitNumberUtil's input limits to the price and mileage
	 * fields. All tappable rows and options route to onClick, and the grid gets a transparent
	 * selector so taps leave no highlight.
	 */
	private void initView() {
		issueinfo_model_number = (TextView) findViewById(R.id.issueinfo_model_number);
		issueinfo_vin_number = (TextView) findViewById(R.id.issueinfo_vin_number);
		issueinfo_brand_logo = (ImageView) findViewById(R.id.issueinfo_brand_logo);
		imbt_ispublish_report = (ImageButton) findViewById(R.id.imbt_ispublish_report);
		tag_appearance_color = (TagCloudLayout) findViewById(R.id.tag_appearance_color);
		tag_interior_color = (TagCloudLayout) findViewById(R.id.tag_interior_color);
		tag_tipes = (TagCloudLayout) findViewById(R.id.tag_tipes);
		lv_regist_time = (RelativeLayout) findViewById(R.id.lv_regist_time);
		lv_conformity = (RelativeLayout) findViewById(R.id.lv_conformity);
		edit_mileage_issueinfo = (EditText) findViewById(R.id.edit_mileage_issueinfo);
		edit_selling_price = (EditText) findViewById(R.id.edit_selling_price);
		imbt_ispublish_report = (ImageButton) findViewById(R.id.imbt_ispublish_report);
		tv_insurance_no = (TextView) findViewById(R.id.tv_insurance_no);
		tv_insurance_yes = (TextView) findViewById(R.id.tv_insurance_yes);
		accessory_indicators_no = (TextView) findViewById(R.id.accessory_indicators_no);
		accessory_indicators_yes = (TextView) findViewById(R.id.accessory_indicators_yes);
		lv_select_city = (RelativeLayout) findViewById(R.id.lv_select_city);
		tv_select_city = (TextView) findViewById(R.id.tv_select_city);
		issue_carinfo = (TextView) findViewById(R.id.issue_carinfo);
		tv_select_time = (TextView) findViewById(R.id.tv_select_time);
		edit_sale_description = (MaterialEditText) findViewById(R.id.edit_sale_description);
		tv_match = (TextView) findViewById(R.id.tv_match);

		LimitNumberUtil.setPricePoint(edit_selling_price);
		LimitNumberUtil.setMileagePoint(edit_mileage_issueinfo);
		aggree_cynedor = (TextView) findViewById(R.id.aggree_cynedor);
		aggree_cynedor.setOnClickListener(this);
		lv_conformity.setOnClickListener(this);
		lv_regist_time.setOnClickListener(this);
		imbt_ispublish_report.setOnClickListener(this);
		tv_insurance_no.setOnClickListener(this);
		tv_insurance_yes.setOnClickListener(this);
		accessory_indicators_no.setOnClickListener(this);
		accessory_indicators_yes.setOnClickListener(this);
		lv_select_city.setOnClickListener(this);
		issue_carinfo.setOnClickListener(this);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		tv_select_num_pic = (TextView) findViewById(R.id.tv_select_num_pic);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置高度
	 */
	private void setLayoutHeight() {
		int count = adapter.getCount();
		int columns;
		if (count % 2 == 0) {
			columns = count / 2;
		} else {
			columns = count / 2 + 1;
		}
		ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
		// 0 is GridView.NO_STRETCH, so columns keep the width set here rather than filling the
		// row.
		noScrollgridview.setStretchMode(0);
		noScrollgridview.setVerticalSpacing(DensityUtil.dip2px(this, 10));
		if (count <= 3) {
			params.width = (mWidth / 3) * count;
			params.height = DensityUtil.dip2px(this, 136);
			noScrollgridview.setLayoutParams(params);
			noScrollgridview.setNumColumns(count);
		} else {
			if (columns == 2) {
				columns = 3;
			}
			params.width = (mWidth / 3) * columns;
			params.height = DensityUtil.dip2px(this, 242);
			noScrollgridview.setLayoutParams(params);
			noScrollgridview.setNumColumns(columns);
		}
	}

	/**
	 * 选择车源图片点击事件
	 */
	private void imagviewClick() {
		// Tapping the placeholder cell (last index, or an index equal to the photo count) opens
		// the picker with the camera shown, a 30-photo limit and the current photo count. Any
		// other cell opens the preview with tempSelectBitmap under request 888. With 5 photos,
		// tapping index 5 picks more and tapping index 2 previews the third photo.
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
				hideInput(EditIssueCarInfoActivity.this, edit_selling_price);
				location = i;
				isFirst = false;
				if (i == mResults.size() - 1 || i == tempSelectBitmap.size()) {
					Intent intent = new Intent(EditIssueCarInfoActivity.this, PhotoPickerActivity.class);
					intent.putExtra("is_show_camera", true);
					intent.putExtra("select_mode",1);
					intent.putExtra("max_num", 30);
					intent.putExtra("total_num", tempSelectBitmap.size());
					startActivityForResult(intent, PICK_PHOTO);
				} else {
					//预览图片
					Intent intent = new Intent(EditIssueCarInfoActivity.this, PreviewPhotoActivity1.class);
					intent.putExtra("position", "1");
					intent.putExtra("ID", location);
					intent.putParcelableArrayListExtra("mResults", (ArrayList) tempSelectBitmap);
					startActivityForResult(intent, 888);
				}
			}
		});
	}

	/**
	 * Hides the soft keyboard using the window token of the given field, keeping the manager in
	 * the static imm.
	 */
	private void hideInput(Context context, EditText mEditText) {
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/**
	 * Fetches the list of available tags; on success it builds the tag cloud, and on an API error
	 * it shows the message.
	 */
	public void getTagData() {
		WebServiceUtils.getInstance().tagTips(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						mTagList = gson.fromJson(apiCallResult.getDataString(), listType);
						setTagDataView(mTagList);
					} else {
						Toast.makeText(EditIssueCarInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(EditIssueCarInfoActivity.this, responseString, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Per-tag selection strings: "i-" while tag i is selected, "" otherwise. tagData joins them
	 * into tips.
	 */
	private String[] tag;

	/**
	 * Builds the tag cloud with every slot unselected, then preselects the listing's tags. A tap
	 * toggles one slot: tapping index 3 sets tempPostion[3] to 3 and tag[3] to "3-", and tapping
	 * it again sets them back to -1 and "". If the list is null or empty, tag stays as it was, so
	 * tagData leaves tips unchanged.
	 */
	private void setTagDataView(List<TagEntity> tagList) {
		if (null != tagList && tagList.size() != 0) {
			tag = new String[tagList.size()];
			tipesList = new ArrayList<>();
			tempPostion = new int[tagList.size()];
			for (int i = 0; i < tagList.size(); i++) {
				tipesList.add(tagList.get(i).getName());
				tag[i] = "";
				tempPostion[i] = -1;
			}
			mTagTipesAdapter = new TagAdapter(this, tipesList);
			tag_tipes.setAdapter(mTagTipesAdapter);
			initTagDataView(tipesList);
			tag_tipes.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
				@Override
				public void itemClick(int position) {
					if (tempPostion[position] == position) {
						TextView textView = (TextView) tag_tipes.getChildAt(position);
						textView.setTextColor(Color.parseColor("#B2B2B2"));
						textView.setBackgroundResource(R.drawable.shape_tag_noselect);
						tempPostion[position] = -1;
						if (tag[position].equals(position + "-")) {
							tag[position] = "";
						}

					} else {
						TextView textView = (TextView) tag_tipes.getChildAt(position);
						textView.setTextColor(Color.parseColor("#3d5896"));
						textView.setBackgroundResource(R.drawable.shape_tag_selected);
						tempPostion[position] = position;
						tag[position] = position + "-";
					}
				}
			});
		}

	}

	/**
	 * Marks the listing's tags as selected: initTipes ["1","3"] colors children 1 and 3 and fills
	 * their slots. Each entry must be a numeric string for parseInt, and an index with no matching
	 * child is never matched.
	 */
	private void initTagDataView(List<String> list) {
		for (int i = 0; i < list.size(); i++) {
			TextView textView = (TextView) tag_tipes.getChildAt(i);
			for (int j = 0; j < initTipes.size(); j++) {
				if (i == Integer.parseInt(initTipes.get(j))) {
					textView.setTextColor(Color.parseColor("#3d5896"));
					textView.setBackgroundResource(R.drawable.shape_tag_selected);
					tempPostion[i] = i;
					tag[i] = i + "-";
				}
			}
		}
	}

	/**
	 * Joins the selected tag slots and drops the final dash, so tags 1 and 3 give "1-3-", which
	 * becomes "1-3". When no tag is selected, tips becomes empty.
	 */
	private void tagData() {
		if (tag != null) {
			temp = "";
			for (int i = 0; i < tag.length; i++) {
				if (!tag[i].equals("")) {
					temp += (tag[i]);
				}
			}
			if (!StringUtils.isEmpty(temp)) {
				tips = temp.substring(0, temp.length() - 1);
			} else {
				tips = "";
			}
		}
	}

	/**
	 * Limits the picker to today and preselects the listing's date. Date months are 0-based and
	 * day 0 rolls back a day, so a 1-based month 6 builds July 0, which is 30 June, the last day
	 * of the stored month. On accept, the Calendar month is shifted back to 1-based, so March 2016
	 * gives "2016-3" and "2016年3月".
	 */
	private void registTimeDialog() {
		mDatePickerDialog = new DatePickerDialog();
		mDatePickerDialog.setMaxDate(new Date());
		mDatePickerDialog.setSelectedDate(new Date(mEditIssueCarBean.getCar_year() - 1900, mEditIssueCarBean.getCar_month(), 0));
		mDatePickerDialog.setOnDatePickerClickListener(new DatePickerDialog.OnDatePickerClickListener() {
			@Override
			public void onCancelClick() {
				mDatePickerDialog.dismiss();
			}

			@Override
			public void onAcceptClick(Date date) {
				Calendar c = Calendar.getInstance();
				c.setTime(date);
				int month = c.get(Calendar.MONTH) + 1;
				date1 = (c.get(Calendar.YEAR) + "-" + month);
				Log.e("love", date1);
				tv_select_time.setText(c.get(Calendar.YEAR) + "年" + (month) + "月");
				mDatePickerDialog.dismiss();
			}
		});
	}

	/**
	 * Handles every tappable control registered in initView; each option sets the flag that run()
	 * later sends. The registration-time row needs the picker that registTimeDialog creates in
	 * initDataView.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.aggree_cynedor: {
				Intent intent = new Intent(EditIssueCarInfoActivity.this, WebActivity.class);
				intent.putExtra("url", "http://api.car-portal.example/contract.html");
				startActivity(intent);
				break;
			}
			// Flips the public-report flag and its icon together, keeping isPublic and isSelector
			// consistent.
			case R.id.imbt_ispublish_report:
				if (isSelector) {
					imbt_ispublish_report
							.setBackgroundResource(R.drawable.close_news_inform);
					isPublic = 0;
				} else {
					imbt_ispublish_report
							.setBackgroundResource(R.drawable.open_news_inform);
					isPublic = 1;
				}
				isSelector = !isSelector;
				break;
			case R.id.lv_conformity:
				CountEvent cEvent1 = new CountEvent("edit_issue_match_click");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(this))) {
					cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
				} else {
					cEvent1.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(this, cEvent1);
				showWheelDialog();
				break;
			case R.id.lv_select_city:
				// The city picker replies with result code 26 under request 48, which
				// onActivityResult reads.
				intent = new Intent(EditIssueCarInfoActivity.this, IssueCarCityActivity.class);
				startActivityForResult(intent, 48);
				break;
			case R.id.lv_regist_time:
				if (mDatePickerDialog.isVisible()) {
					mDatePickerDialog.dismiss();
				} else {
					mDatePickerDialog.show(getSupportFragmentManager(), "date");
				}
				break;
			case R.id.tv_insurance_no:
				changeIcon(tv_insurance_no, tv_insurance_yes);
				isInsurance = 0;
				break;
			case R.id.tv_insurance_yes:
				changeIcon(tv_insurance_yes, tv_insurance_no);
				isInsurance = 1;
				break;
			case R.id.accessory_indicators_no:
				changeIcon(accessory_indicators_no, accessory_indicators_yes);
				isIndicators = 0;
				break;
			case R.id.accessory_indicators_yes:
				changeIcon(accessory_indicators_yes, accessory_indicators_no);
				isIndicators = 1;
				break;
			// Reads the edited text fields and rebuilds tips before validating. Required fields
			// and a city are checked first, then mResults must have at least 4 entries, which
			// counts the placeholder, so 3 photos plus the placeholder pass.
			case R.id.issue_carinfo:
				price = edit_selling_price.getText().toString();
				miles = edit_mileage_issueinfo.getText().toString();
				description = edit_sale_description.getText().toString();
				tagData();
				if (StringUtils.isEmpty(price) || StringUtils.isEmpty(miles) ||
						StringUtils.isEmpty(date1)) {
					Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
					temp = "";
				} else if (city_id == -1) {
					Toast.makeText(this, "请重新选取城市", Toast.LENGTH_SHORT).show();
				} else if (mResults.size() < 4) {
					Toast.makeText(this, "至少选择3张图片", Toast.LENGTH_SHORT).show();
				} else {
					// When logged in, shows the wait dialog and greys and disables the button so a
					// second tap cannot start another upload. The 500 ms daemon timer then posts
					// what 1, so run() starts on the main thread. When not logged in,
					// LoginActivity opens with type 8 under request 15.
					if (hasLogined()) {
						ProgressUtil.showWaittingDialog(this);
						GradientDrawable p = (GradientDrawable) issue_carinfo.getBackground();
						p.setColor(Color.parseColor("#B2B2B2"));
						issue_carinfo.setEnabled(false);
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						};
						final Timer timer = new Timer(true);
						timer.schedule(task, 500);
					} else {
						intent = new Intent(this, LoginActivity.class);
						intent.putExtra("type", 8);
						startActivityForResult(intent, 15);
					}
					break;
				}

		}
	}

	/**
	 * Puts back the blue fill that submit greyed, because a background drawable from a resource
	 * can share its state with other views that use the same resource.
	 */
	@Override
	protected void onDestroy() {
		GradientDrawable p = (GradientDrawable) issue_carinfo.getBackground();
		p.setColor(Color.parseColor("#3D5B96"));
		super.onDestroy();
	}

	/**
	 * Handles three results. City (48 with 26) sets the label and city_id. Picker (PICK_PHOTO with
	 * RESULT_OK) appends the chosen paths through showResult. Preview (888 with 666) replaces
	 * tempSelectBitmap with the edited list and rebuilds mResults from it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 48 && resultCode == 26) {
			if (data != null) {
				cityEntity = (NewCityList) data.getSerializableExtra("cityEntity");
				tv_select_city.setText(cityEntity.getCity_name());
				city_id = cityEntity.getCity_id();
			}
		}
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
			ArrayList<String> result = data.getStringArrayListExtra("picker_result");
			showResult(result);
		}
		if (requestCode == 888 && resultCode == 666) {
			tempSelectBitmap = data.getParcelableArrayListExtra("tempSelectBitmap");
			mResults = new ArrayList<>();
			// Existing photos stay as URL items, and picked photos are decoded again at a sampled
			// 400 by 500 size; the placeholder is appended last so the tap test and photo count
			// still hold.
			for (int i = 0; i < tempSelectBitmap.size(); i++) {
				ImageItem imageItem = new ImageItem();
				if (!StringUtils.isEmpty(tempSelectBitmap.get(i).getUrl())) {
					imageItem.setUrl(tempSelectBitmap.get(i).getUrl());
				} else {
					if (!StringUtils.isEmpty(tempSelectBitmap.get(i).getImagePath())) {
						imageItem.setImagePath(tempSelectBitmap.get(i).getImagePath());
						Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(tempSelectBitmap.get(i).getImagePath(), 400, 500);
						imageItem.setBitmap(bitmap);
					}
				}
				mResults.add(imageItem);
			}
			tv_select_num_pic.setText(tempSelectBitmap.size() + "/30");
			ImageItem imageItem = new ImageItem();
			imageItem.setBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.icon_addpic_focused));
			mResults.add(imageItem);
			adapter.update(mResults);
			adapter.notifyDataSetChanged();
			setLayoutHeight();
		}
	}


	/**
	 * Removes the trailing placeholder and, for each picked path, adds a decoded ImageItem to
	 * mResults and a path-only ImageItem to tempSelectBitmap, then re-appends the placeholder. For
	 * example, 5 photos plus 2 picked: mResults goes 6, 5, 7, then 8, and the label reads "7/30".
	 */
	private void showResult(ArrayList<String> paths) {
		if (mResults == null) {
			mResults = new ArrayList<>();
		}
		if (paths.size() != 0) {
			mResults.remove(mResults.size() - 1);
		}
		for (int i = 0; i < paths.size(); i++) {
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(paths.get(i), 400, 500);
			String path = paths.get(i);
			ImageItem takePhoto = new ImageItem();
			takePhoto.setBitmap(bitmap);
			takePhoto.setImagePath(path);
			mResults.add(takePhoto);
			ImageItem temp = new ImageItem();
			temp.setImagePath(path);
			tempSelectBitmap.add(temp);
		}
		tv_select_num_pic.setText(tempSelectBitmap.size() + "/30");
		ImageItem imageItem = new ImageItem();
		imageItem.setBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.icon_addpic_focused));
		mResults.add(imageItem);
		adapter.update(mResults);
		adapter.notifyDataSetChanged();
		setLayoutHeight();
	}


	/**
	 * Routes by the trader status: API success opens the merchant service page with the parsed
	 * TraderInfo, "undefined" opens the approval page, and "loading" opens the pending-review
	 * page. Any other status opens nothing.
	 */
	private void getTraderInfo() {
		ProgressUtil.showWaittingDialog(this);
		WebServiceUtils.getInstance().tradersInfo(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (null != response) {
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					TraderInfo traderInfo = gson.fromJson(apiCallResult.getDataString(), TraderInfo.class);
					if (apiCallResult.isSuccess()) {
						Intent intent = new Intent(EditIssueCarInfoActivity.this, MerchantServiceActivity.class);
						intent.putExtra("traderInfo", traderInfo);
						startActivity(intent);
					} else if (apiCallResult.getStatus().equals("undefined")) {
						Intent intent = new Intent(EditIssueCarInfoActivity.this, MerchantApproveActivity.class);
						startActivity(intent);
					} else if (apiCallResult.getStatus().equals("loading")) {
						Intent intent = new Intent(EditIssueCarInfoActivity.this, AuthenticingnActivity.class);
						startActivity(intent);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
			}
		});
	}

	/**
	 * Marks the first view as chosen (check icon, blue text) and the second as not chosen (empty
	 * box, grey text), so each yes/no pair always shows exactly one choice.
	 */
	private void changeIcon(TextView selectTv, TextView noSelectTv) {
		Drawable drawable = getResources().getDrawable(R.drawable.img_illegal_choose);
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		selectTv.setCompoundDrawables(drawable, null, null, null);
		selectTv.setTextColor(Color.parseColor("#3d5b96"));
		Drawable drawable1 = getResources().getDrawable(R.drawable.checkbox_normal);
		// 这一步必须要做,否则不会显示.
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1
				.getMinimumHeight());
		noSelectTv.setCompoundDrawables(drawable1, null, null, null);
		noSelectTv.setTextColor(Color.parseColor("#b2b2b2"));
	}

	/**
	 * Lets the user pick a match level from the wheel. Commit logs an analytics event with the
	 * chosen label, stores the level and shows the label; cancel only closes the dialog.
	 */
	private void showWheelDialog() {
		mWheelViewDialog.setData(new WheelViewDialog.UpdateDialog() {
			@Override
			public void executeCancel(String s) {
				if (mWheelViewDialog != null) {
					mWheelViewDialog.dismiss();
				}
			}

			@Override
			public void executeCommit(String s, String name) {
				CountEvent cEvent = new CountEvent("edit_issue_match_value");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditIssueCarInfoActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				cEvent.addKeyValue("match", name);
				JAnalyticsInterface.onEvent(EditIssueCarInfoActivity.this, cEvent);
				// The wheel dialog's first value must be a numeric string. It becomes match, which
				// is both the index into MATCH_LEVELS and the value sent in the form.
				match = Integer.parseInt(s);
				tv_match.setText(name);
				mWheelViewDialog.dismiss();
			}
		});
		mWheelViewDialog.show();
	}

	/**
	 * Photo grid adapter. getCount and getItem read the activity's mResults, while getView reads
	 * mList, so callers pass mResults to both the constructor and update to keep them the same
	 * list.
	 */
	public class GridAdapter extends BaseAdapter {
		/**
		 * Refreshes the grid when it receives what 1.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						adapter.notifyDataSetChanged();
						break;
					default:
						break;
				}
				super.handleMessage(msg);
			}
		};
		private LayoutInflater inflater;
		private List<ImageItem> mList;
		private Context mContext;

		public GridAdapter(Context context, List<ImageItem> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
			mContext = context;
		}

		public void update(List<ImageItem> list) {
			mList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// When the list holds 30 photos plus the placeholder (31 entries), only 30 cells are
			// reported, so the add cell disappears at the limit.
			if (mResults.size() - 1 == 30) {
				return 30;
			} else {
				return mResults.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return mResults.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}


		/**
		 * Reuses the row view through its ViewHolder. A cell with a URL loads through Picasso with
		 * loading and error images, a cell without one shows its bitmap, and a cell with neither
		 * shows the no-picture image.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_car_pic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mList.size() != 0) {
				if (position == mList.size()) {

					holder.image.setImageBitmap(BitmapFactory.decodeResource(
							EditIssueCarInfoActivity.this.getResources(),
							R.drawable.icon_addpic_focused));
					if (position == 30) {
						holder.image.setVisibility(View.GONE);
					}
				} else {
					if (!StringUtils.isEmpty(mList.get(position).getUrl())) {
						Picasso.with(mContext).load(mList.get(position).getUrl()).placeholder(R.drawable.loading_pic_bg).error(R.drawable.fail_pic).into(holder.image);
					} else {
						if (mList.get(position).getBitmap() != null) {
							holder.image.setImageBitmap(mList.get(position).getBitmap());
						} else {
							holder.image.setImageResource(R.drawable.no_pic);
						}
					}

				}
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Downloads each listing photo as a bitmap and appends it to mResults. Picasso's get() blocks,
	 * so it runs in doInBackground; afterwards the task opens the picker or the preview depending
	 * on the last tapped location.
	 */
	private AsyncTask getPhotosTask = new AsyncTask() {
		@Override
		protected void onPreExecute() {
			ProgressUtil.showWaittingDialog(EditIssueCarInfoActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			List<Photos> photosList = mEditIssueCarBean.getPhotos();
			if (photosList.size() > 0) {
				for (Photos photos : photosList) {
					try {
						Bitmap bitmap = Picasso.with(EditIssueCarInfoActivity.this).load(photos.getUrl()).get();
						ImageItem imageItem = new ImageItem();
						imageItem.setBitmap(bitmap);
						imageItem.setUrl(photos.getUrl());
						mResults.add(imageItem);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			ProgressUtil.closeWaittingDialog();
			if (location == mResults.size() - 1 || location == tempSelectBitmap.size()) {
				Intent intent = new Intent(EditIssueCarInfoActivity.this, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", true);
				intent.putExtra("select_mode",1);
				intent.putExtra("max_num", 30);
				intent.putExtra("total_num", tempSelectBitmap.size());
				startActivityForResult(intent, PICK_PHOTO);
			} else {
				//预览图片
				Intent intent = new Intent(EditIssueCarInfoActivity.this, PreviewPhotoActivity.class);
				intent.putExtra("position", "1");
				intent.putExtra("ID", location);
				startActivity(intent);
			}

		}
	};

	/**
	 * 多张图片上传接口
	 *
	 * @param apply_id
	 * @param isPublic
	 * @param price
	 * @param match
	 * @param city_id
	 * @param date
	 * @param miles
	 * @param body
	 * @param inner_color
	 * @param isInsurance
	 * @param index
	 * @param description
	 * @param mytips
	 * @throws Exception
	 */
	public void run(int apply_id, int isPublic, String price, int match, int city_id, String date, String miles, int body,
					int inner_color, int isInsurance, int index, String description, String mytips) throws Exception {
		//使用OkHttp上传Bitmap并保存为文件
		MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
		// The Authorization header carries the current access token and user name in the form
		// "Token token=...,phone=...". run() sends every photo and form value as a multipart PUT
		// and reports the outcome to mHandler.
		String token = "Token token=" + App.getInstance().getAccessToken() + ",phone=" + App.getInstance().getUsername();
		MultipartBody.Builder multBuilder = new MultipartBody.Builder();
		multBuilder.setType(MultipartBody.FORM);
		// Parts are named by position, photos_0, photos_1 and so on, in tempSelectBitmap order. An
		// existing photo is sent as its URL in a text field, and a new photo as a file part built
		// from saveBitmap's output.
		for (int i = 0; i < tempSelectBitmap.size(); i++) {
			if (!StringUtils.isEmpty(tempSelectBitmap.get(i).getUrl())) {
				multBuilder.addFormDataPart("photos_" + i, tempSelectBitmap.get(i).getUrl());
			} else {
				multBuilder.addFormDataPart("photos_" + i, "photos" + System.currentTimeMillis() + ".png",  //文件名
						RequestBody.create(MEDIA_TYPE_PNG, saveBitmap(tempSelectBitmap.get(i).getImagePath())));
			}
		}
		// Every value is sent as text; the ints use String.valueOf, so the flags arrive as "0" or
		// "1" and the colors as their 1-based positions.
		multBuilder.addFormDataPart("apply_id", String.valueOf(apply_id));
		multBuilder.addFormDataPart("open", String.valueOf(isPublic));
		multBuilder.addFormDataPart("price", price);
		multBuilder.addFormDataPart("match", String.valueOf(match));
		multBuilder.addFormDataPart("city_id", String.valueOf(city_id));
		multBuilder.addFormDataPart("date", date);
		multBuilder.addFormDataPart("miles", miles);
		multBuilder.addFormDataPart("body_color", String.valueOf(body));
		multBuilder.addFormDataPart("inner_color", String.valueOf(inner_color));
		multBuilder.addFormDataPart("insurance", String.valueOf(isInsurance));
		multBuilder.addFormDataPart("index", String.valueOf(index));
		multBuilder.addFormDataPart("description", description);
		multBuilder.addFormDataPart("tips", mytips);
		multBuilder.build();
		RequestBody requestBody = multBuilder.build();
		// The update URL ends with car_id, so the listing loaded in getData is the one
		// overwritten.
		Request request = new Request.Builder()
				.url(URLTools.URL_UPDATA_MYSELL + String.valueOf(car_id))
				.addHeader("Authorization", token)
				.addHeader("Content-Type", "multipart/form-data; charset=UTF-8")
				.addHeader("ACCEPT", "application/json")
				.put(requestBody)
				.build();
		// Long 300-second timeouts allow for slow uploads of several photos.
		OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
				.readTimeout(300, TimeUnit.SECONDS)//设置读取超时时间
				.writeTimeout(300, TimeUnit.SECONDS)//设置写的超时时间
				.connectTimeout(300, TimeUnit.SECONDS)//设置连接超时时间
				.build();
		// OkHttp calls back on a worker thread, so the outcome is passed to mHandler to reach the
		// main thread. Transport errors and non-2xx codes both report fail; a 2xx response passes
		// its body text with success.
		mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				sendMsg(mHandler, fail, fail);
				e.printStackTrace();
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				if (!response.isSuccessful()) {
					response.body().close();
					sendMsg(mHandler, fail, fail);
				} else {
					ProgressUtil.closeWaittingDialog();
					String s = response.body().string().toString();
					sendMsg(mHandler, success, s);
				}

			}
		});
	}

	/**
	 * Runs on the main thread. For success, the body is parsed as the common API result: if the
	 * API accepts it, bitmaps are recycled and the screen closes with the server message. If the
	 * API rejects it, the message is shown and the submit button is re-enabled. For fail, the
	 * button is re-enabled with a generic server-error toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case success:
					if (null != msg.obj) {
						String response = (String) msg.obj;
						try {
							ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(new JSONObject(response));
							if (apiResultModel.isSuccess()) {
								ProgressUtil.closeWaittingDialog();
								if (tempSelectBitmap != null) {
									for (int i = 0; i < tempSelectBitmap.size(); i++) {
										if (tempSelectBitmap.get(i).getBitmap() != null) {
											tempSelectBitmap.get(i).getBitmap().recycle();
										}
										tempSelectBitmap.remove(i);
									}
								}
								Toast.makeText(EditIssueCarInfoActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
								temp = "";
								finish();
							} else {
								temp = "";
								ProgressUtil.closeWaittingDialog();
								Toast.makeText(EditIssueCarInfoActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
								((GradientDrawable) issue_carinfo.getBackground()).setColor(Color.parseColor("#3D5B96"));
								issue_carinfo.setEnabled(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					break;
				case fail:
					temp = "";
					ProgressUtil.closeWaittingDialog();
					((GradientDrawable) issue_carinfo.getBackground()).setColor(Color.parseColor("#3D5B96"));
					issue_carinfo.setEnabled(true);
					Toast.makeText(EditIssueCarInfoActivity.this, "服务器开小差", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};

	/**
	 * Shared by hideInput and openKeybord, which each fetch it again before using it.
	 */
	static InputMethodManager imm;

	/**
	 * 打开键盘
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
		// Requests the keyboard for the field and then toggles forced display, so the keyboard
		// appears even when the field has no focus yet.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Wraps the path as a File without reading or writing anything.
	 */
	public File saveBitmap1(String path) {
		return new File(path);
	}

	/**
	 * 数据解封
	 *
	 * @param filePath
	 * @return
	 */
	public File saveBitmap(String filePath) {
		// Produces the upload file for a picked photo: bitmapToString shrinks and compresses it,
		// and decoderBase64File writes those bytes to a timestamped file in external storage. If
		// any step throws, the exception is logged and null is returned.
		File file = null;
		String path = Environment.getExternalStorageDirectory() + "/car_pic" + System.currentTimeMillis() + ".png";
		try {
			file = decoderBase64File(bitmapToString(filePath), path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 解码图片
	 *
	 * @return
	 */
	public File decoderBase64File(String base64Code, String savePath) throws Exception {
		// Decodes the Base64 text back to raw bytes and writes them to the given path, creating
		// the file first.
		byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
		File f = new File(savePath);
		f.createNewFile();    //创建新文件
		FileOutputStream out = new FileOutputStream(f);
		out.write(buffer);
		out.close();
		return f;
	}

	/**
	 * 将bitmap转换成string
	 *
	 * @return
	 */
	public static String bitmapToString(String filePath) {
		// Decodes a reduced bitmap, compresses it as JPEG at quality 40, and returns the bytes as
		// Base64 text.
		Bitmap bm = getSmallBitmap(filePath);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/*
	图片按比例大小压缩方法
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		// Decodes in two passes: the first reads only the image size into options, and the second
		// decodes pixels with the sample size computed from that size for a 480 by 800 target.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, 480, 800);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算图片的缩放值
	 *
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
											int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		// When either side exceeds the target, the sample size is the smaller of the two rounded
		// ratios. A 3000 by 4000 image against 480 by 800 gives round(6.25) = 6 and round(5.0) =
		// 5, so 5; an image within the target keeps 1.
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Takes a pooled Message carrying the code and payload; with a null handler the message is
	 * simply not sent.
	 */
	public void sendMsg(Handler handler, int code, Object msg) {
		Message message = Message.obtain();
		message.what = code;
		message.obj = msg;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
}
