/*
 * Shows the signed-in user's profile summary and routes taps on its rows to the matching profile
 * features. onCreateView binds the views. onResume and setUserVisibleHint then call loadView, and
 * when the user is signed in they also call getUserInfo. Its callback saves the returned profile
 * to SharedPreferences, sets userDataEntity and trader_role, and calls loadView again to fill the
 * header. Most rows need a signed-in user: otherwise they open LoginActivity with request code 15,
 * whose results onActivityResult passes on to MainActivity. The merchant rows call getTraderInfo,
 * whose response status picks which merchant screen opens.
 */
package com.cynedor.app.main.profile;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.activity.MyCollectActivity;
import com.cynedor.app.main.profile.activity.MyPublishActivity;
import com.cynedor.app.main.profile.activity.NewSettingActivity;
import com.cynedor.app.main.profile.activity.ScoressActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.profile.entity.UserDataEntity;
import com.cynedor.app.main.tool.carmerchant.activity.AuthenticingnActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantApproveActivity;
import com.cynedor.app.main.tool.carmerchant.activity.MerchantServiceActivity;
import com.cynedor.app.main.tool.carmerchant.enity.TraderInfo;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.dialog.MaterialDialog;
import com.cynedor.app.view.dialog.MessageDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONObject;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag, used by the request and result log line in onActivityResult.
     */
    private String TAG = "PersonalFragment";

    private LinearLayout personal_data, chance, news, friends, activty, tel, fragment_profile_collect, fragment_profile_publish,integration;

    private TextView user_name, chance_num, tel_numb, fragment_profile_tv_integral, fragment_profile_tv_publish,tv_count_new;

    /**
     * Shows the default avatar drawable when signed out, or the bitmap that updateHeader
     * downloads.
     */
    private CircleImageView civ_avatar;
    private RelativeLayout rv_has_new;
    private Handler handler;
    private ImageView iv_deal_role, iv_goto_role;
    /**
     * Shared by every branch of onClick, so each tap overwrites the intent built by the tap before
     * it.
     */
    private Intent intent;
    private Gson gson;

    /**
     * Stays null until the first successful getUserInfo response; loadView and share do nothing
     * for a signed-in user until it is set.
     */
    private UserDataEntity userDataEntity;
    private MaterialDialog materialDialog_avatar;
    /**
     * Picasso holds a Target only weakly, so keeping it in this field stops it from being
     * collected before the avatar download finishes.
     */
    private Target avatarTarget;
    private ImageView img_tip;
    private com.cynedor.app.view.CircleImageView img_news_tip;
    private MessageDialog mMessageDialog;
    LinearLayout fragment_profile_role_manage;

    /**
     * Replaced with a new dialog on every share() call.
     */
    public ShareDialogFragment shareDialogFragment;
    private final int success = 1;
    private final int fail = 0;
    /**
     * Starts as the "没有数据" sentinel, meaning no profile has loaded yet, and getUserInfo replaces
     * it with the server value. An empty string marks a personal (non-merchant) account, and any
     * other value marks a merchant role; the integral row in onClick tells all three cases apart.
     */
    private String trader_role = "没有数据";
    /**
     * Records which branch of the getTraderInfo response ran: "success", "undefined" or "loading".
     */
    private String roleStatus = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_new_profile, container, false);
        // Creates the Gson instance that both network callbacks use to parse responses, and the
        // dialog reused by the hotline row.
        init();
        initView(v);
        return v;
    }


    private void init() {
        gson = new Gson();
        mMessageDialog = new MessageDialog(getActivity());
    }

    /**
     * Runs each time the fragment comes back to the front. When signed in it shows the cached
     * nickname at once (if a user name is stored) and starts a fresh profile fetch. loadView runs
     * in every case, so a signed-out user sees the placeholder state right away.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasLogined()) {
            if (SharedPreferencesUtil.getUserName(getActivity()) != null) {
                user_name.setText(SharedPreferencesUtil.getUserNickname(getActivity()));
                user_name.setVisibility(View.VISIBLE);
            } else {
                user_name.setVisibility(View.GONE);
            }
            getUserInfo();
        }
        loadView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Runs when a paging parent makes this page visible or hidden. The isAdded check skips calls
     * made while the fragment is not attached. Unlike onResume, the profile is fetched here only
     * when the network is connected.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && isAdded()) {
            if (hasLogined()) {
                if(isNetworkConnected()){
                    getUserInfo();
                }
            }
            loadView();
        }
    }

    /**
     * A null or empty URL is ignored, so the avatar already shown stays in place. Failed loads
     * also leave the current image unchanged.
     */
    private void updateHeader(String avatar_url) {
        if (Util.isStringNotNull(avatar_url)) {
            // Both no-cache policies force a fresh download on every call, so a new avatar saved
            // under the same URL still shows up.
            Picasso.with(getActivity()).load(avatar_url).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    civ_avatar.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });
        }
    }

    /**
     * Binds every view and registers this fragment as the click listener for all of them. It also
     * fills in the cached avatar, phone and nickname from SharedPreferences, so the header has
     * content before any network reply arrives.
     */
    private void initView(View v) {
        civ_avatar = (CircleImageView) v.findViewById(R.id.fragment_profile_civ_avatar);
        personal_data = (LinearLayout) v.findViewById(R.id.personal_data);
        tel_numb = (TextView) v.findViewById(R.id.tel_numb);
        user_name = (TextView) v.findViewById(R.id.user_name);
        chance = (LinearLayout) v.findViewById(R.id.fragment_profile_how_many_chance);
        integration = (LinearLayout) v.findViewById(R.id.fragment_profile_integral);
        chance_num = (TextView) v.findViewById(R.id.fragment_profile_tv_how_many_chance);
        fragment_profile_tv_publish = (TextView) v.findViewById(R.id.fragment_profile_tv_publish);
        fragment_profile_publish = (LinearLayout) v.findViewById(R.id.fragment_profile_publish);
        fragment_profile_collect = (LinearLayout) v.findViewById(R.id.fragment_profile_collect);
        fragment_profile_tv_integral = (TextView) v.findViewById(R.id.fragment_profile_tv_integral);
        news = (LinearLayout) v.findViewById(R.id.fragment_profile_news);
        friends = (LinearLayout) v.findViewById(R.id.fragment_profile_invite_friends);
        activty = (LinearLayout) v.findViewById(R.id.fragment_profile_activity);
        tel = (LinearLayout) v.findViewById(R.id.fragment_profile_telephone);
        img_tip = (ImageView) v.findViewById(R.id.img_news_tip);
        // The avatar URL stored by the last getUserInfo shows first; a later fetch overwrites it.
        updateHeader(SharedPreferencesUtil.getUserHeader(getActivity()));
        rv_has_new = (RelativeLayout) v.findViewById(R.id.rv_has_new);
        tv_count_new = (TextView) v.findViewById(R.id.tv_count_new);
        //小红点
        img_news_tip = (com.cynedor.app.view.CircleImageView) v.findViewById(R.id.img_news_tip);
        // The stored user name (the phone saved by getUserInfo) is shown in the name slot until
        // loadView replaces it.
        tel_numb.setText(SharedPreferencesUtil.getUserName(getActivity()));
        iv_deal_role = (ImageView) v.findViewById(R.id.iv_deal_role);
        iv_goto_role = (ImageView) v.findViewById(R.id.iv_goto_role);
        fragment_profile_role_manage = (LinearLayout) v.findViewById(R.id.fragment_profile_role_manage);
        if (SharedPreferencesUtil.getUserNickname(getActivity()) != null) {
            user_name.setText(SharedPreferencesUtil.getUserNickname(getActivity()));
        }

        fragment_profile_role_manage.setOnClickListener(this);
        fragment_profile_publish.setOnClickListener(this);
        iv_goto_role.setOnClickListener(this);
        personal_data.setOnClickListener(this);
        fragment_profile_collect.setOnClickListener(this);
        chance.setOnClickListener(this);
        news.setOnClickListener(this);
        friends.setOnClickListener(this);
        activty.setOnClickListener(this);
        tel.setOnClickListener(this);
        integration.setOnClickListener(this);
    }

    /**
     * Renders one of three states. Signed out: placeholder texts, the default avatar, and a
     * request that MainActivity update its news tip. Signed in with a loaded profile: every field
     * is filled from userDataEntity. Signed in before the first response arrives: nothing changes.
     */
    public void loadView() {
        if (!hasLogined()) {
            tel_numb.setText("未登录");
            tel_numb.setTextColor(getResources().getColor(R.color.orange));
            user_name.setVisibility(View.GONE);
            chance_num.setText("未登录");
            fragment_profile_tv_publish.setText("");
            fragment_profile_tv_integral.setText("");
            // The text color is set a second time, after the other placeholder fields.
            tel_numb.setTextColor(getResources().getColor(R.color.orange));
            civ_avatar.setImageResource(R.drawable.avatar);
            rv_has_new.setVisibility(View.GONE);
            iv_deal_role.setVisibility(View.GONE);
            ((MainActivity) getActivity()).changeNewsTipe();
        } else if (userDataEntity != null) {
            // The display name wins over the phone number. Only the name branch sets the title
            // color, so a phone number keeps whatever color the view had before.
            if (!TextUtils.isEmpty(userDataEntity.getName())) {
                tel_numb.setText(userDataEntity.getName());
                tel_numb.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
            } else {
                tel_numb.setText(userDataEntity.getPhone());
            }
            // An empty role marks a personal account: the "个人" label and the arrow to merchant
            // sign-up show. Any other role shows the role badge and the role-management row
            // instead.
            if (trader_role.equals("")) {
                iv_deal_role.setVisibility(View.GONE);
                user_name.setVisibility(View.VISIBLE);
                iv_goto_role.setVisibility(View.VISIBLE);
                fragment_profile_role_manage.setVisibility(View.GONE);
                user_name.setText("个人");
            } else {
                fragment_profile_role_manage.setVisibility(View.VISIBLE);
                iv_goto_role.setVisibility(View.GONE);
                iv_deal_role.setVisibility(View.VISIBLE);
                user_name.setVisibility(View.GONE);
            }
            // Above zero the red dot shows and the count is kept; at zero the dot is hidden (the
            // count row is never shown).
            if (userDataEntity.getHas_noread() > 0) {
                rv_has_new.setVisibility(View.GONE);
                img_news_tip.setVisibility(View.VISIBLE);
                tv_count_new.setText(userDataEntity.getHas_noread() + "");
            } else {
                img_news_tip.setVisibility(View.GONE);
            }
            // Each package counts as 15 yuan in the label; for example, 3 packages show as "45元".
            chance_num.setText(userDataEntity.getPackage_count() * 15 + "元");
            fragment_profile_tv_publish.setText(userDataEntity.getPublish_total() + "次");
            // A value of 1 shows the grey signed-in text and 0 the orange not-signed text. Any
            // other value leaves the previous text and color as they were.
            if (userDataEntity.getToday_sign() == 1) {
                fragment_profile_tv_integral.setTextColor(Color.parseColor("#b2b2b2"));
                fragment_profile_tv_integral.setText("已签到");
            } else if (userDataEntity.getToday_sign() == 0) {
                fragment_profile_tv_integral.setTextColor(Color.parseColor("#fa880f"));
                fragment_profile_tv_integral.setText("未签到");
            }
        }

    }

    /**
     * Uses request code 15 so that a logout from settings (result 17) resets this fragment in
     * onActivityResult.
     */
    public void showSettingView() {
        Intent intent = new Intent(getActivity(), NewSettingActivity.class);
        startActivityForResult(intent, 15);
    }

    /**
     * Each row follows the same pattern. Rows that check the network do nothing at all when
     * offline, and without a login they open LoginActivity with type 8 and request code 15.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_data:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), PersonalDataActivity.class);
                        startActivityForResult(intent, 15);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            // Both this arrow and the role-management row call getTraderInfo; the server's reply,
            // not the view tapped, decides which merchant screen opens.
            case R.id.iv_goto_role:

                if (hasLogined()) {
                    getTraderInfo();
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.fragment_profile_publish:
                if (hasLogined()) {
                    intent = new Intent(getActivity(), MyPublishActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                // The analytics event is sent whether or not the user is signed in, tagged with
                // the stored user name or "unLogin".
                CountEvent cEvent = new CountEvent("my_publish");//我的发布页面
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(getActivity(), cEvent);
                break;
            case R.id.fragment_profile_integral:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        // Points only go to merchants. A personal account gets the merchant-status
                        // toast, and the "没有数据" sentinel (no profile loaded yet) asks the user to
                        // re-enter the page.
                        if (trader_role.equals("")) {
                            Toast.makeText(getActivity(), R.string.merchant_status_tipe, Toast.LENGTH_SHORT).show();
                        } else if (trader_role.equals("没有数据")) {
                            Toast.makeText(getActivity(), "请重新进入个人中心", Toast.LENGTH_SHORT).show();
                        } else {
                            intent = new Intent(getActivity(), ScoressActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.fragment_profile_how_many_chance:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), NewMyPackageActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.fragment_profile_news:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), MyNewsActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.fragment_profile_collect:
                if (hasLogined()) {
                    intent = new Intent(getActivity(), MyCollectActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                CountEvent cEvent1 = new CountEvent("my_collect");//我的收藏页面
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))) {
                    cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
                } else {
                    cEvent1.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(getActivity(), cEvent1);
                break;
            case R.id.fragment_profile_role_manage:
                if (hasLogined()) {
                    getTraderInfo();
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.fragment_profile_invite_friends:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        share();
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            case R.id.fragment_profile_activity:
                if (isNetworkConnected()) {
                    if (hasLogined()) {
                        intent = new Intent(getActivity(), FavorableActivity.class);
                        startActivity(intent);
                    } else {
                        intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("type", 8);
                        startActivityForResult(intent, 15);
                    }
                }
                break;
            // The hotline row needs neither a login nor a network connection.
            case R.id.fragment_profile_telephone:
                MessageDialog();
                break;

        }

    }

    /**
     * Reconfigures the shared dialog on every tap. Confirming closes the dialog before starting
     * the call, and cancelling only closes it.
     */
    private void MessageDialog() {
        mMessageDialog.setTextOk("拨打");
        mMessageDialog.setTextColorOk("#3D5B96");
        mMessageDialog.setTextColorNo("#b2b2b2");
        mMessageDialog.setTextNo("取消");
        mMessageDialog.setMessageTitle("示例客服热线");
        mMessageDialog.setContent("400-000-0000");
        mMessageDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String sure) {
                if (mMessageDialog != null) {
                    mMessageDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String number) {
                mMessageDialog.dismiss();
                callServiceHotline();
            }
        });
        mMessageDialog.show();
    }

    /**
     * 获取商家信息
     */
    private void getTraderInfo() {
        // The waiting dialog stays up until one of the callbacks below closes it.
        ProgressUtil.showWaittingDialog(getActivity());
        WebServiceUtils.getInstance().tradersInfo(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The waiting dialog opened above is closed here when a non-null JSON body
                    // arrives, and in the failure callbacks.
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    // The data string is parsed before the success check, so traderInfo is built
                    // for every response but only used in the success branch.
                    TraderInfo traderInfo = gson.fromJson(apiCallResult.getDataString(), TraderInfo.class);
                    if (apiCallResult.isSuccess()) {
                        // Passing traderInfo through putExtra compiles only because TraderInfo is
                        // Serializable or Parcelable.
                        Intent intent = new Intent(getActivity(), MerchantServiceActivity.class);
                        intent.putExtra("traderInfo", traderInfo);
                        getActivity().startActivity(intent);
                        roleStatus = "success";
                    } else if (apiCallResult.getStatus().equals("undefined")) {
                        roleStatus = "undefined";
                        Intent intent = new Intent(getActivity(), MerchantApproveActivity.class);
                        getActivity().startActivity(intent);
                    } else if (apiCallResult.getStatus().equals("loading")) {
                        Intent intent = new Intent(getActivity(), AuthenticingnActivity.class);
                        getActivity().startActivity(intent);
                        roleStatus = "loading";
                    } else {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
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
     * Every request code and result code is logged before dispatch; codes other than 15 and 20,
     * and unmatched result codes, are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        switch (requestCode) {
            case 15:
                // Login, settings and personal data are started with request code 15. Result 16
                // lets MainActivity refresh its logged-in views, and result 17 resets this
                // fragment to the logged-out look.
                if (resultCode == 16) {
                    ((MainActivity) getActivity()).updateLoginStatusView();
                } else if (resultCode == 17) {
                    updateLogoutStatusView();
                }
                break;
            // Result 21 for request code 20 asks MainActivity to switch to tab index 2.
            case 20:
                if (resultCode == 21) {
                    ((MainActivity) getActivity()).changeTab(2);
                }
                break;
        }
    }


    /**
     * Resets the header to the signed-out look after a logout result and tells MainActivity to do
     * the same for its own views. Unlike the signed-out branch of loadView, it leaves the publish
     * count and the message indicators as they were.
     */
    private void updateLogoutStatusView() {
        tel_numb.setText(getString(R.string.unlogin));
        tel_numb.setTextColor(getResources().getColor(R.color.orange));
        user_name.setVisibility(View.GONE);
        chance_num.setText(getString(R.string.unlogin));
        fragment_profile_tv_integral.setText("");
        ((MainActivity) getActivity()).updateLogoutStatusView();
        tel_numb.setTextColor(getResources().getColor(R.color.orange));
        civ_avatar.setImageResource(R.drawable.avatar);
    }

    /**
     * 拉取用户信息
     */
    private void getUserInfo() {
        if (SharedPreferencesUtil.getUserName(getActivity()) != null && SharedPreferencesUtil.getMyUserId(getActivity()) != 0) {
            WebServiceUtils.getInstance().getUserInfo(SharedPreferencesUtil.getUserName(getActivity()), SharedPreferencesUtil.getMyUserId(getActivity()), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Closes any waiting dialog still open before checking the response.
                    ProgressUtil.closeWaittingDialog();
                    // isAdded guards against a reply that arrives after the fragment has left its
                    // activity, when getActivity would be null.
                    if (response != null && isAdded()) {
                        ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(response);
                        if (apiResultModel.isSuccess()) {
                            userDataEntity = gson.fromJson(apiResultModel.getDataString(), UserDataEntity.class);
                            // 更新信息到本地
                            SharedPreferencesUtil.setUserName(getActivity(), userDataEntity.getPhone());
                            SharedPreferencesUtil.setUserNickname(getActivity(), userDataEntity.getName());
                            SharedPreferencesUtil.setUserHeader(getActivity(), userDataEntity.getAvatar_thumb_url());
                            updateHeader(userDataEntity.getAvatar_thumb_url());
                            // Must be set before loadView runs, because loadView picks the
                            // personal or merchant header from trader_role.
                            trader_role = userDataEntity.getTrader_role();

                            loadView();//刷新顶部数据
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Only a failure that carries a JSON body closes the dialog and shows the
                    // load-failed toast. Failures reported through the string overload fall to the
                    // base handler with no message to the user.
                    if (errorResponse != null) {
                        ProgressUtil.closeWaittingDialog();
                        if (isAdded()) {
                            Toast.makeText(getActivity(), R.string.msg_load_fail, Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        }
    }

    /**
     * Returns early until getUserInfo has loaded the profile, because the share link comes from
     * it.
     */
    private void share() {
        if (userDataEntity == null) {
            return;
        }
        shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setI(1);
        // userDataEntity was loaded by getUserInfo; until then the tap does nothing (checked
        // above).
        shareDialogFragment.setShareUrl(userDataEntity.getInvite_url());
        shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        // The dialog is shown through the activity's platform FragmentManager under the tag
        // "ShareDialog".
        shareDialogFragment.show(getActivity().getFragmentManager(), "ShareDialog");
    }

    /**
     * ACTION_CALL dials straight away rather than opening the dialer, so it needs the CALL_PHONE
     * permission. Any exception it throws, such as a SecurityException, is caught and reported
     * with a toast.
     */
    private void callServiceHotline() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));

            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), "电话异常", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * 选择的照片的裁剪去的地址
     *
     * @param uri
     */
    private void cropPhoto(Uri uri) {
        // Requests the platform crop action at 300×300 with a 1:1 frame and asks for the bitmap
        // back in the result extras, using request code 7.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);// true:不返回uri，false：返回uri
        startActivityForResult(intent, 7);
    }
}
