/*
 * Lets the user type a 17-character vehicle identification number on an in-app keyboard and look
 * up the vehicle's model details from the server. Touching the input field shows the KeyboardUtil
 * keyboard and installs a length-and-space filter, while the system soft keyboard is suppressed.
 * Each text change enables or disables the clear and check buttons and validates a full-length
 * entry with VinAlgorithmUtils. It also posts a message that writes the upper-cased text back into
 * the field. Tapping check runs checkVin, which gates searchVIN on length, connectivity and the
 * stored validity flag, and a successful reply fills the result text views. Touching any other
 * view, or pausing the activity, hides the keyboard.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.entity.VehicleTypeEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.KeyboardUtil;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.VinAlgorithmUtils;
import com.cynedor.app.view.overscroll.OverScrollDecor;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * 车型查询
 */

public class  VehicleTypeActivity extends BaseActivity implements View.OnClickListener{
	private static final int MSG_UPDATE_VIN_EDIT = 0;
	private TextView tv_check;//车型查询
	private ImageView iv_clear_edit;//x
	private EditText editVin;//车架号编辑框
	private TextView brand;
	private TextView series;
	private TextView product_month;
	private TextView car_level;
	private TextView emission;
	private TextView factory;
	private TextView car_body;
	private TextView engine;
	private TextView fuel_label;
	private TextView transmission_description;
	private TextView driving_type;
	private TextView transmission;
	private TextView guiding_price;
	private TextView vintage_year;
	private TextView discontinued_year;
	private OverScrollDecor vehicle_info;
	/**
	 * Set only when the text reaches 17 characters, from VinAlgorithmUtils. checkVin refuses the
	 * search while it is false.
	 */
	private boolean isLegal=false;
	/**
	 * Created anew on every touch of the input field, so it stays null until the first touch.
	 * isKeyboardShowing and closeKeyboard check for that.
	 */
	private KeyboardUtil keyboardUtil;
	private VehicleTypeEntity vehicleTypeEntity;
	/**
	 * Upper-cased copy of the last non-empty text, held between afterTextChanged and the handler
	 * that writes it back. The handler resets it to null.
	 */
	private String vinStr="";
	private Gson gson = new Gson();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicle_type);
		initTitle();
		initView();
	}

	/**
	 * Writes vinStr back into the field on the main thread. setText fires afterTextChanged again,
	 * which stores the same text and queues another update. The removeMessages call after it drops
	 * that queued message, so the write-back runs once per edit instead of looping.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_VIN_EDIT://用大写内容回填编辑框
					editVin.setText(vinStr);
					editVin.setSelection(editVin.getText().length());
					mHandler.removeMessages(MSG_UPDATE_VIN_EDIT);
					vinStr = null;
					break;

				default:
					break;
			}

		}
	};

	private void initView() {
		editVin=(EditText) findViewById(R.id.edit_vehicle_type_vin);
		iv_clear_edit=(ImageView) findViewById(R.id.iv_clear_edit);
		tv_check=(TextView) findViewById(R.id.tv_vin_check_cartype);
		brand = (TextView)findViewById(R.id.brand);
		series = (TextView)findViewById(R.id.series);
		product_month = (TextView)findViewById(R.id.product_month);
		car_level = (TextView)findViewById(R.id.car_level);
		emission = (TextView)findViewById(R.id.emission);
		factory = (TextView)findViewById(R.id.factory);
		car_body = (TextView)findViewById(R.id.car_body);
		engine = (TextView)findViewById(R.id.engine);
		fuel_label = (TextView)findViewById(R.id.fuel_label);
		transmission_description = (TextView)findViewById(R.id.transmission_description);
		driving_type = (TextView)findViewById(R.id.driving_type);
		transmission = (TextView)findViewById(R.id.transmission);
		guiding_price = (TextView)findViewById(R.id.guiding_price);
		vintage_year = (TextView)findViewById(R.id.vintage_year);
		discontinued_year = (TextView)findViewById(R.id.discontinued_year);
		vehicle_info = (OverScrollDecor)findViewById(R.id.vehicle_info);

		tv_check.setOnClickListener(this);
		iv_clear_edit.setOnClickListener(this);
		setupUI(findViewById(R.id.vehicle_linear_vin_search));// 点击页面空白处，收起键盘
		edit();
	}

	private void edit() {
		/**
		 * 防止虚拟软件盘Activity产生
		 *
		 */


		if(Build.VERSION.SDK_INT >= 21){
			editVin.setShowSoftInputOnFocus(false);
		}else{
			Class<EditText> cls = EditText.class;
			Method method;
			try {
				method = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
				method.setAccessible(true);
				method.invoke(editVin, false);
			} catch (Exception e) {
			} //使用反射
		}

		// Each touch builds a new KeyboardUtil, shows it and installs the input filters. The input
		// type is read before this and set back after it. Returning false lets the EditText still
		// take focus and place the cursor.
		editVin.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int inputback;
				inputback=editVin.getInputType();
				Log.d("inputback","inputback"+inputback);
				keyboardUtil = new KeyboardUtil(VehicleTypeActivity.this,
						getApplicationContext(), editVin);
				keyboardUtil.showKeyboard();
				inputFilterSpace(editVin);
				editVin.setInputType(inputback);
				return false;
			}
		});
		editVin.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				s.toString().toUpperCase();
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				s.toString().toUpperCase();
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString())){
					vinStr = s.toString().toUpperCase();
				}
				if (s.length() > 0) {
					iv_clear_edit.setVisibility(View.VISIBLE);
					tv_check.setEnabled(true);
					// Validity is checked only at exactly 17 characters, and shorter text keeps
					// the last result. checkVin never reaches that stale value, because it rejects
					// short text first.
					if(s.length() == 17){
						isLegal = VinAlgorithmUtils.isLegal(s.toString());
						if(!isLegal){
							Toast.makeText(VehicleTypeActivity.this,"请输入正确的VIN码",Toast.LENGTH_LONG).show();
						}
					}


				} else {
					iv_clear_edit.setVisibility(View.GONE);
					tv_check.setEnabled(false);
				}
				// Posting defers the upper-case write-back until the watcher has returned, instead
				// of calling setText from inside it.
				mHandler.sendEmptyMessage(MSG_UPDATE_VIN_EDIT);
			}
		});
	}

	/**
	 * Limits the field to 17 characters and strips spaces from every inserted chunk. Non-space
	 * characters are copied to the front of a same-sized array, which leaves unused '\0' slots at
	 * the end. trim() removes those slots, because it drops characters at or below the space
	 * character; for example, pasting "AB C" yields "ABC". Empty input returns null, which keeps
	 * the edit unchanged.
	 */
	public static void inputFilterSpace(EditText edit) {
		edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(17), new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {
				if (src.length() < 1) return null;
				LogUtils.d("zj6", "src.toString()" + src.toString());
				char[] temp = src.toString().toCharArray();
				int n = temp.length;
				char[] result = new char[n];
				int j = 0;
				for (int i = 0; i < n; i++) {
					if (temp[i] != ' ') {
						result[j++] = temp[i];
					}
				}
				return String.valueOf(result).trim();
			}
		}});
	}

	private void initTitle() {
		TitlebarUtil.setTitle(this, "车型查询");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VehicleTypeActivity.this.finish();
					}
				}
		);
	}

	private void checkVin() {
		// A length under 17 is rejected first. When offline, nothing is shown and no request is
		// sent. Otherwise the flag set in afterTextChanged decides between an error toast and the
		// search.
		if (editVin.getText().toString().length()<17){
			Toast.makeText(VehicleTypeActivity.this, getString(R.string.vin_length_should_equal_17), Toast.LENGTH_SHORT).show();
		}else if(isNetworkConnected()){
			if(!isLegal){
				Toast.makeText(VehicleTypeActivity.this,"请输入正确的VIN码",Toast.LENGTH_SHORT).show();
			}else{
				searchVIN();
			}
		}
	}

	private void searchVIN() {
		ProgressUtil.showWaittingDialog(VehicleTypeActivity.this);
		// The text is upper-cased again before sending, so lower-case letters that reach the field
		// before the write-back still go out in upper case.
		WebServiceUtils.getInstance().vinSearch(editVin.getText().toString().toUpperCase(), new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null){
					 ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if(apiCallResult.isSuccess()){
						vehicleTypeEntity = gson.fromJson(apiCallResult.getDataString(), VehicleTypeEntity.class);
						// The result panel becomes visible before the null check, so a reply with
						// no parsable data shows the panel with the text views unchanged.
						vehicle_info.setVisibility(View.VISIBLE);
						ProgressUtil.closeWaittingDialog();
						if(vehicleTypeEntity != null){
							brand.setText(vehicleTypeEntity.getBrand());
							series.setText(vehicleTypeEntity.getSeries());
							product_month.setText(vehicleTypeEntity.getProduct_month());
							car_level.setText(vehicleTypeEntity.getSale_name());
							emission.setText(vehicleTypeEntity.getEmission());
							factory.setText(vehicleTypeEntity.getFactory());
							car_body.setText(vehicleTypeEntity.getCar_body());
							engine.setText(vehicleTypeEntity.getEngine());
							fuel_label.setText(vehicleTypeEntity.getFuel_label());
							transmission_description.setText(vehicleTypeEntity.getTransmission_description());
							driving_type.setText(vehicleTypeEntity.getDriving_type());
							transmission.setText(vehicleTypeEntity.getTransmission());
							guiding_price.setText(vehicleTypeEntity.getGuiding_price());
							vintage_year.setText(vehicleTypeEntity.getVintage_year());
							discontinued_year.setText(vehicleTypeEntity.getDiscontinued_year());
						}
					}else{
						ProgressUtil.closeWaittingDialog();
						Toast.makeText(VehicleTypeActivity.this,"暂无数据",Toast.LENGTH_LONG).show();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(VehicleTypeActivity.this,"暂无数据",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(VehicleTypeActivity.this,R.string.msg_load_fail,Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_clear_edit://清空
				editVin.setText("");
				break;
			case R.id.tv_vin_check_cartype:
				checkVin();
				break;
		}
	}

	/**
	 * Walks the view tree depth-first. Every view that is not an EditText, containers included,
	 * gets a listener that hides the custom keyboard, and each ViewGroup's children are visited in
	 * turn. Returning false leaves the touch to the view's own handling, so buttons still receive
	 * their clicks.
	 */
	public void setupUI(View view) {
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isKeyboardShowing()) {
						closeKeyboard();
					}
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	/**
	 * False until the field has been touched once, since keyboardUtil is created there.
	 */
	public boolean isKeyboardShowing() {
		if (keyboardUtil != null) {
			return keyboardUtil.isShowing();
		}
		return false;
	}

	public void closeKeyboard() {
		if (keyboardUtil != null) {
			keyboardUtil.hideKeyboard();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isKeyboardShowing()) {
			closeKeyboard();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.v("VehicleActivity", "requestCode=" + requestCode + "resultCode=" + resultCode);
	}

}
