/*
 * Signs a user in with phone number and password, then signs the same user into the JMessage chat
 * service. Text changes enable the login button, and clicks drive password visibility, login,
 * registration and password recovery. A successful web login parses the returned data into a
 * UserEntity and copies phone, token, id, wechat, invite URL and avatar into App and shared
 * preferences. The phone and the returned invite_code then serve as chat username and password,
 * and status 800005 from the chat login leads to chat registration followed by a second login.
 * Only a successful chat login sets result 16, marks App as logged in and finishes.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.CustomNum;
import com.cynedor.app.main.message.bean.UserEntry;
import com.cynedor.app.main.report.entity.UserEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.HandleResponseCode;
import com.cynedor.app.utils.jmchatting.SharePreferenceManager;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private String TAG = "LoginActivity";

	private Context context;
	private MaterialEditText met_telephone, met_password;
	private TextView tv_login, tv_register, tv_forgot_password;

	private Intent intent;
	private Gson gson;
	private ImageView btn_see;
	/**
	 * True while the password is masked; the eye button reads it to choose the next state and then
	 * flips it.
	 */
	private boolean mbDisplayFlg = true;
	/**
	 * Passed unchanged as the source argument of the login request.
	 */
	private int source = 2;
	private String msg;
	/**
	 * Holds the nickname from the web response so the registration path, which only receives
	 * credentials, can still apply it after its own chat login.
	 */
	private String jmNickName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		init();
		initTitlebar();
		initView();
		loadView();
	}

	private void init() {
		context = this;
		gson = new Gson();
	}

	private void initTitlebar() {
		TitlebarUtil.setTitle(this, R.string.title_activity_login);
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initView() {
		met_telephone = (MaterialEditText) findViewById(R.id.activity_login_met_telephone);
		met_password = (MaterialEditText) findViewById(R.id.activity_login_met_password);
		tv_login = (TextView) findViewById(R.id.activity_login_tv_login);
		tv_register = (TextView) findViewById(R.id.activity_login_tv_register);
		tv_forgot_password = (TextView) findViewById(R.id.activity_login_tv_forgot_password);
		btn_see = (ImageView) findViewById(R.id.img_see_word);
	}

	private void loadView() {
		met_telephone.setInputType(InputType.TYPE_CLASS_PHONE); // 设置输入类型为电话
		met_telephone.addTextChangedListener(this);
		met_password.addTextChangedListener(this);
		tv_login.setOnClickListener(this);
		tv_register.setOnClickListener(this);
		tv_forgot_password.setOnClickListener(this);
		btn_see.setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}

	/**
	 * Called for edits in either field; the login button is enabled only when the phone field is
	 * non-empty and the password has at least 6 characters, and stale error hints are cleared on
	 * each edit.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		met_telephone.setError(null);
		met_password.setError(null);
		if (met_telephone.getEditableText().length() > 0
				&& met_password.getEditableText().length() > 5) {
			tv_login.setEnabled(true);
		} else {
			tv_login.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_see_word: // 查看密码
			// When masked (flag true) the password is shown as plain text with the see icon;
			// otherwise it is masked again with the unsee icon.
			if (!mbDisplayFlg) {
				btn_see.setImageResource(R.drawable.password_unsee);
				met_password.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				btn_see.setImageResource(R.drawable.password_see);
				met_password.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			// Swapping the transformation method resets the cursor, so it is moved back to the end
			// of the text.
			met_password.setSelection(met_password.getText().toString()
					.length());
			mbDisplayFlg = mbDisplayFlg ? false : true;
			met_password.postInvalidate();
			break;
		case R.id.activity_login_tv_login: // 登录
			this.login();
			break;
		case R.id.activity_login_tv_register: // 注册
			// Registration reuses the phone verification screen with type 8;
			// FLAG_ACTIVITY_FORWARD_RESULT makes a result set there go back to whoever opened this
			// login screen, which closes.
			intent = new Intent(this, VerifyTelephoneActivity.class);
			intent.putExtra("type", 8);
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
			break;
		case R.id.activity_login_tv_forgot_password: // 忘记密码
			// Password recovery uses the same screen with type 9 but keeps the login screen in the
			// back stack.
			intent = new Intent(this, VerifyTelephoneActivity.class);
			intent.putExtra("type", 9);
			startActivity(intent);
			break;
		}
	}

	private void login() {
		// The request is sent only when the network is connected and Util.isPhoneNumberValid
		// accepts the phone text; otherwise nothing is sent from here.
		if (this.isNetworkConnected()) {
			if (Util.isPhoneNumberValid(this, met_telephone.getText()
					.toString())) {
				ProgressUtil.showWaittingDialog(this);
				WebServiceUtils.getInstance().login(
						met_telephone.getText().toString(),
						met_password.getText().toString(), source,
						new JsonHttpResponseHandler() {

							// Plain-string bodies are only logged; the JSON overload below handles
							// the result.
							public void onSuccess(int statusCode,
									Header[] headers, String responseString) {
								super.onSuccess(statusCode, headers,
										responseString);
								Log.v("LoginActivity", responseString);
							};

							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// The dialog is closed before parsing, so every JSON outcome,
								// including a JSONException, leaves it dismissed.
								ProgressUtil.closeWaittingDialog();
								if (response != null) {
									try {
										ApiCallResult<Object> apiResultModel = URLTools
												.getCommonApiResult(response);
										if (apiResultModel.isSuccess()) {
											// Runs for every successful result, whether or not the
											// body has a data object.
											SharedPreferencesUtil
													.setIsDeleteAd(context,
															true);
											if (response.has("data")){
												// The entity is persisted before the individual
												// fields are read, so it is saved even if a later
												// getString throws.
												UserEntity userEntity = gson.fromJson(apiResultModel.getDataString(), UserEntity.class);
												LogUtils.v(TAG, userEntity.toString());
												userEntity.save();
												// Phone, token and id are copied into App only when
												// present and non-empty or non-zero; otherwise the
												// setter is not called.
												if (response.getJSONObject("data").has("phone") && !response.getJSONObject("data").getString("phone").equals("")) {
													App.getInstance().setUsername(response.getJSONObject("data").getString("phone"));
												}
												if (response.getJSONObject("data").has("token") && !response.getJSONObject("data").getString("token").equals("")) {
													App.getInstance().setAccessToken(response.getJSONObject("data").getString("token"));
												}
												if (response.getJSONObject("data").has("id") && response.getJSONObject("data").getInt("id") !=0) {
													App.getInstance().setMyUserId(response.getJSONObject("data").getInt("id"));
												}

												// These three use getString without a has check: a
												// missing key throws JSONException, which the catch
												// below turns into the login-failure toast, and the
												// chat login is skipped.
												String invite_code = response.getJSONObject("data").getString("invite_code");
												String nickName = response.getJSONObject("data").getString("nick_name");
												String wechat=  response.getJSONObject("data").getString("wechat");
												SharedPreferencesUtil.setWechat(LoginActivity.this,wechat);
												SharedPreferencesUtil.setInviteUrl(LoginActivity.this,userEntity.getInvite_url());
												SharedPreferencesUtil.setUserHeader(LoginActivity.this,userEntity.getAvatar_thumb_url());
												// The typed phone number becomes the chat username
												// and the server's invite_code the chat password.
												jmLogin(met_telephone.getText().toString(),invite_code,nickName);

											}

										} else {
											Toast.makeText(context, apiResultModel.getMsg(),Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										Toast.makeText(context, LoginActivity.this.getString(R.string.msg_login_fail), Toast.LENGTH_SHORT).show();
									}
								}

							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, Throwable throwable,
									JSONObject errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								ProgressUtil.closeWaittingDialog();
								// A failed request closes the dialog and shows the generic failure
								// toast; the activity stays open for another attempt.
								Toast.makeText(context, LoginActivity.this.getString(R.string.msg_login_fail), Toast.LENGTH_SHORT).show();
							}
						});
			} 
		}
	}

	/**
	 * 登录极光聊天的账号
	 * 
	 * @param userId
	 * @param password
	 */
	private void jmLogin(final String userId, String password,final String nickName) {
		// Stored before the async call because regist reads the nickname from this field, not from
		// a parameter.
		jmNickName = nickName;
		JMessageClient.login(userId, password, new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
				// Status 0: a local UserEntry for this chat username and app key is saved only if
				// none exists, the custom-number list is reset to empty, the relogin and retData
				// flags are set, and only then is result 16 returned and the activity finished.
				if (status == 0) {
					String username = JMessageClient.getMyInfo().getUserName();
					String appKey = JMessageClient.getMyInfo().getAppKey();
					UserEntry user = UserEntry.getUser(username, appKey);
					if (user == null) {
						UserEntry user1 = new UserEntry(username, appKey);
						user1.save();
					}
					Log.i("LoginController", "status = " + status);
					List<CustomNum> list = new ArrayList<CustomNum>();
					SharedPreferencesUtil.setCustomNum(LoginActivity.this,list);
					SharedPreferencesUtil.setRelogin(LoginActivity.this,true);
					SharedPreferencesUtil.setRetData(LoginActivity.this, true);
					Toast.makeText(context, LoginActivity.this.getString(R.string.msg_login_success), Toast.LENGTH_SHORT).show();
					setUserInfo(nickName);
					setResult(16);
					App.getInstance().setLogin(1);
					finish();

				}else if (status == 800005){
					// For 800005 the same credentials are used to register the chat account, and
					// regist logs in again on success.
					regist(userId,password);
				}else {
					Log.i("LoginController", "status = " + status);
					// Any other status marks App as logged out and overwrites the access token
					// from the web login with the string failure before HandleResponseCode handles
					// the status.
					App.getInstance().setLogin(0);
					App.getInstance().setAccessToken("failure");
					HandleResponseCode.onHandle(LoginActivity.this, status,
							false);
				}
			}
		});
	}

	/**
	 * 注册极光聊天的账号
	 * @param userId
	 * @param password
     */
	private void regist( final String userId, final String password){
		// Only a successful registration leads to the second login; a failed one goes to
		// HandleResponseCode without changing App's login state or token.
		JMessageClient.register(userId, password, new BasicCallback() {
			@Override
			public void gotResult(int status, String desc) {
				if (status == 0) {
					JMessageClient.login(userId, password, new BasicCallback() {
						@Override
						public void gotResult(int status, String desc) {
							// Repeats the success steps of jmLogin, taking the nickname from
							// jmNickName since this path has no nickname parameter.
							if (status == 0) {
								String username = JMessageClient.getMyInfo().getUserName();
								String appKey = JMessageClient.getMyInfo().getAppKey();
								UserEntry user = UserEntry.getUser(username, appKey);
								if (user == null) {
									UserEntry user1 = new UserEntry(username, appKey);
									user1.save();
								}
								List<CustomNum> list = new ArrayList<CustomNum>();
								SharedPreferencesUtil.setCustomNum(LoginActivity.this,list);
								SharedPreferencesUtil.setRelogin(LoginActivity.this,true);
								SharedPreferencesUtil.setRetData(LoginActivity.this, true);
								Toast.makeText(context, LoginActivity.this.getString(R.string.msg_login_success), Toast.LENGTH_SHORT).show();
								setUserInfo(jmNickName);
								setResult(16);
								App.getInstance().setLogin(1);
								finish();
								
							}else {
								Log.i("LoginController", "status = " + status);
								App.getInstance().setLogin(0);
								App.getInstance().setAccessToken("failure");
								HandleResponseCode.onHandle(LoginActivity.this, status,
										false);
							}
						}
					});
				}else {
					HandleResponseCode.onHandle(LoginActivity.this, status, false);
				}
			}
		});
	}

    /**
     * 初始化用户昵称
     * @param nickName
     */
    private void setUserInfo(String nickName) {
        // A null or empty nickname leaves the chat profile unchanged.
        if (nickName != null && !nickName.equals("")) {
            UserInfo myUserInfo = JMessageClient.getMyInfo();
            myUserInfo.setNickname(nickName);
            JMessageClient.updateMyInfo(UserInfo.Field.nickname, myUserInfo, new BasicCallback() {
                @Override
                public void gotResult(int status, String desc) {
                    // The cached flag is cleared whatever status the update returns.
                    SharePreferenceManager.setCachedFixProfileFlag(false);
                }
            });
        }
    }


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Results are only logged; nothing else reacts to them here.
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.v(TAG, " requestCode=" + requestCode + "resultCode=" + resultCode);
	}

}
