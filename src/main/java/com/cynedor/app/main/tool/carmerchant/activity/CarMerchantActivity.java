/*
 * Collects dealer verification photos and uploads them. A radio group sets trader_type: 1 for the
 * person option and 2 otherwise. The type shows or hides the licence row and picks which upload
 * call submit makes. Tapping one of three image slots stores its index in current and opens a
 * shared camera/album dialog. onActivityResult then puts the chosen file into files[current] and
 * previews it. current and the camera output path are saved across recreation so a returning
 * result still fills the right slot. On success, submit opens AuthenticingnActivity and finishes.
 */
package com.cynedor.app.main.tool.carmerchant.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 车商认证：选择车商类型，上传证件照片。车行（trader_type 2）需营业执照、身份证和名片，个人车商（1）只需身份证和名片
 */
public class CarMerchantActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup rg_trader_type;
	private LinearLayout lin_license;
	private ImageView iv_license, iv_identity, iv_card;
	private TextView tv_submit;
	private View contentView;
	private AlertDialog photoDialog;
	/**
	 * 正在选择的证件照片：0 营业执照，1 身份证，2 名片
	 */
	private int current;
	/**
	 * Indexed by slot: 0 licence, 1 identity, 2 card. An entry stays null until a photo is picked
	 * for that slot.
	 */
	private File[] files = new File[3];
	/**
	 * Uses the same slot order as files, so current selects both the file and its preview.
	 */
	private ImageView[] imageViews;
	/**
	 * Set before the camera is launched. The result handler reads it back because the camera
	 * writes its image here rather than returning it.
	 */
	private File cameraFile;
	/**
	 * Starts at 2, so the licence is required until the person option is checked.
	 */
	private int trader_type = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_merchant);
		initTitle();
		initView();
		// Restores the state saved in onSaveInstanceState after the views exist, so that a camera
		// or album result arriving after recreation still knows its slot and file.
		if (savedInstanceState != null) {
			current = savedInstanceState.getInt("current");
			String cameraPath = savedInstanceState.getString("cameraFile");
			if (cameraPath != null) {
				cameraFile = new File(cameraPath);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("current", current);
		if (cameraFile != null) {
			outState.putString("cameraFile", cameraFile.getAbsolutePath());
		}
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

	private void initView() {
		rg_trader_type = (RadioGroup) findViewById(R.id.rg_trader_type);
		lin_license = (LinearLayout) findViewById(R.id.lin_merchant_license);
		iv_license = (ImageView) findViewById(R.id.iv_merchant_license);
		iv_identity = (ImageView) findViewById(R.id.iv_merchant_identity);
		iv_card = (ImageView) findViewById(R.id.iv_merchant_card);
		tv_submit = (TextView) findViewById(R.id.tv_merchant_submit);
		// The order must match the slot indices used in onClick and in files.
		imageViews = new ImageView[]{iv_license, iv_identity, iv_card};
		iv_license.setOnClickListener(this);
		iv_identity.setOnClickListener(this);
		iv_card.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		rg_trader_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// 个人车商不需要营业执照
				trader_type = checkedId == R.id.rb_trader_person ? 1 : 2;
				// Hiding the row leaves files[0] as it is. For type 1, submit simply ignores that
				// slot.
				lin_license.setVisibility(trader_type == 2 ? View.VISIBLE : View.GONE);
			}
		});

		// The dialog content is inflated once and reused. Its camera and album buttons route to
		// this activity's onClick.
		contentView = LayoutInflater.from(this).inflate(R.layout.alert_avatar_layout, null);
		contentView.findViewById(R.id.alter_avatar_layout_tv_camera).setOnClickListener(this);
		contentView.findViewById(R.id.alter_avatar_layout_tv_album).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_merchant_license:
				showPhotoDialog(0, "上传营业执照");
				break;
			case R.id.iv_merchant_identity:
				showPhotoDialog(1, "上传身份证");
				break;
			case R.id.iv_merchant_card:
				showPhotoDialog(2, "上传名片");
				break;
			case R.id.alter_avatar_layout_tv_camera:
				// The dialog is dismissed before launching the picker so it is not left open when
				// the result comes back.
				photoDialog.dismiss();
				takePhoto();
				break;
			case R.id.alter_avatar_layout_tv_album:
				photoDialog.dismiss();
				choosePhotoFromAlbum();
				break;
			case R.id.tv_merchant_submit:
				submit();
				break;
		}
	}

	private void showPhotoDialog(int index, String title) {
		// Set before the dialog opens because onActivityResult writes to whichever slot current
		// names.
		current = index;
		((TextView) contentView.findViewById(R.id.title_photo)).setText(title);
		if (photoDialog == null) {
			// The dialog is created on the first tap and reused. Only its title, set above,
			// changes per slot.
			photoDialog = new AlertDialog.Builder(this).create();
			photoDialog.setView(contentView);
			photoDialog.setCanceledOnTouchOutside(true);
		}
		photoDialog.show();
	}

	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The name is made unique with the current milliseconds, for example trader_<millis>.jpg
		// in the external storage root.
		cameraFile = new File(Environment.getExternalStorageDirectory(),
				"trader_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
		//指定照片保存路径（SD卡）
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
		// If no app can handle the intent, nothing is launched and nothing is shown to the user.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 5);
		}
	}

	private void choosePhotoFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, 6);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the slot and its preview unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case 5:
				// The camera result intent is not read. The image is taken from the file path
				// given in EXTRA_OUTPUT.
				files[current] = cameraFile;
				imageViews[current].setImageURI(Uri.fromFile(cameraFile));
				break;
			case 6:
				if (data != null && data.getData() != null) {
					// The album returns a content URI. Util.saveToFile copies it into a file with
					// the trader_ prefix for upload, while the preview uses the original URI.
					files[current] = Util.saveToFile(this, data.getData(), "trader_");
					imageViews[current].setImageURI(data.getData());
				}
				break;
		}
	}


	/**
	 * 提交认证资料，成功后进入审核中界面
	 */
	private void submit() {
		// Type 2 needs all three slots, and type 1 needs slots 1 and 2. For example, type 1 with
		// only the identity photo fails at files[2] and shows the toast.
		if ((trader_type == 2 && files[0] == null) || files[1] == null || files[2] == null) {
			Toast.makeText(this, "请上传完整的证件照片", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!isNetworkConnected()) {
			return;
		}
		// Each callback closes the wait dialog opened just before the upload starts.
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				// For a null response, only the dialog is closed; no message is shown.
				if (response != null) {
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						startActivity(new Intent(CarMerchantActivity.this, AuthenticingnActivity.class));
						finish();
					} else {
						// A business-level failure shows the server's own message.
						Toast.makeText(CarMerchantActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}

			// This overload handles a failure with a JSON error body, and the next handles a
			// plain-text one. Both show the same submit-failure text.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(CarMerchantActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				ProgressUtil.closeWaittingDialog();
				Toast.makeText(CarMerchantActivity.this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
			}
		};
		ProgressUtil.showWaittingDialog(this);
		try {
			// The type picks the call. Type 1 sends only the identity and card files.
			if (trader_type == 2) {
				WebServiceUtils.getInstance().uploadCertificate(files[0], files[1], files[2], trader_type, handler);
			} else {
				WebServiceUtils.getInstance().uploadCertificateWithoutLicense(files[1], files[2], trader_type, handler);
			}
		} catch (FileNotFoundException e) {
			ProgressUtil.closeWaittingDialog();
			Toast.makeText(this, R.string.msg_summit_fail, Toast.LENGTH_SHORT).show();
		}
	}
}
