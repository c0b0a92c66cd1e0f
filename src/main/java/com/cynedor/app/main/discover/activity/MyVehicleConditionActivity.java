/*
 * Shows a profile summary with ranking figures (avatar, name, car total, rank, description and
 * image) and lets the user share it. The data comes from a Serializable "myCondition" intent
 * extra, or from a network request when the extra is absent; either way initDataView fills the
 * views from myConditionEntity. The share button opens a ShareDialogFragment built from the
 * entity's share fields, and onActivityResult forwards results to that dialog's ssoHandler.
 */
package com.cynedor.app.main.discover.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.MyConditionEntity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.CircleImageView;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * @ClassName: MyVehicleConditionActivity
 * @Description:我的车况圈
 */
public class MyVehicleConditionActivity extends BaseActivity implements View.OnClickListener {
    CircleImageView my_avatar;
    TextView tv_my_name;
    TextView tv_car_total;
    TextView tv_over_num;
    TextView tv_rank_num;
    TextView tv_description;
    ImageView iv_my_car_pic;
    TextView tv_share_mine;
    TextView tv_car_description;
    /**
     * Kept as a field so onActivityResult can reach the most recently shown dialog.
     */
    ShareDialogFragment shareDialogFragment;
    Gson gson;
    /**
     * Null until it is loaded from the intent extra or the server; onClick skips sharing while it
     * is null.
     */
    MyConditionEntity myConditionEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_vehicle_condition);
        initTitle();
        initView();
        // init runs after initView because it may call initDataView at once, which writes into the
        // views found there.
        init();
    }

    private void init() {
        gson = new Gson();
        // getSerializable returns null when the key is absent, which selects the network path.
        myConditionEntity = (MyConditionEntity) getIntent().getExtras().getSerializable("myCondition");
        if (myConditionEntity == null) {
            getMyConditionData();
        } else {
            initDataView();
        }
    }


    private void initDataView() {
        // Uses the bundled avatar when no URL is present; otherwise Picasso resizes the image to
        // the my_avatar_car dimension on both sides.
        if (Util.isStringNotNull(myConditionEntity.getAvatar())) {
            Picasso.with(this)
                    .load(myConditionEntity.getAvatar())
                    .resizeDimen(R.dimen.my_avatar_car, R.dimen.my_avatar_car)
                    .into(my_avatar);
        } else {
            my_avatar.setImageResource(R.drawable.avatar);
        }
        tv_my_name.setText(myConditionEntity.getNick_name());
        // Concatenating with "" makes a String, so setText never treats the value as a resource id
        // even if the getter returns an int.
        tv_car_total.setText(myConditionEntity.getCar_total() + "");
        tv_over_num.setText("超过" + myConditionEntity.getOver() + "|");
        tv_rank_num.setText("车况圈第" + myConditionEntity.getRank() + "位圈友");
        tv_description.setText(myConditionEntity.getRank_desc());
        tv_car_description.getPaint().setFakeBoldText(true);
        tv_car_description.setText(myConditionEntity.getRank_doing());
        // There is no else branch, so the image view keeps its layout image when rank_img is
        // empty.
        if (Util.isStringNotNull(myConditionEntity.getRank_img())) {
            Picasso.with(this)
                    .load(myConditionEntity.getRank_img())
                    .resizeDimen(R.dimen.my_car_pic_width, R.dimen.my_car_pic_height)
                    .into(iv_my_car_pic);
        }
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "我的车况圈");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        my_avatar = (CircleImageView) findViewById(R.id.my_avatar);
        tv_my_name = (TextView) findViewById(R.id.tv_my_name);
        tv_car_total = (TextView) findViewById(R.id.tv_car_total);
        tv_over_num = (TextView) findViewById(R.id.tv_over_num);
        tv_rank_num = (TextView) findViewById(R.id.tv_rank_num);
        tv_description = (TextView) findViewById(R.id.tv_description);
        iv_my_car_pic = (ImageView) findViewById(R.id.iv_my_car_pic);
        tv_share_mine = (TextView) findViewById(R.id.tv_share_mine);
        tv_car_description = (TextView) findViewById(R.id.tv_car_description);

        // Only the share text is wired, and onClick's switch handles just that id.
        tv_share_mine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_mine:
                // Shares only once the data has loaded, then logs an analytics event tagged with
                // the stored user name, or "unLogin" when none is stored.
                if (myConditionEntity != null) {
                    share();
                    CountEvent cEvent = new CountEvent("my_condition_share");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(this))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(this));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    JAnalyticsInterface.onEvent(this, cEvent);
                }
                break;
        }
    }

    private void share() {
        shareDialogFragment = new ShareDialogFragment();
        // The share link is the URLTools.URL_SHARE prefix followed by the entity's share_page
        // value.
        shareDialogFragment.setShareUrl(URLTools.URL_SHARE + myConditionEntity.getShare_page());
        shareDialogFragment.setName(myConditionEntity.getShare_title());
        shareDialogFragment.setShare_desc(myConditionEntity.getShare_desc());
        shareDialogFragment.setShare_img(myConditionEntity.getShare_img());
        shareDialogFragment.setI(2);
        // The style is set before show so the dialog opens with the ShareDialog theme.
        shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        shareDialogFragment.show(getFragmentManager(), "ShareDialog");
    }

    /**
     * On success the data object is parsed into MyConditionEntity and the views are filled; an
     * unsuccessful API result leaves the screen unfilled and shows no message.
     */
    private void getMyConditionData() {
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().myCommunity(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        myConditionEntity = gson.fromJson(apiCallResult.getDataString(), MyConditionEntity.class);
                        initDataView();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result, whatever its request code, goes to the dialog's handler once a
        // share dialog exists and its ssoHandler is set.
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
