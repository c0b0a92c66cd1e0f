/*
 * Shows one used-car listing, fetched by the id passed in the launching intent. onCreate sends the
 * request; on success the response is parsed with Gson into saleInfoBean, and a helper thread
 * posts a DATA message to mHandler. That handler then fills the banner, title block, basic facts,
 * inspection report, seller block and bottom bar in that order. Clicks go through one onClick
 * switch, which logs an analytics count event and then shares, toggles the favourite, opens chat,
 * the seller page or the report, or sends the user to login. Scrolling fades a title bar in over
 * the photo banner, and tempTag holds the favourite state shared by bottomView and the add and
 * cancel callbacks.
 */
package com.cynedor.app.main.discover.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.lightsky.infiniteindicator.page.OnPageClickListener;
import cn.lightsky.infiniteindicator.page.Page;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.ImageListAdapter;
import com.cynedor.app.main.discover.adapter.TagAdapter;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.entity.SaleInfoBean;
import com.cynedor.app.main.discover.widget.SlideBannerView;
import com.cynedor.app.main.message.activity.ChatActivity;
import com.cynedor.app.main.profile.LoginActivity;
import com.cynedor.app.main.profile.ShareDialogFragment;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.ListViewForScrollView;
import com.cynedor.app.view.dialog.TipeDialog1;
import com.cynedor.app.view.overscroll.vertical.VerticalScrollView;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Besides being the activity, the class is its own click, scroll and pager listener. Of these,
 * only onClick and onScrollChanged have bodies; the pager and page-click callbacks are empty.
 */
public class SaleCarDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, OnPageClickListener, VerticalScrollView.ScrollViewListener {

    /**
     * Message code that mHandler treats as "listing parsed, render every section". Any other code
     * falls to the empty default branch.
     */
    private static final int DATA = 1;
    VerticalScrollView verticalScroll;
    RelativeLayout relate_details_title;
    ImageButton tv_details_back;
    ImageView iv_goto_top;
    ImageButton tv_details_shark;
    TextView tv_details_title;
    ImageView logo;
    TextView tv_long_name;
    TextView tv_price;
    TextView tv_city_name;
    TextView tv_publish_time;
    TextView tv_description;
    TagCloudLayout tag_tips_array;
    LinearLayout lv_tag;
    ImageView iv_warn_tag;
    TagView tag_group;
    TextView tv_sale_name;
    TextView tv_body_color;
    TextView tv_miles;
    TextView tv_insurance;
    TextView tv_inner;
    TextView tv_registration_time;
    TextView tv_index;
    TextView tv_match;
    ImageView tv_engine;
    ImageView speed_changing_box;
    ImageView iv_odometer;
    ImageView iv_structural_member;
    ImageView iv_air_bag;
    ImageView iv_breakdown;
    TextView tv_report_time;
    TextView tv_warning_count;
    TextView tv_normal_count;
    TextView rv_goto_report;   //去往报告页面
    CircleImageView cir_seller_avatar;
    TextView tv_seller_name;
    TextView tv_persion_role;
    ImageView iv_deal_role;
    LinearLayout lv_seller_info;
    RelativeLayout banner_rootlayout;
    TextView tv_chat;
    RelativeLayout rv_sale_bottom;
    RelativeLayout rv_buy_bottom;
    ImageView iv_collect;
    ImageView iv_buy_collect;
    private TextView tv_collect_num;  //商家端收藏数
    private TextView tv_chat_num;
    ListViewForScrollView list_pic;
    /**
     * Null until the listing request succeeds. The click paths that read it check for null first,
     * and the render methods run only after it has been assigned.
     */
    SaleInfoBean saleInfoBean;
    List<String> carListError;
    ImageListAdapter imgAdapter;
    /**
     * Listing id taken from the intent extra "id". Bundle.getInt returns 0 when the key is absent,
     * and collect() then sends nothing.
     */
    int carInfoId;
    TagAdapter mTagTipesAdapter;
    Gson gson;
    /**
     * Whether the listing is currently a favourite. It starts true, so a favourite tap before
     * bottomView has run sends a cancel request. bottomView copies is_favored into it, and each
     * successful add or cancel flips it.
     */
    boolean tempTag = true;
    /**
     * Created in initHandler on the UI thread, so messages sent to it from any thread are handled
     * on that thread.
     */
    private Handler mHandler;
    private ShareDialogFragment shareDialogFragment;
    private List<String> list;
    SlideBannerView mSlideBannerView;
    Tag areaTag;
    List<String> tipesList;
    private TipeDialog1 mTipeDialog;
    private ArrayList<Tag> tagList;
    /**
     * Kept in a field because Picasso holds a Target only weakly; without a strong reference the
     * target could be collected before the avatar bitmap arrives.
     */
    private Target avatarTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window goes full screen before the layout is inflated; fullScreenChange adjusts the
        // flags later as the page scrolls.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sale_car_details);
        // Order matters here: the views must exist before the handler renders into them, and init
        // must read carInfoId before saleInfoData puts it in the request.
        initView();
        init();
        saleInfoData();
        // The handler is assigned after the request is issued. It must be set before the success
        // callback posts DATA, or sendMessage would be called on a null field.
        initHandler();
    }

    private void initView() {
        verticalScroll = (VerticalScrollView) findViewById(R.id.verticalScroll);
        // Starts the page at the top, with the photo banner fully in view.
        verticalScroll.scrollTo(0, 0);
        relate_details_title = (RelativeLayout) findViewById(R.id.relate_details_title);
        // mutate gives this view its own drawable state. Setting alpha 0 then makes the title bar
        // fully transparent over the banner without changing other users of the same background
        // resource.
        relate_details_title.getBackground().mutate().setAlpha(0);
        verticalScroll.setScrollChangeListener(this);
        tv_details_back = (ImageButton) findViewById(R.id.tv_details_back);
        tv_details_back.setOnClickListener(this);
        iv_goto_top = (ImageView) findViewById(R.id.iv_goto_top);
        iv_goto_top.setOnClickListener(this);
        tv_details_shark = (ImageButton) findViewById(R.id.tv_details_shark);
        tv_details_shark.setOnClickListener(this);
        tv_details_title = (TextView) findViewById(R.id.tv_details_title);
        logo = (ImageView) findViewById(R.id.iv_brand_logo);
        tv_long_name = (TextView) findViewById(R.id.tv_long_name);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_city_name = (TextView) findViewById(R.id.tv_city_name);
        tv_publish_time = (TextView) findViewById(R.id.tv_publish_time);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tag_tips_array = (TagCloudLayout) findViewById(R.id.tag_tips_array);
        lv_tag = (LinearLayout) findViewById(R.id.lv_tag);
        tag_group = (TagView) findViewById(R.id.tag_group);
        tv_sale_name = (TextView) findViewById(R.id.tv_sale_name);
        tv_body_color = (TextView) findViewById(R.id.tv_body_color);
        tv_miles = (TextView) findViewById(R.id.tv_miles);
        tv_insurance = (TextView) findViewById(R.id.tv_insurance);
        tv_inner = (TextView) findViewById(R.id.tv_inner);
        tv_registration_time = (TextView) findViewById(R.id.tv_registration_time);
        tv_index = (TextView) findViewById(R.id.tv_index);
        tv_match = (TextView) findViewById(R.id.tv_match);
        tv_engine = (ImageView) findViewById(R.id.tv_engine);
        speed_changing_box = (ImageView) findViewById(R.id.speed_changing_box);
        iv_odometer = (ImageView) findViewById(R.id.iv_odometer);
        iv_structural_member = (ImageView) findViewById(R.id.iv_structural_member);
        iv_air_bag = (ImageView) findViewById(R.id.iv_air_bag);
        iv_breakdown = (ImageView) findViewById(R.id.iv_breakdown);
        tv_report_time = (TextView) findViewById(R.id.tv_report_time);
        tv_warning_count = (TextView) findViewById(R.id.tv_warning_count);
        tv_normal_count = (TextView) findViewById(R.id.tv_normal_count);
        rv_goto_report = (TextView) findViewById(R.id.rv_goto_report);
        tv_match.setOnClickListener(this);
        cir_seller_avatar = (CircleImageView) findViewById(R.id.cir_seller_avatar);
        tv_seller_name = (TextView) findViewById(R.id.tv_seller_name);
        tv_persion_role = (TextView) findViewById(R.id.tv_persion_role);
        rv_goto_report.setOnClickListener(this);
        iv_deal_role = (ImageView) findViewById(R.id.iv_deal_role);
        lv_seller_info = (LinearLayout) findViewById(R.id.lv_seller_info);
        rv_sale_bottom = (RelativeLayout) findViewById(R.id.rv_sale_bottom);
        rv_buy_bottom = (RelativeLayout) findViewById(R.id.rv_buy_bottom);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        iv_collect = (ImageView) findViewById(R.id.iv_collect);
        iv_buy_collect = (ImageView) findViewById(R.id.iv_buy_collect);
        tv_collect_num = (TextView) findViewById(R.id.tv_collect_num);
        tv_chat_num = (TextView) findViewById(R.id.tv_chat_num);
        iv_buy_collect.setOnClickListener(this);
        iv_collect.setOnClickListener(this);
        tv_chat.setOnClickListener(this);
        lv_seller_info.setOnClickListener(this);
        banner_rootlayout = (RelativeLayout) findViewById(R.id.banner_rootlayout);
        // The banner widget wraps the same root layout whose height onScrollChanged uses as the
        // fade distance.
        mSlideBannerView = new SlideBannerView(findViewById(R.id.banner_rootlayout));
        list_pic = (ListViewForScrollView) findViewById(R.id.list_pic);
        iv_warn_tag = (ImageView) findViewById(R.id.iv_warn_tag);
    }

    private void init() {
        // init must run before saleInfoData, because the request reads this id.
        carInfoId = getIntent().getExtras().getInt("id");
        gson = new Gson();
        mTipeDialog = new TipeDialog1(SaleCarDetailsActivity.this);
    }

    private void initTitle(){
        TitlebarUtil.setTitle(SaleCarDetailsActivity.this, "车辆详情");
        TitlebarUtil.showLeftFirstButton(SaleCarDetailsActivity.this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TitlebarUtil.showRightFirstButton(SaleCarDetailsActivity.this).setBackgroundResource(R.drawable.btn_share);
        TitlebarUtil.showRightFirstButton(SaleCarDetailsActivity.this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("car_detail_share");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent);
                if (saleInfoBean != null) {
                    share(URLTools.URL_SHARE + saleInfoBean.getShare_url(), saleInfoBean.getShare_title());
                }
            }
        });
    }

    private void share(String url, String name) {
        // A new dialog is created for each share and kept in the field so onActivityResult can
        // forward results to its ssoHandler. The description and image come from saleInfoBean, so
        // both callers check it is non-null first.
        shareDialogFragment = new ShareDialogFragment();
        shareDialogFragment.setShareUrl(url);
        shareDialogFragment.setName(name);
        shareDialogFragment.setI(2);
        shareDialogFragment.setShare_desc(saleInfoBean.getShare_description());
        shareDialogFragment.setShare_img(saleInfoBean.getLogo());
        shareDialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.ShareDialog);
        shareDialogFragment.show(getFragmentManager(), "ShareDialog");
    }

    private void initHandler() {
        // Only DATA does anything: it runs the render methods on the UI thread, each filling one
        // section from saleInfoBean.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case DATA:
                        // updateCarPicTop reads saleInfoBean without a null check; the other
                        // render methods guard against null themselves.
                        updateCarPicTop();
                        intitCarInfoTilte();
                        basicInfo();
                        carReport();
                        userInfo();
                        bottomView();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void updateCarPicTop() {
        // With no photos, neither the banner nor the image list is set up; the banner area only
        // gets a placeholder background.
        if (saleInfoBean.getPhotos().size() != 0) {
            mSlideBannerView.startBanner(saleInfoBean.getPhotos(), new SlideBannerView.OnItemClickListener() {
                @Override
                public void onItemClick(Photos bean, int itemPosition) {
                    Intent intent = new Intent(SaleCarDetailsActivity.this, ViewPagerActivity.class);
                    // The viewer gets the whole photo list plus the tapped index, so it can open
                    // on that photo and page through the rest.
                    intent.putExtra("images", (Serializable) saleInfoBean.getPhotos());
                    intent.putExtra("position", itemPosition);
                    startActivity(intent);
                }
            });
            // The same photo list also feeds the vertical image list below the details.
            imgAdapter = new ImageListAdapter(SaleCarDetailsActivity.this, saleInfoBean.getPhotos());
            list_pic.setAdapter(imgAdapter);
        } else {
            banner_rootlayout.setBackgroundResource(R.drawable.public_no_pic);
        }
    }

    private void saleInfoData() {
        // The waiting dialog shown here is closed in the success callback and in both failure
        // callbacks.
        ProgressUtil.showWaittingDialog(SaleCarDetailsActivity.this);
        WebServiceUtils.getInstance().dealsSales(carInfoId, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                ProgressUtil.closeWaittingDialog();
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // Only a result the server marks as successful is parsed. Its data string
                        // becomes the bean that every render method reads.
                        saleInfoBean = gson.fromJson(apiCallResult.getDataString(), SaleInfoBean.class);
                        // The short-lived thread does nothing but send the DATA message. mHandler
                        // delivers it back on the UI thread, where the views may be changed.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = DATA;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } else {
                        // A server-side refusal shows the server's message. saleInfoBean stays
                        // null, so the page is never filled.
                        Toast.makeText(SaleCarDetailsActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                // A failure body that is not JSON is shown as the toast text.
                Toast.makeText(SaleCarDetailsActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                // When the error body is JSON, a generic load-failure string is shown instead of
                // the body.
                Toast.makeText(SaleCarDetailsActivity.this, getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void intitCarInfoTilte() {
        if (saleInfoBean != null) {
            // The brand logo is loaded at 100×100 only when a URL is present; otherwise the
            // layout's own image stays.
            if (Util.isStringNotNull(saleInfoBean.getLogo()))
                Picasso.with(this)
                        .load(saleInfoBean.getLogo())
                        .resize(100, 100)
                        .into(logo);
            tv_long_name.setText(saleInfoBean.getLong_name());
            tv_sale_name.setText(saleInfoBean.getSale_name());
            // The price is shown as a number of 万 yuan: a price of 12.5 becomes "¥12.5万".
            tv_price.setText("¥" + saleInfoBean.getPrice() + "万");
            // The city is followed by a separator because the publish time sits right after it on
            // the same line.
            tv_city_name.setText(saleInfoBean.getCity_name() + " | ");
            tv_publish_time.setText(saleInfoBean.getPublish_time() + "发布");
            if (!StringUtils.isEmpty(saleInfoBean.getDescription())) {
                tv_description.setText(saleInfoBean.getDescription());
            } else {
                tv_description.setVisibility(View.GONE);
            }
            // With at least one tip, the warning icon is shown and the tips become tags in
            // tag_group. With none, both the icon and the lv_tag row are hidden.
            if (saleInfoBean.getTips_array().size() != 0) {
                lv_tag.setVisibility(View.GONE);
                iv_warn_tag.setVisibility(View.VISIBLE);
                tipesList = saleInfoBean.getTips_array();
                tagList = new ArrayList<Tag>();
                for (int i = 0; i < tipesList.size(); i++) {
                    // Each tip string becomes one rounded, non-deletable tag with the same colours
                    // and background. All tags are added together after the loop.
                    areaTag = new Tag(tipesList.get(i));
                    areaTag.radius = 10f;
                    areaTag.background = getResources().getDrawable(R.drawable.shape_type_tag_sales);
                    areaTag.layoutColor = Color.parseColor("#FFFFFF");
                    areaTag.tagTextColor = Color.parseColor("#B2B2B2");
                    areaTag.deleteIndicatorColor = Color.parseColor("#646464");
                    areaTag.isDeletable = false;
                    tagList.add(areaTag);
                }
                tag_group.addTags(tagList);
            } else {
                iv_warn_tag.setVisibility(View.GONE);
                lv_tag.setVisibility(View.GONE);
            }
        }
    }

    private void basicInfo() {
        if (saleInfoBean != null) {
            // Exterior and interior colours are shown with 色 appended, and the mileage is shown in
            // units of 万公里.
            tv_body_color.setText(saleInfoBean.getBody() + "色");
            tv_miles.setText(saleInfoBean.getMiles() + "万公里");
            // The insurance flag and the index flag follow the same pattern: "有" in orange
            // (#FA880F) when true, "无" in dark grey (#323232) when false.
            if (saleInfoBean.isInsurance()) {
                tv_insurance.setText("有");
                tv_insurance.setTextColor(Color.parseColor("#FA880F"));
            } else {
                tv_insurance.setText("无");
                tv_insurance.setTextColor(Color.parseColor("#323232"));
            }
            if (saleInfoBean.isIndex()) {
                tv_index.setText("有");
                tv_index.setTextColor(Color.parseColor("#FA880F"));
            } else {
                tv_index.setText("无");
                tv_index.setTextColor(Color.parseColor("#323232"));
            }
            // For example, car_year 2015 and car_month 6 are shown as "2015年6月".
            tv_registration_time.setText(saleInfoBean.getCar_year() + "年" + saleInfoBean.getCar_month() + "月");
            tv_inner.setText(saleInfoBean.getInner() + "色");
        }
    }

    private void carReport() {
        if (saleInfoBean != null) {
            tv_match.setText(saleInfoBean.getMatch_word());
            carListError = new ArrayList<String>();
            carListError = saleInfoBean.getCar_errors();
            // Each error entry switches on the warning image for the inspection items whose digit
            // it contains, from 1 to 6. Matching uses contains, so an entry "12" switches both the
            // engine and the gearbox icons. This loop only ever sets warning images and never
            // resets an icon.
            for (int i = 0; i < carListError.size(); i++) {
                if (carListError.get(i).contains("1")) {
                    tv_engine.setImageResource(R.drawable.engine_1);
                }
                if (carListError.get(i).contains("2")) {
                    speed_changing_box.setImageResource(R.drawable.speed_changing_box_1);
                }
                if (carListError.get(i).contains("3")) {
                    iv_odometer.setImageResource(R.drawable.odometer_1);
                }
                if (carListError.get(i).contains("4")) {
                    iv_structural_member.setImageResource(R.drawable.structural_member_1);
                }
                if (carListError.get(i).contains("5")) {
                    iv_air_bag.setImageResource(R.drawable.air_bag_1);
                }
                if (carListError.get(i).contains("6")) {
                    iv_breakdown.setImageResource(R.drawable.breakdown_1);
                }
            }
            // Report time, warning count and normal count are each wrapped in fixed Chinese text,
            // for example warning_count 3 gives "异常3条".
            tv_report_time.setText("更新于" + saleInfoBean.getReport_time());
            tv_warning_count.setText("异常" + saleInfoBean.getWarning_count() + "条");
            tv_normal_count.setText("正常" + saleInfoBean.getNormal_count() + "条");
        }

    }

    private void userInfo() {
        if (saleInfoBean != null) {
            updateHeader(saleInfoBean.getAvatar_url());
            tv_seller_name.setText(saleInfoBean.getSeller());
            // Only the two literal role values change the badges: 个人 shows the personal label and
            // 认证车商 shows the dealer icon. Any other value leaves both as the layout set them.
            if (saleInfoBean.getRole().equals("个人")) {
                iv_deal_role.setVisibility(View.GONE);
                tv_persion_role.setVisibility(View.VISIBLE);
            }
            if (saleInfoBean.getRole().equals("认证车商")) {
                iv_deal_role.setVisibility(View.VISIBLE);
                tv_persion_role.setVisibility(View.GONE);
            }
        }
    }

    private void bottomView() {
        if (saleInfoBean != null) {
            // A logged-in user whose stored user name equals the listing's chat phone is treated
            // as the seller and gets the seller bar. Everyone else, logged in or not, gets the
            // buyer bar.
            if (hasLogined()) {
                if (SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this).equals(saleInfoBean.getChat_phone()
                )) {
                    rv_sale_bottom.setVisibility(View.VISIBLE);
                    rv_buy_bottom.setVisibility(View.GONE);
                    // Both counts are wrapped in parentheses, for example view_num 35 gives
                    // "(35)". The chat-number field shows the view count.
                    tv_chat_num.setText("(" + saleInfoBean.getView_num() + ")");
                    tv_collect_num.setText("(" + saleInfoBean.getFavor_num() + ")");
                } else {
                    rv_buy_bottom.setVisibility(View.VISIBLE);
                    rv_sale_bottom.setVisibility(View.INVISIBLE);
                }
            } else {
                rv_buy_bottom.setVisibility(View.VISIBLE);
                rv_sale_bottom.setVisibility(View.INVISIBLE);
            }
            // This syncs tempTag with the server's favourite flag, so the next favourite tap sends
            // the correct add or cancel request.
            tempTag = saleInfoBean.is_favored();
            if (saleInfoBean.is_favored()) {
                iv_buy_collect.setImageResource(R.drawable.collect_1);
            } else {
                iv_buy_collect.setImageResource(R.drawable.new_white_collect);
            }
        }

    }

    private void updateHeader(String avatar_url) {
        if (Util.isStringNotNull(avatar_url)) {
            // Both the memory and the network cache are skipped, so the avatar is fetched fresh
            // each time, and the result is not stored in Picasso's memory cache.
            Picasso.with(this)
                    .load(avatar_url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(avatarTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            cir_seller_avatar.setImageBitmap(bitmap);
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

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageClick(int position, Page page) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_match:
                CountEvent cEvent2 = new CountEvent("car_detail_match");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent2.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent2.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent2);
                showDialog();
                break;
            case R.id.rv_goto_report:
                // Nothing happens before the listing has loaded. An empty report URL shows the "no
                // record" toast instead of opening anything.
                if (saleInfoBean != null) {
                    if (StringUtils.isEmpty(saleInfoBean.getReport_url())) {
                        Toast.makeText(SaleCarDetailsActivity.this, "报告查无记录", Toast.LENGTH_SHORT).show();
                    } else {
                        // For a listing with deal_role set, the report_url is opened. Otherwise
                        // the report opens only when isOpen is true, and then report_share_url is
                        // used both as the page and as the share URL.
                        if (saleInfoBean.isDeal_role()) {
                            Intent intent = new Intent(SaleCarDetailsActivity.this, WebActivity.class);
                            intent.putExtra("url", saleInfoBean.getReport_url());
                            intent.putExtra("share_url", saleInfoBean.getReport_share_url());
                            intent.putExtra("name", saleInfoBean.getLong_name());
                            intent.putExtra("showShare", true);
                            intent.putExtra("isReport", true);
                            startActivity(intent);
                        } else {
                            if (saleInfoBean.isOpen()) {
                                Intent intent = new Intent(SaleCarDetailsActivity.this, WebActivity.class);
                                intent.putExtra("url", saleInfoBean.getReport_share_url());
                                intent.putExtra("share_url", saleInfoBean.getReport_share_url());
                                intent.putExtra("name", saleInfoBean.getLong_name());
                                intent.putExtra("showShare", true);
                                intent.putExtra("isReport", true);
                                startActivity(intent);
                            } else {
                                Toast.makeText(SaleCarDetailsActivity.this, "车主未公开报告", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.lv_seller_info:
                CountEvent cEvent3 = new CountEvent("enter_personal_homepage");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent3.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent3.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent3);
                // Without a login the user is sent to LoginActivity with type 8 and request code
                // 15. The seller page is not opened after returning, because onActivityResult only
                // forwards results to the share dialog.
                if (hasLogined()) {
                    gotoSellerInfo();
                } else {
                    Intent intent = new Intent(SaleCarDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.tv_details_back:
                finish();
                break;
            case R.id.tv_details_shark:
                CountEvent cEvent_share = new CountEvent("car_detail_share");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent_share.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent_share.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent_share);
                if (saleInfoBean != null) {
                    share(URLTools.URL_SHARE + saleInfoBean.getShare_url(), saleInfoBean.getShare_title());
                }
                break;
            case R.id.iv_buy_collect:
                CountEvent cEvent1 = new CountEvent("car_detail_collect");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent1.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent1);
                collect();
                break;
            case R.id.tv_chat:
                CountEvent cEvent = new CountEvent("car_detail_chat");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(SaleCarDetailsActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                // The chat target is recorded as the seller's chat phone, or as "unNetWork" while
                // the listing has not loaded.
                if (saleInfoBean != null) {
                    cEvent.addKeyValue("targetId", saleInfoBean.getChat_phone());
                } else {
                    cEvent.addKeyValue("targetId", "unNetWork");
                }

                JAnalyticsInterface.onEvent(SaleCarDetailsActivity.this, cEvent);
                // A logged-out user is sent to login with the same type and request code as the
                // seller-info branch.
                if (hasLogined()) {
                    // the car details have not been loaded yet
                    if (saleInfoBean != null) {
                        Intent intent1 = new Intent();
                        intent1.putExtra("convTitle", saleInfoBean.getSeller());
                        intent1.putExtra("targetId", saleInfoBean.getChat_phone());
                        intent1.putExtra("targetAppKey", "YOUR_JMESSAGE_APP_KEY");
                        intent1.putExtra("saleInfoBean", saleInfoBean);
                        Log.d("ConversationList", "Target app key from conversation: ");
                        // The seller's name is stored before ChatActivity starts. The intent also
                        // carries the whole listing bean.
                        SharedPreferencesUtil.setTargetName(SaleCarDetailsActivity.this, saleInfoBean.getSeller());
                        intent1.setClass(SaleCarDetailsActivity.this, ChatActivity.class);
                        startActivity(intent1);
                    }
                } else {
                    Intent intent = new Intent(SaleCarDetailsActivity.this, LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            case R.id.iv_goto_top:
                // This returns to the top; onScrollChanged then runs again and restores the
                // transparent title for y = 0.
                verticalScroll.scrollTo(0, 0);
                break;

        }
    }

    private void showDialog() {
        // Reuses the single dialog created in init to explain the match score, with its first tip
        // line hidden. The cancel and commit buttons both only dismiss it.
        mTipeDialog.setTitle("吻合度");
        mTipeDialog.goneTipe1();
        mTipeDialog.setTipe2("车辆真实状况与车辆报告的吻合程度");
        mTipeDialog.setTipe3("[非常吻合、比较吻合、一般吻合、不吻合、非常不吻合]");
        mTipeDialog.setData(new UpdateDialogOperate() {
            @Override
            public void executeCancel(String text) {
                if (mTipeDialog != null) {
                    mTipeDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String text) {
                mTipeDialog.dismiss();
            }
        });
        mTipeDialog.show();
    }

    private void gotoSellerInfo() {
        // The avatar extra is added only when it is non-empty. When the listing has not loaded,
        // the intent is built but never started.
        Intent intent = new Intent(SaleCarDetailsActivity.this, SellerInfoActivity.class);
        if (saleInfoBean != null) {
            if (!StringUtils.isEmpty(saleInfoBean.getAvatar_url())) {
                intent.putExtra("avar_url", saleInfoBean.getAvatar_url());
            }
            intent.putExtra("sellerName", saleInfoBean.getSeller());
            intent.putExtra("role", saleInfoBean.getRole());
            intent.putExtra("sellerId", saleInfoBean.getSeller_id());
            startActivity(intent);
        }
    }

    private void collect() {
        // An id of 0 means no listing id was passed, so no request is sent. Otherwise tempTag
        // decides between cancel and add.
        if (0 != carInfoId) {
            if (tempTag) {
                cancelCollect(carInfoId);
            } else {
                addCollect(carInfoId);
            }
        }
    }

    private void addCollect(int id) {
        // On success the toast shows the server message, tempTag becomes true and the filled
        // favourite icon is set. A server refusal only shows its message and leaves the state
        // unchanged.
        WebServiceUtils.getInstance().addFavorCollect(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        Toast.makeText(SaleCarDetailsActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        tempTag = true;
                        iv_buy_collect.setImageResource(R.drawable.collect_1);
                    } else {
                        Toast.makeText(SaleCarDetailsActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(SaleCarDetailsActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void cancelCollect(int id) {
        // This mirrors addCollect: success sets tempTag to false and restores the empty icon; a
        // refusal only shows the server's message.
        WebServiceUtils.getInstance().cancelFavorCollect(id, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        Toast.makeText(SaleCarDetailsActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        tempTag = false;
                        iv_buy_collect.setImageResource(R.drawable.new_white_collect);
                    } else {
                        Toast.makeText(SaleCarDetailsActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(SaleCarDetailsActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //分享回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, including login request 15, reaches the share dialog's ssoHandler when a
        // share dialog has been opened and has created one.
        if (shareDialogFragment != null) {
            if (shareDialogFragment.ssoHandler != null) {
                shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }



    @Override
    public void onScrollChanged(VerticalScrollView scrollView, int x, int y, int oldx, int oldy) {
        // The banner height is read on every scroll, so the fade distance follows the laid-out
        // height rather than a fixed value.
        Log.e("sssss", y + "");
        int luobo_height = banner_rootlayout.getHeight();
        Log.e("tt", luobo_height + "");
        // Within the banner, the title bar's alpha is the fraction of the banner scrolled past.
        // With a banner 600 px high and y = 150, alpha is 0.25 and the background alpha is
        // (int)(255 × 0.25) = 63.
        if (y < luobo_height) {
            if (banner_rootlayout != null) {
                final int top = y;
                int height = banner_rootlayout.getHeight();
                // At the very top the bar is fully transparent and the title text is hidden again.
                if (top == 0) {
                    relate_details_title.getBackground().mutate().setAlpha(0);
                    tv_details_title.setVisibility(View.GONE);
                }
                if (top <= height && top > 0) {
                    fullScreenChange(false);
                    tv_details_title.setVisibility(View.VISIBLE);
                    float alpha = (float) top / (float) height;
                    Log.e("tag", alpha + "");
                    relate_details_title.getBackground().mutate().setAlpha((int) (255 * alpha));
                    relate_details_title.invalidate();
                }
            }
        } else {
            // Past the banner the bar becomes fully opaque and the go-to-top button appears. When
            // y exactly equals the banner height, neither branch runs and the bar keeps its last
            // state.
            if (y > luobo_height) {
                relate_details_title.getBackground().mutate().setAlpha(255);
                fullScreenChange(false);
                iv_goto_top.setVisibility(View.VISIBLE);
                tv_details_title.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * Passing true clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS; passing false sets both. The
     * flags are written back through setAttributes so the window applies the change. This class
     * only ever calls it with false.
     */
    public void fullScreenChange(boolean fullScreen) {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();

        if (fullScreen) {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        } else {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
