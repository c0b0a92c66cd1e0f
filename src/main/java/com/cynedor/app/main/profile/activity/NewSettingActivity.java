/*
 * Settings screen. On creation it reads the installed version, shows the cache size and the stored
 * push-notification choice, and asks the server for the latest release. The parsed release record
 * is kept in upadteEntity, so a later tap on the update row can compare version codes and offer a
 * download. One onClick handles the rows registered in loadView by view id. Logout starts a server
 * request and then, without waiting for the reply, clears chat login, notifications, preferences,
 * app state, web cache and three local tables, and finishes with result code 17.
 */
package com.cynedor.app.main.profile.activity;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.message.tools.NativeImageLoader;
import com.cynedor.app.main.profile.FeedbackActivity;
import com.cynedor.app.main.profile.UpdateDialog;
import com.cynedor.app.main.profile.entity.ActivityEntity;
import com.cynedor.app.main.profile.entity.DownLoadManager;
import com.cynedor.app.main.profile.entity.UpadteEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.entity.ReportEntity;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.DataCleanManager;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.jmchatting.FileHelper;
import com.cynedor.app.utils.jmchatting.SharePreferenceManager;
import com.cynedor.app.view.dialog.LoginDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class NewSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Parses the server's update data into UpadteEntity.
	 */
	private Gson gson = new Gson();
	private Context context;
	private Intent intent;
	private UpadteEntity upadteEntity;
	private TextView text_update;
	/**
	 * Mirrors the stored push preference. The toggle flips it and writes it back, so the icon, the
	 * push state and the saved value change together.
	 */
	private boolean isSelector = false;
	private TextView tv_feedback;
	private LoginDialog loginDialog;
	private LinearLayout activity_setting_clear;
	private LinearLayout linear_feedback;
	private LinearLayout linear_question;
	private LinearLayout linear_about_cynedor;
	private LinearLayout linear_evaluate;
	private TextView tv_clear_waste;
	TextView log_out;

	private UpdateDialog updateDialog;
	/**
	 * getVerName and getVerCode query the package manager by packageName, so it must be set before
	 * either is called. getCurrentVer sets it in onCreate, and yesOrNoUpdateApk sets it again.
	 */
	private String packageName, nowVersion1;
	/**
	 * Message code the download thread sends to downHandler when the download, the signature check
	 * or the install launch fails.
	 */
	private final int DOWN_ERROR = 4;
	/**
	 * Created with the activity, so it handles messages on the main thread. The worker passes the
	 * progress dialog in obj, so it can be dismissed and the toast shown there.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOWN_ERROR) {
				((ProgressDialog) msg.obj).dismiss();
				Toast.makeText(context, "下载新版本失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private LinearLayout tv_update;
	private TextView setting_version;
	private ImageButton news_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_setting);
		context = this;
		// Read before initView, which picks the toggle icon from this flag.
		isSelector = SharedPreferencesUtil.getIsPushNews(this);
		initTitlebar();
		// Sets packageName, which the update check's callback needs later when it calls
		// getVerCode.
		getCurrentVer();
		initView();
		// Runs after initView because its callback writes into text_update.
		goToDownloadApk();
		loadView();
	}

	private void initTitlebar() {
		loginDialog = new LoginDialog(this);
		updateDialog = new UpdateDialog(this);
		TitlebarUtil.setTitle(this, R.string.title_activity_setting);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

	}

	/**
	 * 当前版本号
	 */
	private void getCurrentVer() {
		packageName = this.getPackageName();
		// Dots are stripped, so a version name "1.2.3" becomes "123".
		nowVersion1 = getVerName(this).replace(".", "");
	}

	/**
	 * Returns null when the package is not found.
	 */
	private String getVerName(Context context) {
		String verName = null;
		try {
			int verCode = context.getPackageManager().getPackageInfo(
					packageName, 0).versionCode;
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	private void initView() {
		news_btn = (ImageButton) findViewById(R.id.news_btn);
		tv_update = (LinearLayout) findViewById(R.id.activity_setting_update);
		text_update = (TextView) findViewById(R.id.txt_update);
		linear_feedback = (LinearLayout) findViewById(R.id.linear_feedback);
		linear_question = (LinearLayout) findViewById(R.id.linear_question);
		activity_setting_clear = (LinearLayout) findViewById(R.id.activity_setting_clear);
		tv_clear_waste = (TextView) findViewById(R.id.tv_clear_waste);
		linear_about_cynedor = (LinearLayout) findViewById(R.id.linear_about_cynedor);
		linear_evaluate = (LinearLayout) findViewById(R.id.linear_evaluate);
		log_out = (TextView) findViewById(R.id.log_out);// 退出登录
		// If the size cannot be read, the error is only logged and the label keeps its layout
		// text.
		try {
			tv_clear_waste
					.setText(DataCleanManager.getCacheSize(getCacheDir()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isSelector) {
			news_btn.setBackgroundResource(R.drawable.open_news_inform);
		} else {
			news_btn.setBackgroundResource(R.drawable.close_news_inform);
		}
	}

	/**
	 * The update, feedback, question and clear-cache rows are shown only for a logged-in user;
	 * otherwise they keep their layout visibility. Listeners are attached in both cases.
	 */
	private void loadView() {
		if (hasLogined()) {
			tv_update.setVisibility(View.VISIBLE);
			linear_feedback.setVisibility(View.VISIBLE);
			linear_question.setVisibility(View.VISIBLE);
			activity_setting_clear.setVisibility(View.VISIBLE);
		}
		news_btn.setOnClickListener(this);
		tv_update.setOnClickListener(this);
		linear_feedback.setOnClickListener(this);
		linear_question.setOnClickListener(this);
		activity_setting_clear.setOnClickListener(this);
		log_out.setOnClickListener(this);
		linear_about_cynedor.setOnClickListener(this);
		linear_evaluate.setOnClickListener(this);
	}

	// 用来判断当前版本是否是最新版本
	private void goToDownloadApk() {
		// Without a network no request is sent, upadteEntity stays null, and a tap on the update
		// row then does nothing.
		if (isNetworkConnected()) {
			WebServiceUtils.getInstance().update(
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							ProgressUtil.closeWaittingDialog();
							if (response != null) {
								ApiCallResult<Object> apiResultModel = URLTools
										.getCommonApiResult(response);
								if (apiResultModel.isSuccess()) {
									if (response.has("data")) {
										try {
											// Compares integer version codes, not names. For
											// example, installed code 12 against server code 13
											// shows "有更新", while 13 against 13 shows the
											// latest-version text. A parse failure also shows the
											// latest-version text.
											upadteEntity = gson.fromJson(
													apiResultModel.getDataString(),
													UpadteEntity.class);
											LogUtils.d("zj", "version"+upadteEntity.getVersion());
											int nowCode = getVerCode(NewSettingActivity.this);
											if(nowCode < upadteEntity.getCode()) {
												text_update.setText("有更新");
											} else {
												text_update.setText("已是最新版本");
											}
										} catch (Exception e) {
											text_update.setText("已是最新版本");
										}
									}
								} else {
									Toast.makeText(context,
											apiResultModel.getMsg(), Toast.LENGTH_SHORT)
											.show();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							Toast.makeText(context,
									getString(R.string.msg_login_fail), Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
	}
	
	/**
	 * Returns 0 when the package is not found, so any positive server code then counts as newer.
	 */
	private int getVerCode(Context context) {
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_legal_information:// 法律信息
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://api.app.example/about.html");
			startActivity(intent);
			break;
		// Icon and push state switch to the opposite of the current flag first. Only then is the
		// flag flipped and saved.
		case R.id.news_btn:// 新消息提醒
			if (isSelector) {
				news_btn.setBackgroundResource(R.drawable.close_news_inform);
				closePush();
			} else{
				news_btn.setBackgroundResource(R.drawable.open_news_inform);
				openPush(); 
			}
			isSelector = !isSelector;
			SharedPreferencesUtil.setIsPushNews(this, isSelector);
			break;
		case R.id.activity_setting_clear:// 清除缓存
			try {
				// The size is read again after cleaning so the label shows what remains.
				DataCleanManager.cleanInternalCache(this);
				Toast.makeText(this, "缓存已清除", Toast.LENGTH_SHORT).show();
				tv_clear_waste.setText(DataCleanManager.getCacheSize(getCacheDir()));
			} catch (Exception e) {
				Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			break;
		case R.id.linear_question:// 常用问题
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", URLTools.WEB_Q_AND_A_URL);
			startActivity(intent);
			// The analytics event is tagged with the stored user name, or "unLogin" when that name
			// is empty.
			CountEvent cEvent = new CountEvent("cynedor_question_answer");
			if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(this))) {
				cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
			}  else {
				cEvent.addKeyValue("user", "unLogin");
			}
			JAnalyticsInterface.onEvent(this, cEvent);
			break;
		case R.id.linear_feedback:// 意见反馈
			intent = new Intent(this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.activity_setting_update://检查更新
			// yesOrNoUpdateApk relies on the record fetched by the startup check. It is only
			// called when a network is available.
			if(isNetworkConnected()){
				yesOrNoUpdateApk();
			}
			break;
		case R.id.linear_evaluate:// 给我们评分
			goToMarket(this, this.getPackageName());
			break;
		case R.id.linear_about_cynedor:// 关于
			intent = new Intent(this, NewAboutActivity.class);
			startActivity(intent);
			break;
		case R.id.log_out:// 退出
			// A logged-in user must confirm in a dialog; otherwise the screen just closes.
			if (hasLogined()) {
				showDialog();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 去市场评论
	 * @param contet
	 * @param packname
	 */
	public static void goToMarket(Context contet, String packname) {
		Uri uri = Uri.parse("market://details?id=" + packname);
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		try {
			contet.startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Commit dismisses the dialog and then runs logout; the string argument is not used by either
	 * callback.
	 */
	private void showDialog() {
		loginDialog.setData(new UpdateDialogOperate() {
			@Override
			public void executeCommit(String buyer) {
				loginDialog.dismiss();
				logout();
				}

			@Override
			public void executeCancel(String buyer) {
				if(loginDialog!=null){
					loginDialog.dismiss();
				}
			}
		});
		loginDialog.show();
	}

	/**
	 * The server call is asynchronous. All local cleanup below runs immediately after it starts,
	 * and the callbacks only close the waiting dialog.
	 */
	private void logout() {
		ProgressUtil.showWaittingDialog(context);
		WebServiceUtils.getInstance().logout(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					ProgressUtil.closeWaittingDialog();
					ApiCallResult<Object> apiResultModel = URLTools
							.getCommonApiResult(response);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ProgressUtil.closeWaittingDialog();
			}
		});

		Logout();
		cancelNotification();
		SharedPreferencesUtil.cleanSP(this);
		App.getInstance().clean();
		// A temporary WebView is created only to call clearCache(true), which also removes the
		// WebView disk cache files.
		WebView view = new WebView(context);
		view.clearCache(true);
		DataSupport.deleteAll(ActivityEntity.class);
		DataSupport.deleteAll(UserEntity.class);
		DataSupport.deleteAll(ReportEntity.class);
		// Result code 17 tells the calling activity that logout happened.
		setResult(17);
		finish();
	}

	/**
	 * Saves the chat user's name and avatar path before logging out of the chat client. The avatar
	 * path comes from the user's avatar file if it is a file, otherwise from FileHelper's path for
	 * that user name. When there is no chat user, it only logs a message.
	 */
	public void Logout() {
		Intent intent = new Intent();
		UserInfo info = JMessageClient.getMyInfo();
		if (info != null) {
			intent.putExtra("userName", info.getUserName());
			File file = info.getAvatarFile();
			if (file != null && file.isFile()) {
				intent.putExtra("avatarFilePath", file.getAbsolutePath());
			} else {
				String path = FileHelper.getUserAvatarPath(info.getUserName());
				file = new File(path);
				if (file.exists()) {
					intent.putExtra("avatarFilePath", file.getAbsolutePath());
				}
			}
			SharePreferenceManager.setCachedUsername(info.getUserName());
			// file is non-null here: it is either the avatar file or the fallback path. The
			// fallback path is cached even if that file does not exist.
			SharePreferenceManager.setCachedAvatarPath(file.getAbsolutePath());
			JMessageClient.logout();
			NativeImageLoader.getInstance().releaseCache();
		} else {
			Log.d("", "user info is null!");
		}
	}

	/**
	 * Removes every notification this app has posted.
	 */
	public void cancelNotification() {
		NotificationManager manager = (NotificationManager) getApplicationContext()
				.getSystemService(NOTIFICATION_SERVICE);
		manager.cancelAll();
	}

	private void closePush() {
		JPushInterface.stopPush(getApplicationContext());
	}

	private void openPush() {
		JPushInterface.resumePush(getApplicationContext());
	}
	
	/**
	 * Shows the update dialog only when the server code is higher than the installed one. With no
	 * fetched record it does nothing. It returns 0 in every case.
	 */
	private int yesOrNoUpdateApk() {
		packageName = this.getPackageName();
		int nowCode = getVerCode(this);
		if (upadteEntity != null) {
			int code = upadteEntity.getCode();
			if (nowCode < code) {
				showUpdateDialog();
			} else {
				Toast.makeText(this, getString(R.string.msg_no_update), Toast.LENGTH_SHORT)
						.show();
			}
		}
		return 0;
	}
	/**
	 * Commit starts the download before closing the dialog; cancel only closes it.
	 */
	private void showUpdateDialog() {
		updateDialog.setData(new UpdateDialogOperate() {
			@Override
			public void executeCommit(String buyer) {
				downLoadApk();
				updateDialog.cancel();
			}
			@Override
			public void executeCancel(String buyer) {
				updateDialog.cancel();
			}
		}, upadteEntity);
		updateDialog.show();
	}

	/**
	 * The download and check run on a new thread while the horizontal progress dialog is shown.
	 * Any exception, including a signature mismatch, is turned into a DOWN_ERROR message.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(pd.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = DownLoadManager.getFileFromServer(
							upadteEntity.getUrl(), pd);
					sleep(3000);
					// A mismatched file is deleted, and the exception routes it to the error toast
					// instead of the installer.
					if (!hasMatchingSignature(file)) {
						file.delete();
						throw new IllegalStateException("package signature mismatch");
					}
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					msg.obj = pd;
					downHandler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Returns false if the archive cannot be read, names another package or has no signatures, or
	 * if the own package is not found. Otherwise it compares both signature arrays element by
	 * element in order.
	 */
	private boolean hasMatchingSignature(File file) {
		PackageManager pm = getPackageManager();
		String ownPackage = getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || !ownPackage.equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(ownPackage, PackageManager.GET_SIGNATURES);
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Hands the file to the system package installer through a file: URI with the APK MIME type.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
