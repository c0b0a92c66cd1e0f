/*
 * Hosts the app's five-page tabbed home screen: a CustomViewPager filled by MyPagerAdapter, plus
 * TextView tab buttons whose tags hold page indexes and whose clicks reach changeTab through
 * TabClickListener. changeTab swaps tab icons and colours and reconfigures the shared title bar
 * for each page. On startup the activity builds views, runs the launch-image and splash-ad flow,
 * fetches ad and update data, and registers a receiver that refreshes fragments on the
 * token-failure action. Once the splash has finished, or the update check finds no newer version,
 * clipboard text that is 17 letters or digits is offered in a VIN lookup dialog. An update APK is
 * downloaded on a worker thread and handed to the installer only if its package and signatures
 * match the installed app.
 */
package com.cynedor.app.main;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.App;
import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.CustomNum;
import com.cynedor.app.main.discover.fragment.DiscoverNewFragment;
import com.cynedor.app.main.discover.fragment.VehicleConditionFragment;
import com.cynedor.app.main.home.entity.AdEntity;
import com.cynedor.app.main.message.activity.ContactsMyActivity;
import com.cynedor.app.main.message.fragment.ConversationListFragment;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.PersonalFragment;
import com.cynedor.app.main.profile.UpdateDialog;
import com.cynedor.app.main.profile.entity.DownLoadManager;
import com.cynedor.app.main.profile.entity.UpadteEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.VehicleReportFragment;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.main.report.activity.InsuranceRecordActivity;
import com.cynedor.app.main.vin.VinCheckFragment;
import com.cynedor.app.main.vin.activity.CheckInsuranceActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.SplashView;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.utils.jmchatting.SharePreferenceManager;
import com.cynedor.app.view.CircleImageView;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.dialog.CopyQueryDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.tablemanager.Connector;

public class MainActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener, IWeiboHandler.Response {

	private String TAG = "MainActivity";
	private CustomViewPager customViewPager;
	private TextView tab_discover, tab_message, tab_vehicle_report, tab_profile, tab_vin_check, vin_btn;
	private Context context;
	private Drawable drawable;
	private Gson gson;

	private DiscoverNewFragment discoverFragment;
	private PersonalFragment profileFragment; // my fragment
	private VehicleReportFragment reportFragment;
	private VinCheckFragment vinCheckFragment;

	private VehicleConditionFragment mVehicleConditionFragment;

	/**
	 * Drawable ids indexed by tab position. Both arrays must stay in the same order as tab_buttons
	 * and the pager pages 0..4, because changeTab indexes them directly with currentIndex and the
	 * new index.
	 */
	private int[] tab_button_selected = { R.drawable.tool_condition_select, R.drawable.tab_message_select, R.drawable.vin_fragment_btn, R.drawable.tab_vehicle_report_selected, R.drawable.tab_profile_selected };
	private int[] tab_button_unselected = { R.drawable.tool_condition_unselect, R.drawable.tool_message_unselect, R.drawable.vin_fragment_unselect_btn, R.drawable.tab_vehicle_report_unselect, R.drawable.tab_profile_unselectd };
	/**
	 * Page shown at start and saved under the "index" key. Position 2 is the VinCheckFragment page
	 * created by getItem.
	 */
	private int currentIndex = 2;
	/**
	 * Time of the last back press that showed the exit toast. Starting at 0 means the first press
	 * always shows the toast, since the current time minus 0 exceeds 1500.
	 */
	private long mExitTime = 0;
	private TextView[] tab_buttons;
	private String[] fragment_titles;
	/**
	 * Set only when tab 3 is tapped while logged out. onActivityResult switches to tab 3 after
	 * login only if this is still true.
	 */
	private boolean isChangeTabToReportFragment = false;
	/**
	 * Toggled by the search button on tab 3. When true, the next tap opens the report search. When
	 * false, the next tap closes it.
	 */
	private boolean isShowSearchView = true;
	private boolean isShowUpdateDialog = false;

	CircleImageView fragment_news_tip;
	CircleImageView fragment_jmui_news_tip;
    private CopyQueryDialog show_check_vin_dialog;
    private CheckUpdate checkUpdate;
    /**
     * Last clipboard text read by checkVinCode, upper-cased. It is shown in the VIN dialog and
     * later passed to the VIN page.
     */
    private String vin_text = "";
    /**
     * Gates the clipboard check in onResume. It is false while an update dialog is pending, and
     * set true when no update is needed or the update dialog is cancelled.
     */
    private boolean isShowCopyVINDialog = true;

	// Ad

	private static final float ZOOM_MIN = 1.0f;
	private static final float ZOOM_MAX = 2.0f;

	private ImageView img;
	private AlphaAnimation mAlphaAnimation;
	private AdEntity mAdEntity;
	private String coverUrl = "";
	private String adUrl = "";
	/**
	 * Stays -1 until an advertisement response supplies data.id.
	 */
	private int adImgId = -1;
	private ImageView img_ad_lunch;
	/**
	 * Cleared in onCreate before the first onResume, and set true only by the splash onIsDown
	 * callback. This keeps onResume from reading the clipboard while the launch screens are up.
	 */
	private boolean isRusm = true;

	private Button bt_jump_up_ad;
	// user
	private boolean isRelogin = false;
	private boolean isSelector = true;
	View dialogView;
	ImageView iv_role_personal;
	ImageView iv_role_dealer;
	TextView tv_role_personal;
	TextView tv_role_dealer;
	ImageView iv_close_dialog;
	TextView tv_submit_myrole;
	/**
	 * Built lazily by userDialog(), which wraps dialogView, the view inflated once in initView.
	 */
	AlertDialog userDialog;
	View mView;
	ConversationListFragment mConversationListFragment;
    private ClipboardManager clipboard;

    private static final int MSG_CHECK_CLOPBOARD = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);
		// Order matters here. init sets gson, mView and fragment_titles; initView finds img and
		// the tab buttons. myAnimation and loadView then depend on both.
		init();
		initView();
		// Cleared before myAnimation so the onResume that follows onCreate skips the clipboard
		// check during the splash.
		isRusm = false;
		myAnimation();
		loadView();

		// 注册token失效广播
		IntentFilter intentFilter = new IntentFilter();
		// The receiver matches this exact action string. It is unregistered in onDestroy.
		intentFilter.addAction("token_faiture");
		registerReceiver(mBroadcastReceiver, intentFilter);

		// 初始化tab
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("index", 2);
			// After recreation the FragmentManager re-adds the pager's old fragments, and
			// FragmentPagerAdapter does not call getItem for them. The fields must be looked up by
			// tag, or they would stay null.
			restorePagerFragments();
		}

		// changeTab first un-highlights the tab at currentIndex and then highlights index. On a
		// fresh start both are 2, so the same tab is cleared and reselected.
		changeTab(currentIndex);

		updateDialog = new UpdateDialog(this);
        show_check_vin_dialog = new CopyQueryDialog(this);

        // clipboard
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void restorePagerFragments() {
		FragmentManager fm = getSupportFragmentManager();
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and its
		// default item id is the position. The instanceof checks also skip positions that have no
		// fragment.
		String prefix = "android:switcher:" + customViewPager.getId() + ":";
		Fragment f = fm.findFragmentByTag(prefix + 0);
		if (f instanceof VehicleConditionFragment) {
			mVehicleConditionFragment = (VehicleConditionFragment) f;
		}
		f = fm.findFragmentByTag(prefix + 1);
		if (f instanceof ConversationListFragment) {
			mConversationListFragment = (ConversationListFragment) f;
		}
		f = fm.findFragmentByTag(prefix + 2);
		if (f instanceof VinCheckFragment) {
			vinCheckFragment = (VinCheckFragment) f;
		}
		f = fm.findFragmentByTag(prefix + 3);
		if (f instanceof VehicleReportFragment) {
			reportFragment = (VehicleReportFragment) f;
		}
		f = fm.findFragmentByTag(prefix + 4);
		if (f instanceof PersonalFragment) {
			profileFragment = (PersonalFragment) f;
		}
	}

	private void myAnimation() {
		LogUtils.d(TAG, "zj" + SharedPreferencesUtil.getIsFirstLogin(this));

		// When the first-login flag is set, the guide image is shown and hidden on tap, stored
		// custom numbers are reset to an empty list, the flag is cleared and the update check runs
		// at once. In that case isRusm stays false for this session, so the clipboard check only
		// happens through yesOrNoUpdateApk.
		if (SharedPreferencesUtil.getIsFirstLogin(this)) {
			img.setImageResource(R.drawable.guide_four);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					img.setVisibility(View.GONE);
				}
			});
			// 加载第一次
			advertisement();
			List<CustomNum> list = new ArrayList<CustomNum>();
			SharedPreferencesUtil.setCustomNum(this, list);
			SharedPreferencesUtil.setIsFirstLogin(this, false);

			goToDownloadApk();

		} else {
			advertisement();
			// 加载第二次
			img.setImageResource(R.drawable.launch_font);
			img.setVisibility(View.VISIBLE);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// An alpha of 1 to 1 produces no visible fade. It works as a 1500 ms timer whose
			// onAnimationEnd continues the splash flow.
			mAlphaAnimation = new AlphaAnimation(1, 1);
			mAlphaAnimation.setDuration(1500);
			img_ad_lunch.startAnimation(mAlphaAnimation);
			mAlphaAnimation.setAnimationListener(this);

		}
	}

	// 广告
	private void advertisement() {
		// On success with a "data" field, parses AdEntity from the data string and reads the
		// numeric id straight from the JSON. A JSONException leaves adImgId unchanged. It stores
		// the id and hands the cover and url to SplashView for later splash display. Failures are
		// ignored.
		WebServiceUtils.getInstance().advertisement(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {

					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {

						if (response.has("data")) {
							mAdEntity = gson.fromJson(apiResultModel.getDataString(), AdEntity.class);

							LogUtils.d(TAG, "mAdEntity" + mAdEntity.getCover());

							try {
								adImgId = response.getJSONObject("data").getInt("id");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							coverUrl = mAdEntity.getCover();
							adUrl = mAdEntity.getUrl();

							SharedPreferencesUtil.setAdImgId(MainActivity.this, adImgId);

							SplashView.updateSplashData(MainActivity.this, coverUrl, adUrl);
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);

			}
		});
	}

    private void checkVinCode() {
        // Reads only the first clipboard item. Non-text clips and an empty clipboard leave
        // vin_text unchanged.
        ClipData data = clipboard.getPrimaryClip();
        if (data != null) {
            ClipData.Item item = data.getItemAt(0);
            // 剪贴板内容可能不是文本
            if (item != null && item.getText() != null) {
                // Upper-casing before the comparison makes lower- and upper-case copies of one VIN
                // equal to the stored value.
                vin_text = item.getText().toString().toUpperCase();
                LogUtils.d(TAG, "----text-------" + vin_text);
                // Returns without storing for empty or non-VIN text. Otherwise the dialog is shown
                // only when the text differs from the stored value, and the text is stored either
                // way. For example, copying the same 17-character code twice shows the dialog
                // once.
                if (TextUtils.isEmpty(vin_text)
                        || !isLetterDigit(vin_text)) {
                    return;
                }else if (!vin_text.equals(SharedPreferencesUtil.getVinCodeIsShow(MainActivity.this))) {
                    showCheckVINDialog();

                }
                SharedPreferencesUtil.setVinCodeIsShow(MainActivity.this, vin_text);
            }
        }
    }

    private void showCheckVINDialog() {
        // The commit callback switches to tab 2 and, when vinCheckFragment.index() is 0, fills in
        // the vin_text field rather than the callback's argument. Cancel just closes the dialog.
        show_check_vin_dialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCommit(String vin) {
                if (show_check_vin_dialog != null) {
                    show_check_vin_dialog.dismiss();
                }
                changeTab(2);
                if (vinCheckFragment.index() == 0) {
                    vinCheckFragment.setVinCode(vin_text);
                }
            }

            @Override
            public void executeCancel(String id) {
                if (show_check_vin_dialog != null) {
                    show_check_vin_dialog.cancel();
                }
            }
        }, vin_text);
        show_check_vin_dialog.show();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // Both flags must hold. isShowCopyVINDialog is false while an update dialog is pending,
        // and isRusm is false until the splash finishes.
        if (isShowCopyVINDialog && isRusm) {
            checkVinCode();
        }

        if (mConversationListFragment != null) {
            mConversationListFragment.sortConvList();
        }

        // On the message tab, the contacts button icon is refreshed on return: contact_new when
        // the cached new-friend count is above 0, otherwise contact_book.
        if (currentIndex == 1) {
            int rid;
            if (SharePreferenceManager.getCachedNewFriendNum() > 0) {
                rid = R.drawable.contact_new;
            } else {
                rid = R.drawable.contact_book;
            }

            TitlebarUtil.showLeftFirstButton(MainActivity.this, rid).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

	/**
	 * 判断一个字符串是否为17位字母或数字
	 * 
	 * @param str
	 * @return
	 */
	public boolean isLetterDigit(String str) {
		// Returns true only when the length is exactly 17 and every piece from split("") matches
		// the letter/digit regex. For example, "ABCDEFGHJK1234567" passes. A 16-character string
		// fails the length check, and a 17-character string containing '-' returns false at that
		// character.
		boolean isRight = false;
		if (str.length() == 17) {
			String regex = "^[A-Za-z0-9]+$";
			String[] strs = str.split("");

			for (int i = 0; i < strs.length; i++) {
				isRight = strs[i].matches(regex);
				if (!isRight)
					return isRight;
			}
			isRight = true;
		}

		return isRight;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate with 2 as the default.
		outState.putInt("index", currentIndex);
	}

	private void init() {
		gson = new Gson();
		fragment_titles = getResources().getStringArray(R.array.fragment_title);
		// Opens or creates the LitePal database before any fragment queries it.
		Connector.getDatabase();

		// Top view that changeTab hides on tabs 0, 2 and 3 and shows on the others.
		mView = findViewById(R.id.main_top);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

	}

	private void initView() {
		// viewpager
		customViewPager = (CustomViewPager) findViewById(R.id.activity_main_viewpager);
		tab_discover = (TextView) findViewById(R.id.activity_main_btn_vin_check);
		tab_message = (TextView) findViewById(R.id.activity_main_btn_vehicle_report);
		tab_vehicle_report = (TextView) findViewById(R.id.activity_main_tab_discover);
		tab_profile = (TextView) findViewById(R.id.activity_main_btn_profile);
		tab_vin_check = (TextView) findViewById(R.id.tab_vin_check);
		vin_btn = (TextView) findViewById(R.id.tab_vin_check2);

		// This array order defines the tab positions used everywhere: 0 is tab_discover, 1
		// tab_message, 2 vin_btn, 3 tab_vehicle_report and 4 tab_profile. The view ids found above
		// do not follow the field names, so go by this order.
		tab_buttons = new TextView[] { tab_discover, tab_message, vin_btn, tab_vehicle_report, tab_profile };

		img = (ImageView) findViewById(R.id.img_main_lunch);
		fragment_news_tip = (CircleImageView) findViewById(R.id.fragment_news_tip);
		fragment_jmui_news_tip = (CircleImageView) findViewById(R.id.fragment_jmui_news_tip);
		img_ad_lunch = (ImageView) findViewById(R.id.img_ad_lunch);

		// Inflated without a parent so userDialog() can attach it to the AlertDialog later. The
		// role views' clicks all go to this activity's onClick.
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_user_role, null);
		iv_role_personal = (ImageView) dialogView.findViewById(R.id.iv_role_personal);
		iv_role_dealer = (ImageView) dialogView.findViewById(R.id.iv_role_dealer);
		tv_role_personal = (TextView) dialogView.findViewById(R.id.tv_role_personal);
		tv_role_dealer = (TextView) dialogView.findViewById(R.id.tv_role_dealer);
		iv_close_dialog = (ImageView) dialogView.findViewById(R.id.iv_close_dialog);
		tv_submit_myrole = (TextView) dialogView.findViewById(R.id.tv_submit_myrole);

		tv_role_personal.setOnClickListener(this);
		tv_role_dealer.setOnClickListener(this);
		iv_close_dialog.setOnClickListener(this);
		tv_submit_myrole.setOnClickListener(this);

	}

	private void loadView() {
		// 加载tab页
		customViewPager.setOffscreenPageLimit(5);
		customViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));

		// 加载按钮
		for (int i = 0; i < tab_buttons.length; i++) {
			// The tag carries the position that TabClickListener casts back to an Integer.
			tab_buttons[i].setTag(Integer.valueOf(i));
			tab_buttons[i].setOnClickListener(new TabClickListener());
		}
	}

	/* animation */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Hides the launch image and then shows the splash ad. A click with a non-empty action url
		// opens WebActivity with type 40 for request 41. onIsDown enables the clipboard check,
		// refetches the ad, clears the first-login flag and runs the update check.
		img.setVisibility(View.GONE);
		SplashView splashView = new SplashView(this);
		splashView.setVisibility(View.GONE);
		SplashView.showSplashView(this, 3, null, new SplashView.OnSplashViewActionListener() {
			@Override
			public void onSplashImageClick(String actionUrl) {
				if (Util.isStringNotNull(actionUrl)) {

					Intent intent = new Intent(MainActivity.this, WebActivity.class);
					intent.putExtra("url", actionUrl);
					intent.putExtra("type", 40);
					startActivityForResult(intent, 41);
				}
			}

			@Override
			public void onSplashViewDismiss(boolean initiativeDismiss) {
			}

			@Override
			public void onIsDown() {
				isRusm = true;
				// 加载数据
				advertisement();
				SharedPreferencesUtil.setIsFirstLogin(MainActivity.this, false);

				goToDownloadApk();
			}

		});
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onClick(View v) {
		// This listener is registered only on the four role-dialog views. Choosing a role shows
		// its check image and highlights its text while greying the other; every other id
		// dismisses the dialog.
		switch (v.getId()) {
		case R.id.iv_close_dialog:
			userDialog.dismiss();
			break;
		case R.id.tv_role_personal:
			iv_role_personal.setVisibility(View.VISIBLE);
			tv_role_personal.setTextColor(Color.parseColor("#3d5b96"));
			tv_role_dealer.setTextColor(Color.parseColor("#323232"));
			iv_role_dealer.setVisibility(View.GONE);
			break;
		case R.id.tv_role_dealer:
			iv_role_personal.setVisibility(View.GONE);
			tv_role_dealer.setTextColor(Color.parseColor("#3d5b96"));
			tv_role_personal.setTextColor(Color.parseColor("#323232"));
			iv_role_dealer.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_submit_myrole:
			userDialog.dismiss();
			break;

		default:
			userDialog.dismiss();
			break;
		}
	}

	public void changeNewsTipe() {
		// fragment_news_tip is hidden on every path. fragment_jmui_news_tip is visible only when
		// logged in, not on first login, and with a news flag set or the cached new-friend count
		// above 0. The last branch is reached only when all of those are false.
		if (!this.hasLogined()) {
			fragment_news_tip.setVisibility(View.GONE);
			fragment_jmui_news_tip.setVisibility(View.GONE);
		} else if (SharedPreferencesUtil.getIsFirstLogin(this)) {
			fragment_news_tip.setVisibility(View.GONE);
			fragment_jmui_news_tip.setVisibility(View.GONE);
		} else if (SharedPreferencesUtil.getHasNews(this) || SharedPreferencesUtil.getHasCyneDorNews(this) || SharePreferenceManager.getCachedNewFriendNum() > 0) {
			fragment_news_tip.setVisibility(View.GONE);
			fragment_jmui_news_tip.setVisibility(View.VISIBLE);
		} else if (!SharedPreferencesUtil.getHasNews(this) && !SharedPreferencesUtil.getHasCyneDorNews(this))
		{
			fragment_news_tip.setVisibility(View.GONE);
			fragment_jmui_news_tip.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean hasLogined() {
		// Logged in means App's login value is above 0.
		return App.getInstance().getLogin() > 0 ? true : false;
	}

	/**
	 * 切换viewpager页面
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	public void changeTab(int index) {

		// Un-highlights the previous tab first, using currentIndex before it is overwritten at the
		// end. setCompoundDrawables needs explicit bounds, hence setBounds. index must be 0..4, or
		// the drawable and button arrays throw.
		drawable = getResources().getDrawable(tab_button_unselected[currentIndex]);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tab_buttons[currentIndex].setCompoundDrawables(null, drawable, null, null);
		tab_buttons[currentIndex].setTextColor(getResources().getColor(R.color.dialog_copy_text_cancel));

		// false switches pages without the scroll animation.
		customViewPager.setCurrentItem(index, false);

		if (index == 0) {
			mView.setVisibility(View.GONE);
		} else {
			mView.setVisibility(View.VISIBLE);
		}

		// On tab 3, if the title bar has no right button the method returns here. That skips the
		// title setup and highlighting and leaves currentIndex unchanged. Otherwise the report
		// goes to sub-tab 0 and its search closes.
		if (index == 3) {
			isShowSearchView = true;
			mView.setVisibility(View.GONE);
			if (TitlebarUtil.showRightFirstButton(this) == null) {
				return;
			}
			reportFragment.currentTabRefresh(0);
			reportFragment.searchVin(false);
			TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.btn_search);
			TitlebarUtil.showRightFirstButton(this).setText("");
			// Trace: entering tab 3 sets the flag true, so the first tap opens search and shows
			// the cancel text, and the flag becomes false. The second tap closes search, restores
			// the search icon, and sets the flag true again.
			TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isShowSearchView) {
						reportFragment.searchVin(isShowSearchView);
						TitlebarUtil.showRightFirstButton(MainActivity.this).setText("取消");
						TitlebarUtil.showRightFirstButton(MainActivity.this).setBackgroundResource(R.color.tab_discover_gb);
					} else {
						reportFragment.searchVin(isShowSearchView);
						TitlebarUtil.showRightFirstButton(MainActivity.this).setBackgroundResource(R.drawable.btn_search);
						TitlebarUtil.showRightFirstButton(MainActivity.this).setText("");
					}
					isShowSearchView = !isShowSearchView;
				}
			});

		} else if (index == 4) {
			hideSearch();
			TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.btn_setting);
			TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					profileFragment.showSettingView();
				}
			});
		} else {
			// Other tabs reset the right button only once the report fragment exists. hideSearch
			// itself also tolerates a null report fragment.
			if (reportFragment != null) {
				hideSearch();
			}
		}

		// Only tab 1 shows the left contacts button, which opens ContactsMyActivity. Its icon
		// depends on the cached new-friend count.
		if (index == 1) {
			int rid;
			if (SharePreferenceManager.getCachedNewFriendNum() > 0) {
				rid = R.drawable.contact_new;
			} else {
				rid = R.drawable.contact_book;
			}

			TitlebarUtil.showLeftFirstButton(MainActivity.this, rid).setVisibility(View.VISIBLE);

			TitlebarUtil.showLeftFirstButton(MainActivity.this, rid).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this, ContactsMyActivity.class);
					startActivity(intent);
				}
			});
		} else {
			TitlebarUtil.showLeftFirstButton(MainActivity.this, R.drawable.contact_book).setVisibility(View.GONE);
		}

		// Tabs 2 and 3 use the two-label middle title. The right label starts an activity for
		// request 0x19E or 0x1A0, and onActivityResult matches these codes with results 0x19F and
		// 0x1A1. The other tabs show fragment_titles[index] and hide both labels.
		if (index == 2 || index == 3) {
			if (index == 2) {
				mView.setVisibility(View.GONE);
				TitlebarUtil.setTitle(this, "");
				TitlebarUtil.setTitleLine(this, 2);
				TitlebarUtil.showLeftMiddleTable(this, "查维保");
				TitlebarUtil.showRightMiddleTable(this, "查出险").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, CheckInsuranceActivity.class);
						startActivityForResult(intent, 0x19E);
					}
				});
			} else if (index == 3) {
				TitlebarUtil.setTitle(this, "");
				TitlebarUtil.showLeftMiddleTable(this, "维保记录");
				TitlebarUtil.setTitleLine(this, 3);

				TitlebarUtil.showRightMiddleTable(this, "出险记录").setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, InsuranceRecordActivity.class);
						startActivityForResult(intent, 0x1A0);
					}
				});
			}

		} else {
			TitlebarUtil.setTitle(this, fragment_titles[index]);
			TitlebarUtil.showLeftMiddleTable(this, "").setVisibility(View.GONE);
			TitlebarUtil.showRightMiddleTable(this, "").setVisibility(View.GONE);
		}

		tab_buttons[index].setTextColor(getResources().getColor(R.color.dialog_copy_text_ok));
		drawable = getResources().getDrawable(tab_button_selected[index]);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tab_buttons[index].setCompoundDrawables(null, drawable, null, null);
		// Must stay last, because the start of the next call reads it as the tab to un-highlight.
		currentIndex = index;
	}

	private void userDialog() {
		// dialogView is handed to the dialog only once, on creation, and the same dialog is reused
		// afterwards. Non-cancelable means only the dialog's own views close it.
		if (userDialog == null) {
			userDialog = new AlertDialog.Builder(this, R.style.MyDialog).create();
			userDialog.getWindow().setGravity(Gravity.CENTER);
			userDialog.setView(dialogView, 0, 0, 0, 0);
		}
		userDialog.setCancelable(false);
		userDialog.show();
	}

	private void hideSearch() {
		// Resets and hides the right title button and tells the report fragment to close its
		// search.
		isShowSearchView = false;
		TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.color.tab_discover_gb);
		TitlebarUtil.showRightFirstButton(this).setText("");
		TitlebarUtil.showRightFirstButton(this).setVisibility(View.GONE);
		if (reportFragment != null) {
			reportFragment.searchVin(isShowSearchView);
		}
	}

	@Override
	public void onBackPressed() {
		Log.v(TAG, "currentIndex=" + currentIndex);
		// On tab 2 with the keyboard up, back only closes the keyboard. Otherwise a second press
		// within 1500 ms exits. For example, presses at 10000 and 11000 ms (gap 1000) exit, while
		// a gap of 2000 shows the toast again and restarts the timer.
		if (currentIndex == 2 && vinCheckFragment != null && vinCheckFragment.isKeyboardShowing()) {
			Log.v(TAG, "closeKeyboard");
			vinCheckFragment.closeKeyboard();
		} else {
			if ((System.currentTimeMillis() - mExitTime) > 1500) {
				Toast.makeText(this, R.string.toast_press_agin_quiet_app, Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {

				myExit();
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		LogUtils.v(TAG, "RequestCode=" + requestCode + "ResultCode=" + resultCode);

		// Request 15 is the login started by TabClickListener, and result 16 means login returned.
		// Tab 1 clears the flag before logging in, so only a tab 3 login switches tabs here.
		if (requestCode == 15 && resultCode == 16 && isChangeTabToReportFragment) {
			changeTab(3);
			isChangeTabToReportFragment = false;
			updateLoginStatusView();
		}

		// Every result is also passed to the share dialog's SSO handler, when present, so its
		// authorization flow can complete.
		if (profileFragment != null && profileFragment.shareDialogFragment != null && profileFragment.shareDialogFragment.ssoHandler != null) {
			profileFragment.shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// 查出险页面返回后切换到指定tab
		if (data != null && requestCode == 0x19E && resultCode == 0x19F) {
			changeTab(data.getIntExtra("position", 2));
		}
		// 出险记录页面返回后切换到指定tab
		if (data != null && requestCode == 0x1A0 && resultCode == 0x1A1) {
			changeTab(data.getIntExtra("position", 2));
		}

	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if (baseResp != null) {
			// errCode 0, 1 and 2 map to success, cancel and failure toasts. Any other code shows
			// nothing. A null response shows the generic failure toast.
			switch (baseResp.errCode) {
			case 0:
				Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
				break;
			case 1:
				Toast.makeText(this, R.string.share_canceled, Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(this, getString(R.string.share_failed) + "Error Message: " + baseResp.errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		} else {
			Toast.makeText(this, "分享失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 切换账号，更新各fragment登录状态
	 */
	public void updateLoginStatusView() {
		LogUtils.v(TAG, "updateLoginStatusView");
		if (profileFragment != null) {
		}
		// Only fragments already created are reset. Pages the pager has not built yet start fresh
		// anyway.
		if (reportFragment != null) {
			reportFragment.resetData();
		}

		if (vinCheckFragment != null) {
			vinCheckFragment.resetData();
		}
	}

	/**
	 * 退出账号，更新各fragment登录状态
	 */
	public void updateLogoutStatusView() {
		if (reportFragment != null) {
			reportFragment.resetData();
		}

		if (vinCheckFragment != null) {
			vinCheckFragment.resetData();
		}
	}

	public void updateAboutToExpirePackageCount() {
		if (profileFragment != null) {
		}
	}

	/**
	 * 切换到报告页并切换其子tab
	 */
	public void changeTabToReportFragmentAndRefresh(int position) {
		// Switches the main tab first, then the report's inner tab, so the report page is current
		// when its tab changes.
		changeTab(3);
		if (reportFragment != null) {
			reportFragment.changeTab(position);
		}
		updateAboutToExpirePackageCount();
	}

	/**
	 * 更新查询
	 */
	public void updateCheckNum() {
		if (vinCheckFragment != null) {
			vinCheckFragment.updateData();
		} else {
			vinCheckFragment = new VinCheckFragment();
			vinCheckFragment.updateData();
		}
	}

	/**
	 * 状况查询
	 */
	public void chageTabSeekCar(int position) {
		changeTab(0);

		if (mVehicleConditionFragment != null) {
			mVehicleConditionFragment.changeTab(position);
		}
	}

	public void setReportFragmentShouldRefreshCurrentTab(boolean shouldRefresh) {
		if (reportFragment != null) {
			// Ignored when the report fragment has not been created.
			reportFragment.shouldRefreshCurrentTab = shouldRefresh;
		}
	}

	/**
	 * FragmentPagerAdapter calls getItem only when no fragment is already registered for a
	 * position. getItem sets these fields only for pages it creates; after a state restore they are
	 * looked up in restorePagerFragments. Callers still check them for null.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		/**
		 * The five titles set getCount, so their count must match the getItem cases 0..4 and the
		 * tab arrays. getItem returns null for any other position.
		 */
		private final String[] titles = { MainActivity.this.getString(R.string.title_fragment_discover), MainActivity.this.getString(R.string.title_fragment_message), MainActivity.this.getString(R.string.title_fragment_vin_check), MainActivity.this.getString(R.string.title_fragment_vehicle_report), MainActivity.this.getString(R.string.title_fragment_profile) };

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;

			switch (position) {
			case 0:
				// Reuses an instance already held in the field, for example one made by
				// updateCheckNum, so the activity and the pager refer to the same fragment.
				if (mVehicleConditionFragment == null) {
					mVehicleConditionFragment = new VehicleConditionFragment();
				}
				fragment = mVehicleConditionFragment;
				break;
			case 1:
				if (mConversationListFragment == null) {
					mConversationListFragment = new ConversationListFragment();
				}
				fragment = mConversationListFragment;
				break;
			case 2:
				if (vinCheckFragment == null) {
					vinCheckFragment = new VinCheckFragment();
				}
				fragment = vinCheckFragment;
				break;

			case 3:
				if (reportFragment == null) {
					reportFragment = new VehicleReportFragment();
				}
				fragment = reportFragment;
				break;

			case 4:
				if (profileFragment == null) {
					profileFragment = new PersonalFragment();
				}
				fragment = profileFragment;
				break;

			}
			return fragment;
		}

	}

	private class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// The tag was set to an Integer position in loadView.
			int index = (Integer) v.getTag();

			// 如果点击的是当前页面，不进行操作
			if (index == currentIndex) {
				return;
			}

			// Tabs 3 and 1 need a login value of at least 1. Both open LoginActivity with type 8
			// for request 15, but only tab 3 sets the flag that makes onActivityResult switch tabs
			// after login.
			if (index == 3 && App.getInstance().getLogin() < 1) {
				isChangeTabToReportFragment = true;
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			} else if (index == 1 && App.getInstance().getLogin() < 1) {
				isChangeTabToReportFragment = false;
				Intent intent = new Intent(MainActivity.this, LoginActivity.class);
				intent.putExtra("type", 8);
				startActivityForResult(intent, 15);
			} else {
				changeTab(index);
			}

		}
	}

	// 更新
	private UpadteEntity upadteEntity;
	private String packageName;
	private final int DOWN_ERROR = 4;
	private UpdateDialog updateDialog;
	/**
	 * Created on the main thread with the activity, so handleMessage runs there. The download
	 * thread sends DOWN_ERROR with the progress dialog in obj so it can be dismissed and a toast
	 * shown.
	 */
	private Handler downHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DOWN_ERROR) {
				((ProgressDialog) msg.obj).dismiss();
				Toast.makeText(MainActivity.this, "下载新版本失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	// 版本更新
	public void goToDownloadApk() {
		// On success, closes any waiting dialog, parses UpadteEntity from the data string and
		// decides in yesOrNoUpdateApk. Failures are ignored, so without a response the clipboard
		// check never runs from this path.
		WebServiceUtils.getInstance().update(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				ProgressUtil.closeWaittingDialog();
				if (response != null) {
					Log.v(TAG, response.toString());
					ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
					if (apiResultModel.isSuccess()) {

						if (response.has("data")) {
							upadteEntity = gson.fromJson(apiResultModel.getDataString(), UpadteEntity.class);
							LogUtils.d(TAG, "version" + upadteEntity.getVersion());

							yesOrNoUpdateApk();
						}
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	private int yesOrNoUpdateApk() {
		// packageName must be set before getVerCode reads it. If the lookup fails the installed
		// code counts as 0.
		packageName = getPackageName();
		int nowCode = getVerCode(this);
		int newCode = upadteEntity.getCode();

		// Example: installed code 12 and server code 13 show the update dialog and suppress the
		// clipboard check. A server code of 12 or lower enables the check and runs it now.
		if (nowCode < newCode) {
			// 需要更新版本
			showUpdateDialog();
			isShowCopyVINDialog = false;
		} else {
			// 不需要更新
			isShowCopyVINDialog = true;
            checkVinCode();
		}
		return 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	// token失效时刷新个人页面和VIN码查询页面
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Fragments are refreshed only when added, so their views exist.
			if (intent.getAction().equals("token_faiture")) {
				// 刷新个人页面的显示
				if (profileFragment != null && profileFragment.isAdded()) {
					profileFragment.loadView();
				}

				// 刷新 VIN 码查询页面的显示
				if (vinCheckFragment != null && vinCheckFragment.isAdded()) {
					vinCheckFragment.initLoginView(); // 刷新登陆状态的ui
				}
			}
		}
	};

	private void showUpdateDialog() {

		// Commit starts the download and closes the dialog. Cancel closes it and re-enables the
		// clipboard check for the next onResume.
		updateDialog.setData(new UpdateDialogOperate() {

			@Override
			public void executeCommit(String text) {
				LogUtils.d(TAG, "----------------zj2");
				downLoadApk();
				updateDialog.cancel();
			}

			@Override
			public void executeCancel(String text) {
				LogUtils.d(TAG, "----------------zj");
				updateDialog.cancel();
				isShowCopyVINDialog = true;
			}
		}, upadteEntity);

		updateDialog.show();
	}

	protected void downLoadApk() {
		// Setting the first-login flag makes the next launch take the first-launch path in
		// myAnimation, which shows the guide image and runs the update check immediately.
		SharedPreferencesUtil.setIsFirstLogin(this, true);

		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();

		new Thread() {
			@Override
			public void run() {
				try {
					// The progress dialog is passed in so DownLoadManager can report progress from
					// this worker thread.
					File file = DownLoadManager.getFileFromServer(upadteEntity.getUrl(), pd);
					sleep(3000);
					// Verification happens before installing. Any exception, including this
					// SecurityException, reaches the catch, which posts DOWN_ERROR so the main
					// thread dismisses the dialog and shows a toast.
					if (!hasSameSignatureAsInstalled(file)) {
						throw new SecurityException("APK package or signature does not match the installed app");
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

	private boolean hasSameSignatureAsInstalled(File file) {
		// Returns false for a missing file, an unreadable archive, a different package name, a
		// missing installed package, or empty archive signatures. Otherwise it returns true only
		// when both signature arrays have the same length, order and contents.
		if (file == null) {
			return false;
		}
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return archive.signatures != null && archive.signatures.length > 0 && installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 安装apk
	protected void installApk(File file) {
		// ACTION_VIEW with the package-archive MIME type opens the system installer. NEW_TASK lets
		// the installer start in its own task.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private String getVerName(Context context) {
		// Returns null when packageName is not installed.
		String verName = null;
		try {
			int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			verName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verName;
	}

	private int getVerCode(Context context) {
		// Returns 0 when the package lookup fails, so any positive server code then counts as
		// newer.
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

	protected void myExit() {
		// Sends the ExitApp action broadcast and then finishes. onBackPressed calls this on the
		// confirmed second press.
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}

}
