/*
 * Shows one ranking record loaded from the server (avatar, nickname, total, rank and descriptions)
 * and lets the user share it. onCreate binds the title and views, then init starts the request
 * and, if the intent extras say a query chance was presented, opens a congratulation dialog at
 * once, so that dialog can appear before the data arrives. The parsed response is kept in
 * myConditionEntity, which fills the views and later feeds the share dialog. The share fragment is
 * kept in a field so sign-on results that reach onActivityResult can be passed to its handler.
 */
package com.cynedor.app.main.discover.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.entity.MyConditionEntity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.CircleImageView;
import com.cynedor.app.view.dialog.CongratulationDialog;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class shareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Null until the request in getMyConditionData succeeds; initDataView and share both read it,
     * so onClick checks it before sharing.
     */
    MyConditionEntity myConditionEntity;
    Gson gson;
    /**
     * Set only once share runs; while it is non-null, onActivityResult forwards results to its
     * ssoHandler.
     */
    ShareDialogFragment shareDialogFragment;
    TextView tv_my_name;
    private CongratulationDialog mTipeDialog;
    TextView tv_car_total, tv_over_num, tv_rank_num, tv_description, tv_car_description;
    CircleImageView my_avatar;
    ImageView iv_my_car_pic;
    TextView tv_share_mine;
    int total;
    /**
     * Read from the intent extras; when true, initDialog fills tipe1 and tipe2 and shows the
     * dialog.
     */
    boolean presented;
    String tipe1;
    String tipe2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // initTitle and initView must run before init, because init starts the request whose
        // callback writes into the views that initView looks up.
        initTitle();
        initView();
        init();
    }

    private void init() {
        gson = new Gson();
        // Reads the keys total and presented; when a key is absent, Bundle gives 0 and false.
        Bundle bundle = getIntent().getExtras();
        total = bundle.getInt("total");
        presented = bundle.getBoolean("presented");
        // Created before initDialog runs, since showDialog configures and shows this instance.
        mTipeDialog = new CongratulationDialog(shareActivity.this);
        // The request runs asynchronously, so initDialog below can show its dialog while the wait
        // dialog is still up.
        getMyConditionData();
        initDialog();
    }

    /** 初始化界面数据 */
    private void initDataView() {

        // A null or empty avatar URL falls back to the bundled default image, so the circle view
        // is not left blank.
        if (Util.isStringNotNull(myConditionEntity.getAvatar())) {
            Picasso.with(shareActivity.this).load(myConditionEntity.getAvatar())
                    .resizeDimen(R.dimen.my_avatar_car, R.dimen.my_avatar_car)
                    .into(my_avatar);
        } else {
            my_avatar.setImageResource(R.drawable.avatar);
        }
        tv_my_name.setText(myConditionEntity.getNick_name());
        // Appending an empty string turns the number into text; setText with a bare int would
        // treat it as a resource id.
        tv_car_total.setText(myConditionEntity.getCar_total() + "");
        tv_over_num.setText("超过" + myConditionEntity.getOver() + "|");
        tv_rank_num.setText("车况圈第" + myConditionEntity.getRank() + "位圈友");
        tv_description.setText(myConditionEntity.getRank_desc());
        // Fake bold is set on the paint, which draws this line heavier without needing a bold
        // typeface.
        tv_car_description.getPaint().setFakeBoldText(true);
        tv_car_description.setText(myConditionEntity.getRank_doing());
        // With no rank image URL, the image view keeps whatever the layout gives it.
        if (Util.isStringNotNull(myConditionEntity.getRank_img())) {
            Picasso.with(this)
                    .load(myConditionEntity.getRank_img())
                    .resizeDimen(R.dimen.my_car_pic_width,R.dimen.my_car_pic_height)
                    .into(iv_my_car_pic);
        }

    }

    /** 获赠查询机会时显示提示 */
    private void initDialog() {
        if (presented) {
            this.tipe1 = "获得1次查询机会";
            this.tipe2 = "发布越多获赠越多，最高可获赠5次！";
            showDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from staying attached after the activity is
        // gone.
        if (mTipeDialog != null) mTipeDialog.dismiss();
    }

    /** 显示提示dialog */
    private void showDialog() {
        // Both tip texts come from the fields that initDialog fills, so they must be set before
        // the dialog is shown.
        mTipeDialog.setTipe1(this.tipe1);
        mTipeDialog.setTipe2(this.tipe2);
        // Confirm and cancel both just dismiss the dialog; the distance argument is ignored.
        mTipeDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCommit(String distance) {
                mTipeDialog.dismiss();
            }

            @Override
            public void executeCancel(String distance) {
                if (mTipeDialog != null) {
                    mTipeDialog.dismiss();
                }

            }
        });
        mTipeDialog.show();
    }

    /** 初始化标题栏 */
    private void initTitle() {
        TitlebarUtil.setTitle(this, "我的车况圈");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareActivity.this.finish();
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

        tv_share_mine.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share_mine:
                // Taps before the data has loaded do nothing, because share builds every field
                // from myConditionEntity.
                if (myConditionEntity != null) share();
                break;
        }
    }

    /** 分享自己车子的分数 */
    private void share() {
        shareDialogFragment = new ShareDialogFragment();
        // The link is the shared base URL followed by the page path that the server returned.
        shareDialogFragment.setShareUrl(URLTools.URL_SHARE + myConditionEntity.getShare_page());
        shareDialogFragment.setName(myConditionEntity.getShare_title());
        shareDialogFragment.setShare_desc(myConditionEntity.getShare_desc());
        shareDialogFragment.setShare_img(myConditionEntity.getShare_img());
        shareDialogFragment.setI(2);
        shareDialogFragment.setStyle(android.app.DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        shareDialogFragment.show(getFragmentManager(), "ShareDialog");
    }

    private void getMyConditionData() {
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().myCommunity(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // When a body is present the wait dialog is closed; the views are filled only if
                // the API result reports success.
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        myConditionEntity = gson.fromJson(apiCallResult.getDataString(), MyConditionEntity.class);
                        initDataView();
                    }
                }
            }

            // Both failure overloads close the wait dialog, one for a text body and one for a JSON
            // body.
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
        // Results of a sign-on started from the share dialog come back to this activity, so they
        // are passed to the fragment's handler when one exists.
        if (shareDialogFragment != null && shareDialogFragment.ssoHandler != null) {
            shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
