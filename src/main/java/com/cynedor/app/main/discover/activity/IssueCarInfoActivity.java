/*
 * Collects the second step of a car-for-sale listing and posts it as one multipart request: price,
 * mileage, first registration month, city, colours, insurance and index flags, tip tags, match
 * level and 3 to 30 photos. onCreate finds the views, loads the tip tags and the report's
 * registration month from the server, and fills the header from the intent extras. Taps arrive in
 * onClick and the tag listeners, which store each choice in fields. Picked photos live in the
 * shared Bimp.tempSelectBitmap list, which GridAdapter draws and run() uploads. A submit passes
 * through a timer, the main-thread handler, a worker thread and an OkHttp callback, and the
 * outcome goes to mHandler.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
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
import com.cynedor.app.main.discover.entity.MyConditionEntity;
import com.cynedor.app.main.discover.entity.NewCityEntity;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.TagEntity;
import com.cynedor.app.main.discover.imageUtils.Bimp;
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
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueCarInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Header values read from the intent extras in initData; the logo is loaded only when logoUrl
     * is non-empty.
     */
    private String vin = "", series = "", logoUrl = "";
    private ImageView issueinfo_brand_logo;
    private TextView issueinfo_model_number, issueinfo_vin_number;
    private ImageButton imbt_ispublish_report;
    /**
     * True while the report is public; each tap on imbt_ispublish_report flips it together with
     * isPublic, so the two always change as a pair.
     */
    private boolean isSelector = true;
    private TagCloudLayout tag_appearance_color, tag_interior_color, tag_tipes;
    private TextView tv_insurance_no, tv_insurance_yes, accessory_indicators_no, accessory_indicators_yes, tv_select_city, tv_select_time, tv_select_num_pic;
    private EditText edit_mileage_issueinfo, edit_selling_price;
    private TextView aggree_cynedor;
    private MaterialEditText edit_sale_description;
    private RelativeLayout lv_select_city, lv_regist_time;
    private List<NewCityEntity> newList;
    private NewCityList cityEntity;
    /**
     * Gson target types built once in init: listType for the tip tag list, type for a list of
     * NewCityEntity.
     */
    private Type listType, type;

    private Gson gson;
    private List<TagEntity> mTagList;
    private List<String> appearanceList, interiorList;
    private TagBaseAdapter mAdapterAppear, mInteriorAdapter;
    private DatePickerDialog mDatePickerDialog;
    private WheelViewDialog mWheelViewDialog;
    private TextView issue_carinfo, tv_match;

    private MessageDialog mMessageDialog;
    private RelativeLayout lv_conformity;
    private TipeDialog1 mTipeDialog;
    // tagdata_tip
    private List<String> tipesList;
    private TagAdapter mTagTipesAdapter;
    /**
     * Per-tip selection text: entry i holds "i-" while tip i is selected and "" otherwise; tagData
     * joins the non-empty entries into tips.
     */
    private String[] tag;
    /**
     * Per-tip selection markers: entry i equals i while tip i is selected and -1 otherwise, which
     * is how a tap knows which way to toggle.
     */
    private int[] tempPostion;

    // issueinfo data
    private String price, miles, date1 = "", description = "", tips = "";
    /**
     * isPublic is sent as the "open" form field; it starts at 1 to agree with isSelector starting
     * true.
     */
    private int apply_id, isPublic = 1;
    /**
     * city_id stays -1 until a city comes back from the city screen, and submit refuses -1.
     * body_color and inner_color are 1-based tag positions that default to 1, matching the first
     * tag that the init colour methods highlight. match stays 2 until the wheel dialog replaces
     * it.
     */
    private int tempTag = -1, city_id = -1, body_color = 1, inner_color = 1, match = 2;
    /**
     * 0/1 flags set by the no/yes options and sent as the insurance and index fields.
     */
    private int isInsurance = 0, isIndicators = 0;

    /**
     * Scratch text for tagData; every submit outcome also clears it.
     */
    String temp = "";
    MyConditionEntity myConditionEntity;
    // initYear/initMonth 为日期选择器的初始值，year/month 为所选日期
    int year = 0, month = 0;
    private int initYear = 0, initMonth = 0;

    private GridAdapter adapter;

    private GridView noScrollgridview;
    private HorizontalScrollView scrollView;
    /**
     * Bitmaps that follow the grid cells: the decoded photos, then one add-photo icon that must
     * stay last. init seeds it with the icon, and showResult removes the icon and adds it back
     * around each batch.
     */
    private List<Bitmap> mResults = new ArrayList<>();

    /**
     * Add-photo icon decoded in init; static, so one value is shared by every instance of the
     * screen.
     */
    public static Bitmap bimap;

    /**
     * Message codes for mHandler: a success message carries the response body as obj, and a fail
     * message carries no text.
     */
    private final int success = 5, fail = 6;
    private String locCity = "";

    int options = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_car_info2);
        // Order matters: init resets Bimp.tempSelectBitmap before initView builds the grid adapter
        // that reads it, and initView must find the views before initData and the colour tag
        // methods write into them.
        init();
        initTitle();
        initView();
        getTagData();
        initData();
        appearanceData();
        interiorData();
    }

    /**
     * Creates the Gson types and the three dialogs, resets the shared photo selection and seeds
     * mResults.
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

        // Replaces the shared selection with an empty list, so photos from an earlier listing
        // neither show in this grid nor get uploaded.
        Bimp.tempSelectBitmap = new ArrayList<ImageItem>();
        bimap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_addpic_focused);
        // mResults starts as [add icon], so position 0 of an empty grid is the add tile.
        mResults.add(bimap);

    }

    /**
     * Shared by both keyboard helpers; each call overwrites it with a fresh service lookup.
     */
    static InputMethodManager imm;

    /**
     * 打开键盘
     *
     * @param mEditText 输入框
     * @param mContext  上下文
     */
    public static void openKeybord(EditText mEditText, Context mContext) {
        // initView calls this on the price field, so the form opens with the keyboard ready for
        // typing.
        imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 显示软键盘
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        // 切换一下
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //  关闭键盘事件
    private void hideInput(Context context, EditText mEditText) {
        // Hides the keyboard for the window that holds the given field; callers pass the price
        // field before they open a dialog or another screen.
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    private void initData() {
        // The activity must be started with extras, because getString is called on the bundle
        // directly. report_id is read here, before initFirstRegistTime sends it to the server
        // below.
        Bundle bundle = this.getIntent().getExtras();
        vin = bundle.getString("VIN");
        series = bundle.getString("series");
        logoUrl = bundle.getString("logoUrl");
        apply_id = bundle.getInt("apply_id");
        report_id = bundle.getInt("report_id");
        issueinfo_model_number.setText(series);
        issueinfo_vin_number.setText(vin);
        // Picasso loads the brand logo scaled to 100x100; a null or empty URL clears the image
        // instead.
        if (Util.isStringNotNull(logoUrl))
            Picasso.with(this).load(logoUrl).resize(100, 100).into(issueinfo_brand_logo);
        else issueinfo_brand_logo.setImageDrawable(null);
        initFirstRegistTime();
    }

    private void initTitle() {
        // The left title button acts like onBackPressed. The right one shows the help dialog.
        TitlebarUtil.setTitle(this, "发布车源 (2/2)");
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideInput(IssueCarInfoActivity.this, edit_selling_price);
                MessageDialog();
            }
        });
        TitlebarUtil.showRightFirstButton(this).setBackgroundResource(R.drawable.question);
        TitlebarUtil.showRightFirstButton(this).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shows the help dialog and logs a count event keyed by the stored user name, or
                // by "unLogin" when no name is stored.
                showDialog();
                CountEvent cEvent = new CountEvent("issue_car_tipe");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent);
            }
        });
    }

    /**
     * Fills the three help lines about public versus private reports and the match level; both
     * buttons only dismiss the dialog.
     */
    private void showDialog() {
        mTipeDialog.setTipe1("1.公开报告：发布车源后对方可以查看你的车辆报告");
        mTipeDialog.setTipe2("2.不公开报告：发布车源后对方向你求报告，同意后才能看见车辆报告");
        mTipeDialog.setTipe3("3.吻合度：车辆真实状况与车辆报告的吻合程度");
        mTipeDialog.setData(new UpdateDialogOperate() {

            @Override
            public void executeCommit(String text) {
                mTipeDialog.dismiss();
            }

            @Override
            public void executeCancel(String text) {
                if (mTipeDialog != null) {
                    mTipeDialog.dismiss();
                }
            }
        });
        mTipeDialog.show();
    }

    /**
     * Confirms leaving an unfinished form. Commit logs an event, recycles every selected photo
     * bitmap and finishes; cancel logs its own event and only dismisses the dialog.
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
            public void executeCommit(String text) {
                CountEvent cEvent = new CountEvent("issue_car_back_commit");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent);
                mMessageDialog.dismiss();

                // These bitmaps must not be drawn after recycle, which is why finish comes
                // directly after the loop.
                for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                    Bimp.tempSelectBitmap.get(i).getBitmap().recycle();
                    System.gc();
                }
                finish();
            }

            @Override
            public void executeCancel(String text) {
                CountEvent cEvent = new CountEvent("issue_car_back_cancel");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent);
                if (mMessageDialog != null) {
                    mMessageDialog.dismiss();
                }
            }
        });
        mMessageDialog.show();
    }

    /**
     * Back never closes the screen by itself; the only way out is through the confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        hideInput(IssueCarInfoActivity.this, edit_selling_price);
        MessageDialog();

    }

    /**
     * Builds the four exterior colour tags. A tap highlights only the tapped tag and stores
     * position + 1, so the first tag maps to 1 and the fourth ("other") to 4.
     */
    private void appearanceData() {// 外观颜色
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
                    } else
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                }
                // For example, tapping the third tag (position 2) sets body_color to 3.
                body_color = position + 1;
            }
        });
    }

    /**
     * Highlights index 0 to match the default body_color of 1, and gives every tag the empty
     * background.
     */
    private void initappearanceColor(){
        for(int i = 0; i <tag_appearance_color.getChildCount(); i++) {
            TextView textView = (TextView)tag_appearance_color.getChildAt(i);
            if(i == 0){
                textView.setTextColor(Color.parseColor("#3d5896"));
            } else
                textView.setTextColor(Color.parseColor("#B2B2B2"));
            textView.setBackgroundResource(R.drawable.shape_tag_emptybg);
        }
    }

    /**
     * Interior colour uses the same scheme as appearanceData: four tags, inner_color = position +
     * 1, default 1.
     */
    private void interiorData() {// 内饰颜色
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
                    } else textView.setTextColor(Color.parseColor("#B2B2B2"));
                }
                inner_color = position + 1;
            }
        });
    }

    /**
     * Mirrors initappearanceColor for the interior tags, highlighting index 0 to match inner_color
     * 1.
     */
    private void initinteriorColor(){
        for(int i = 0;i < tag_interior_color.getChildCount(); i++) {
            TextView textView =(TextView)tag_interior_color.getChildAt(i);
            if(i ==0){
                textView.setTextColor(Color.parseColor("#3d5896"));
            } else
                textView.setTextColor(Color.parseColor("#B2B2B2"));
            textView.setBackgroundResource(R.drawable.shape_tag_emptybg);
        }
    }

    /**
     * Finds the views and sends the clicks of the form rows, the option texts, the publish toggle
     * and the submit button to onClick.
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
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        tv_match = (TextView) findViewById(R.id.tv_match);
        // LimitNumberUtil applies its input rules to the price and mileage fields before any text
        // is typed.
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
        openKeybord(edit_selling_price, this);
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // update() starts the Bimp.max sync thread in GridAdapter.loading. setAdapter then binds
        // the grid to the selection that init just reset.
        adapter = new GridAdapter(this);
        adapter.update();
        noScrollgridview.setAdapter(adapter);
        imagviewClick();// 图片点击事件
        // Found last, but this is safe to write in onResume, which runs only after onCreate
        // returns.
        tv_select_num_pic = (TextView) findViewById(R.id.tv_select_num_pic);
    }

    /**
     * A tap on the add tile opens the photo picker; a tap on any other cell opens the preview
     * screen for that photo.
     */
    private void imagviewClick() {
        noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                hideInput(IssueCarInfoActivity.this, edit_selling_price);
                // The add tile is the last cell. With 2 photos selected, mResults has 3 entries
                // and the selection has size 2, so position 2 opens the picker and positions 0 and
                // 1 open the preview.
                if (position == mResults.size() - 1 || position == Bimp.tempSelectBitmap.size()) {
                    Intent intent = new Intent(IssueCarInfoActivity.this, PhotoPickerActivity.class);
                    /* 是否显示拍摄图片 */
                    intent.putExtra("is_show_camera", true);
                    /* 选择模式 */
                    intent.putExtra("select_mode", 1);
                    /* 最大选择图片数量 */
                    intent.putExtra("max_num", 30);

                    // total_num gives the picker the number of photos already chosen, alongside
                    // the 30-photo cap in max_num.
                    intent.putExtra("total_num", Bimp.tempSelectBitmap.size());
                    startActivityForResult(intent, PICK_PHOTO);
                } else {
                    Intent intent = new Intent(IssueCarInfoActivity.this, PreviewPhotoActivity.class);
                    // The preview screen receives the tapped cell index as "ID", which is an index
                    // into Bimp.tempSelectBitmap.
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", position);

                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs on first show and on every return from the picker or the preview. It refreshes the
     * grid, the counter (for example "4/30") and the grid size, so any change to the shared list
     * shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
        tv_select_num_pic.setText(Bimp.tempSelectBitmap.size()+"/30");
        setLayoutHeight();
    }

    /**
     * Fetches the tip tag list. On success, Gson parses the data string with listType and
     * setTagDataView builds the tags. A server error or a transport failure only shows a toast,
     * and no tip tags are built.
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
                        Toast.makeText(IssueCarInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(IssueCarInfoActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null or empty list returns early and leaves tag null, so tagData skips and tips stays "".
     * Otherwise every tip starts unselected: tag entries are "" and tempPostion entries are -1.
     */
    private void setTagDataView(List<TagEntity> tagList) {
        if (tagList == null || tagList.size() == 0)
            return;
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
        tag_tipes.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

            @Override
            public void itemClick(int position) {

                // Toggle. A selected tip, whose marker equals its index, is greyed and cleared;
                // any other tip is highlighted and gets "index-". Tapping tip 3 twice sets tag[3]
                // to "3-" and then back to "".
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

    /**
     * Joins the selected tip indexes into tips. With tag = {"0-", "", "2-"} temp becomes "0-2-"
     * and the trailing dash is cut, giving "0-2". temp is reset first so repeated taps on the
     * submit button do not accumulate, and tips becomes empty when no tip is selected.
     */
    private void tagData() {
        if (tag != null) {
            temp = "";
            for (int i = 0; i < tag.length; i++) {
                if (!tag[i].equals(""))
                    temp += tag[i];
            }
            if (!StringUtils.isEmpty(temp))
                tips = temp.substring(0, temp.length() - 1);
            else
                tips = "";
        }
    }

    private int report_id;// 用于获取首次上牌时间

    /**
     * Asks the server for the report's details. When data carries repair_date, dealData seeds the
     * date picker with it. A failure is ignored, so the picker later opens at today.
     */
    private void initFirstRegistTime() {
        WebServiceUtils.getInstance().firstReportDetails(report_id, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess() && response.has("data")) {
                        try {
                            if (response.getJSONObject("data").has("repair_date")) {
                                dealData(response.getJSONObject("data").getString("repair_date"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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

    /**
     * The part before the first dash becomes initYear and the rest becomes initMonth, so a month
     * part of "07" gives 7. Text without a dash leaves both at 0. Non-digit parts make parseInt
     * throw.
     */
    private void dealData(String repair_date) {
        if (!StringUtils.isEmpty(repair_date) && repair_date.contains("-")) {
            initYear = Integer.parseInt(repair_date.substring(0, repair_date.indexOf("-")));
            initMonth = Integer.parseInt(repair_date.substring(repair_date.indexOf("-") + 1, repair_date.length()));
        }
    }

    /**
     * Builds a new picker on every call, capped at today; it opens at now when no year is known.
     */
    private void registTimeDialog() {
        mDatePickerDialog = new DatePickerDialog();
        // Date months are 0-based and day 0 rolls back one day, so month index initMonth at day 0
        // lands on the last day of 1-based month initMonth. For example, initMonth 3 means index 3
        // (April) day 0, which is the last day of March. The year is offset by 1900, as this
        // constructor requires.
        if (initYear == 0)
            mDatePickerDialog.setSelectedDate(new Date());
        else
            mDatePickerDialog.setSelectedDate(new Date(initYear - 1900, initMonth, 0));
        mDatePickerDialog.setMaxDate(new Date());
        mDatePickerDialog.setOnDatePickerClickListener(new DatePickerDialog.OnDatePickerClickListener() {

            @Override
            public void onCancelClick() {
                mDatePickerDialog.dismiss();
            }

            @Override
            public void onAcceptClick(Date date) {
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                // Calendar.MONTH is 0-based, so adding 1 gives the calendar month. date1 is
                // "year-month" with no zero padding, so March ends in "-3". The choice is copied
                // into initYear/initMonth so the next picker opens at it.
                month = c.get(Calendar.MONTH) + 1;
                year = c.get(Calendar.YEAR);
                date1 = c.get(Calendar.YEAR) + "-" + month;
                initYear = year;
                initMonth = month;
                tv_select_time.setText(c.get(Calendar.YEAR) + "年" + month + "月");
                mDatePickerDialog.dismiss();
            }
        });
    }

    /**
     * Intent slot shared by several onClick branches and by mHandler.
     */
    Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the user agreement page in WebActivity.
            case R.id.aggree_cynedor: {
                Intent intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "http://api.vendor.example/contract.html");
                startActivity(intent);
                break;
            }
            // Toggles between a public and a private report. The logged isOpen value is
            // !isSelector, which is the state after this tap. First tap: isSelector is true, so
            // the closed icon is shown, isPublic becomes 0 and isSelector becomes false.
            case R.id.imbt_ispublish_report:
                CountEvent cEvent = new CountEvent("issue_car_isOpen");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                }
                cEvent.addKeyValue("isOpen", !isSelector + "");
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent);
                if (isSelector) {
                    imbt_ispublish_report.setBackgroundResource(R.drawable.close_news_inform);
                    isPublic = 0;
                } else {
                    imbt_ispublish_report.setBackgroundResource(R.drawable.open_news_inform);
                    isPublic = 1;
                }
                isSelector = !isSelector ? true : false;
                break;
            // Logs a count event, then opens the match-level wheel.
            case R.id.lv_conformity:
                CountEvent cEvent1 = new CountEvent("issue_match_click");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent1.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                } else {
                    cEvent1.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent1);
                showWheelDialog();
                break;
            case R.id.lv_select_city:// 选择城市

                // Request code 48 pairs with result code 26 in onActivityResult, which fills in
                // the city name and city_id.
                intent = new Intent(this, IssueCarCityActivity.class);
                startActivityForResult(intent, 48);
                break;
            case R.id.lv_regist_time:// 选择上牌时间
                // registTimeDialog always makes a new dialog that is not shown yet, so the
                // isVisible check below runs on that new instance before show.
                registTimeDialog();
                if (mDatePickerDialog.isVisible()) {
                    mDatePickerDialog.dismiss();
                    return;
                }
                mDatePickerDialog.show(getSupportFragmentManager(), "date");
                break;
            case R.id.tv_insurance_no:
                // Each no/yes pair acts like a radio group: changeIcon marks one option and clears
                // the other, and the flag records 0 for no or 1 for yes.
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
            case R.id.issue_carinfo:// 发布车源信息
                // Reads the three text fields and rebuilds tips from the tag selection before any
                // check runs.
                miles = edit_mileage_issueinfo.getText().toString();
                price = edit_selling_price.getText().toString();
                description = edit_sale_description.getText().toString();
                // Enabled here so that every early return below leaves the button usable.
                issue_carinfo.setEnabled(true);
                tagData();

                // Checks run in this order: price, mileage and registration month must be filled,
                // a city must be picked, at least 3 photos must be chosen, and the user must be
                // logged in. Each failed check shows a toast and stops.
                if (StringUtils.isEmpty(price) || StringUtils.isEmpty(miles) || StringUtils.isEmpty(date1)) {
                    Toast.makeText(this, "请完善信息", Toast.LENGTH_SHORT).show();
                    temp = "";
                    return;
                }
                if (city_id == -1) {
                    Toast.makeText(this, "请重新选取城市", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (Bimp.tempSelectBitmap.size() < 3) {
                    Toast.makeText(this, "至少选择3张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (hasLogined()) {
                    ProgressUtil.showWaittingDialog(this);
                    // Greys and disables the button so a second tap cannot start a second upload;
                    // mHandler restores the colour and the enabled state on failure or rejection.
                    // The cast needs the button background to be a GradientDrawable.
                    GradientDrawable background = (GradientDrawable) issue_carinfo.getBackground();
                    background.setColor(Color.parseColor("#B2B2B2"));
                    issue_carinfo.setEnabled(false);
                    // 延迟500毫秒后在后台线程发起上传
                    TimerTask task = new TimerTask() {
                        public void run() {
                            Message message = new Message();
                            message.what = uploadIssue_tee;
                            handler.sendMessage(message);
                        }
                    };
                    // Daemon timer. After 500 ms its task posts uploadIssue_tee to handler, which
                    // starts the upload thread from the handler's own thread.
                    Timer timer = new Timer(true);
                    timer.schedule(task, 500);

                } else {
                    // When not logged in, opens login with type 8 and request code 15.
                    // onActivityResult does not handle code 15, so the user has to tap submit
                    // again afterwards.
                    intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("type", 8);
                    startActivityForResult(intent, 15);
                }
                break;
            default:
                break;
        }
    }

    private final int uploadIssue_tee = 1;

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread. It hands
     * the blocking file and network work to a new thread; any exception thrown by run there
     * becomes a fail message to mHandler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case uploadIssue_tee:
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                IssueCarInfoActivity.this.run(apply_id, isPublic, price, match, city_id, date1, miles,
                                        body_color, inner_color, isInsurance, isIndicators, description, tips);
                            } catch (Exception e) {
                                e.printStackTrace();
                                sendMsg(mHandler, fail, fail);
                            }
                        }
                    }).start();
                    break;
            }
        }
    };

    /**
     * Request code for the photo picker; on return it is checked together with RESULT_OK.
     */
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A city result counts only with request 48, result 26 and a non-null intent.
        if (requestCode == 48 && resultCode == 26 && data != null) {
            cityEntity = (NewCityList) data.getSerializableExtra("cityEntity");
            tv_select_city.setText(cityEntity.getCity_name());
            city_id = cityEntity.getCity_id();
        }
        // A photo result carries the chosen paths under picker_result and is appended by
        // showResult.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK) {
            ArrayList<String> result = data.getStringArrayListExtra("picker_result");
            showResult(result);
        }
    }

    private void showResult(ArrayList<String> paths) {
        if (mResults == null)
            mResults = new ArrayList<Bitmap>();
        // The add icon is dropped only when new paths arrived. The decoded photos are then
        // appended and the icon is re-added, so it stays last. For example, [add] plus two paths
        // gives [photo1, photo2, add], and the selection grows by 2.
        if (paths.size() != 0)
            mResults.remove(mResults.size() - 1);
        for (int i = 0; i < paths.size(); i++) {
            // Each photo is decoded down-sampled toward 400x500 for the grid. Its path is stored
            // alongside so run can re-read the full file for the upload.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFd(paths.get(i), 400, 500);
            String path= paths.get(i);
            mResults.add(bitmap);
            ImageItem takePhoto = new ImageItem();
            takePhoto.setBitmap(bitmap);
            takePhoto.setImagePath(path);
            Bimp.tempSelectBitmap.add(takePhoto);
        }
        mResults.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_focused));
        adapter.notifyDataSetChanged();
        setLayoutHeight();
    }

    /**
     * 动态设置GridView的高度
     */
    private void setLayoutHeight() {
        // Up to 3 cells sit in one row, each a third of mWidth wide, with a height of 136dp. Above
        // 3 cells they are split into two rows with a height of 242dp: the column count is the
        // cell count halved and rounded up, never below 3. For example, 4 cells give 2, raised to
        // 3 columns, and 7 cells give 4 columns, wider than mWidth, which the HorizontalScrollView
        // then scrolls.
        int count = adapter.getCount();
        int columns = 0;
        if (count % 2 == 0) {
            columns = count / 2;
        } else {
            columns = count / 2 + 1;
        }
        ViewGroup.LayoutParams params = noScrollgridview.getLayoutParams();
        noScrollgridview.setStretchMode(GridView.NO_STRETCH);
        noScrollgridview.setVerticalSpacing(DensityUtil.dip2px(this, 10));
        if (count <= 3) {
            params.width = mWidth / 3 * count;
            params.height = DensityUtil.dip2px(this, 45 + 91);
            noScrollgridview.setLayoutParams(params);
            noScrollgridview.setNumColumns(count);
        } else {
            if (columns == 2) columns = 3;
            params.width = mWidth / 3 * columns;
            params.height = DensityUtil.dip2px(this, 45 + 91 + 106);
            noScrollgridview.setLayoutParams(params);
            noScrollgridview.setNumColumns(columns);
        }
    }

    /**
     * Grid over the shared selection: one cell per selected photo, plus a trailing add cell until
     * 30 photos are chosen. Its handler refreshes the activity's adapter each time loading posts
     * code 1.
     */
    public class GridAdapter extends BaseAdapter {
        Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };

        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void update() {
            loading();
        }

        /**
         * With s photos selected, the grid has s + 1 cells for any s other than 30, and exactly 30
         * cells at the cap, which drops the add cell.
         */
        public int getCount() {
            int convertCount = 0;
            if (Bimp.tempSelectBitmap.size() != 30) {
                convertCount = Bimp.tempSelectBitmap.size() + 1;
            } else {
                convertCount = 30;
            }
            return convertCount;
        }

        /**
         * getItem reads mResults, while getView does not use it and draws straight from
         * Bimp.tempSelectBitmap.
         */
        public Object getItem(int position) {
            return mResults.get(position);
        }

        public long getItemId(int position) {
            return position;
        }


        /**
         * Recycled cells are reused through the ViewHolder tag. The cell whose index equals the
         * selection size is the add tile; every other cell shows its selected bitmap, or the
         * no_pic placeholder when that bitmap is null.
         */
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

            if (position == Bimp.tempSelectBitmap.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_focused));
                if (position == 30) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                if (Bimp.tempSelectBitmap.get(position).getBitmap() == null) {
                    holder.image.setImageResource(R.drawable.no_pic);
                } else {
                    holder.image.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
                }
            }
            return convertView;
        }

        /**
         * Background loop that raises Bimp.max by one per pass until it equals the selection size,
         * posting code 1 on every pass. Starting from max 0 with 2 photos, it makes two increments
         * and three posts, then stops.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max == Bimp.tempSelectBitmap.size()) {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        } else {
                            Bimp.max += 1;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
        }

        public class ViewHolder {
            public ImageView image;
        }
    }

    /**
     * Shows a wait dialog and fetches the user's trader record. Success opens the merchant service
     * screen with the parsed TraderInfo, status "undefined" opens the approval screen and
     * "loading" opens the in-review screen. Any other status only closes the dialog, and both
     * failure callbacks close it too.
     */
    private void getTraderInfo() {
        ProgressUtil.showWaittingDialog(this);
        WebServiceUtils.getInstance().tradersInfo(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    // Parsed before the status check, so this runs for every non-null response.
                    TraderInfo traderInfo = gson.fromJson(apiCallResult.getDataString(), TraderInfo.class);
                    if (apiCallResult.isSuccess()) {
                        Intent intent = new Intent(IssueCarInfoActivity.this, MerchantServiceActivity.class);
                        intent.putExtra("traderInfo", traderInfo);
                        startActivity(intent);
                    } else if (apiCallResult.getStatus().equals("undefined")) {
                        Intent intent = new Intent(IssueCarInfoActivity.this, MerchantApproveActivity.class);
                        IssueCarInfoActivity.this.startActivity(intent);
                    } else if (apiCallResult.getStatus().equals("loading")) {
                        Intent intent = new Intent(IssueCarInfoActivity.this, AuthenticingnActivity.class);
                        IssueCarInfoActivity.this.startActivity(intent);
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
     * setCompoundDrawables draws nothing without bounds, so each drawable first gets its minimum
     * size. The chosen view gets the check icon and blue text, and the other gets the empty box
     * and grey text.
     */
    private void changeIcon(TextView selectTv, TextView noSelectTv) {
        Drawable d = getResources().getDrawable(R.drawable.img_illegal_choose);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        selectTv.setCompoundDrawables(d, null, null, null);
        selectTv.setTextColor(Color.parseColor("#3d5b96"));
        d = getResources().getDrawable(R.drawable.checkbox_normal);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        noSelectTv.setCompoundDrawables(d, null, null, null);
        noSelectTv.setTextColor(Color.parseColor("#b2b2b2"));

    }

    /**
     * The wheel passes a numeric code as text, which is stored in match, and a label as content,
     * which is shown in tv_match and logged. Non-numeric text would make parseInt throw.
     */
    private void showWheelDialog() {
        mWheelViewDialog.setData(new WheelViewDialog.UpdateDialog() {

            @Override
            public void executeCommit(String text, String content) {
                CountEvent cEvent = new CountEvent("issue_match_value");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(IssueCarInfoActivity.this));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                cEvent.addKeyValue("match", content);
                JAnalyticsInterface.onEvent(IssueCarInfoActivity.this, cEvent);
                // This is the value sent as the match form field by run.
                match = Integer.parseInt(text);
                tv_match.setText(content);
                mWheelViewDialog.dismiss();
            }

            @Override
            public void executeCancel(String text) {
                if (mWheelViewDialog != null) {
                    mWheelViewDialog.dismiss();
                }
            }
        });
        mWheelViewDialog.show();
    }


    /**
     * 将图片压缩后保存到外部存储
     *
     * @param filepath 原图路径
     */
    public File saveBitmap(String filepath) {

        // The file goes in the external storage root under a timestamped name. Its bytes are the
        // quality-40 JPEG from bitmapToString, decoded back from Base64, even though the name ends
        // in .png. Any failure is logged and null is returned.
        String filepth = Environment.getExternalStorageDirectory()
                + "/car_pic" + System.currentTimeMillis() + ".png";
        File file = null;

        try {
            String s = bitmapToString(filepath);
            file = decoderBase64File(s, filepth);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Down-samples the file through getSmallBitmap, compresses it to JPEG and returns the bytes
     * Base64-encoded. A file BitmapFactory cannot decode leaves bm null, and compress then throws.
     */
    public static String bitmapToString(String filePath) {
        Bitmap bm = getSmallBitmap(filePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);// 以40的质量压缩为JPEG
        byte[] b = baos.toByteArray();

        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    /**
     * Two passes over the file: the first reads only the size into options, calculateInSampleSize
     * picks a whole-number divisor for a 480x800 target, and the second decodes at that divisor.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(filePath, options);
        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Keeps the full width and takes a band whose height is min(w, h), starting below centre when
     * the image is taller. A 600x1000 image gives the 600x600 block from row 200; a 1000x600 image
     * keeps all of its 1000x600.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {

        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();

        int wh = w > h ? h : w;// 裁切区域的高度，取宽高中较小者

        int retX = 0;

        int retY = w > h ? 0 : (h - w) / 2;

        return Bitmap.createBitmap(bitmap, retX, retY, w, wh, null, false);

    }

    /**
     * Only an image larger than the target in some dimension is scaled, and the divisor is the
     * smaller of the rounded height and width ratios. A photo 1080 wide and 1920 high gives
     * round(2.4)=2 and round(2.25)=2, so 2. A photo 3000 wide and 4000 high gives a width ratio of
     * 6 and a height ratio of 5, so 5.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 获取比例大小
        int heightRatio = 1;
        int widthRatio = 1;
        int outWidth = options.outWidth;//图片的原始宽度
        int outHeight = options.outHeight;//图片的原始高度
        int inSampleSize = 1;

        if (outHeight > reqHeight || outWidth > reqWidth) {
            heightRatio = Math.round((float) outHeight / (float) reqHeight);
            widthRatio = Math.round((float) outWidth / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * @param base64Code 编码后的字串
     * @param savePath   存储路径
     * @return 保存后的文件
     */

    public File decoderBase64File(String base64Code, String savePath) throws Exception {
        // Creates the file if it is absent and writes the decoded bytes. Errors from create or
        // write pass up to saveBitmap, which returns null.
        byte[] buffer = Base64.decode(base64Code, Base64.DEFAULT);
        File file = new File(savePath);
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(file);
        out.write(buffer);
        out.close();
        return file;
    }

    /**
     * Runs on a worker thread. Each selected photo is re-read from its path, compressed to a
     * temporary file and added as part photos_0, photos_1 and so on, followed by the text fields.
     * enqueue returns at once, and OkHttp runs the callback on its own thread, which deletes the
     * temporary files and reports to mHandler.
     */
    public void run(int apply_id, int isPublic, String price, int match, int city_id, String date, String miles,
                    int body, int inner_color, int isInsurance, int index, String description, String mytips) throws Exception {
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
        // The Authorization value combines the app's access token and user name in one "Token
        // token=...,phone=..." string.
        String token = "Token token=" + App.getInstance().getAccessToken() + ",phone=" + App.getInstance().getUsername();
        MultipartBody.Builder multBuilder = new MultipartBody.Builder();
        multBuilder.setType(MultipartBody.FORM);
        final List<File> files = new ArrayList<>();
        // Every selected photo is uploaded, in selection order, so part indexes match positions in
        // Bimp.tempSelectBitmap.
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            File file = saveBitmap(Bimp.tempSelectBitmap.get(i).getImagePath());
            files.add(file);
            // File names use the current milliseconds, so two parts may share a file name, but the
            // part names stay distinct through the index.
            multBuilder.addFormDataPart("photos_" + i, "photos" + System.currentTimeMillis() + ".png",
                    RequestBody.create(MEDIA_TYPE_PNG, file));
        }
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
        Request request = new Request.Builder()
                .url(URLTools.URL_DEALS_SALES)
                .addHeader("Authorization", token)
                .addHeader("Content-Type", "multipart/form-data; charset=UTF-8")
                .addHeader("ACCEPT", "application/json")
                .post(requestBody)
                .build();

        // 100-second connect, read and write timeouts allow for a request that can carry up to 30
        // images.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                .readTimeout(100, TimeUnit.SECONDS)
                .writeTimeout(100, TimeUnit.SECONDS)
                .connectTimeout(100, TimeUnit.SECONDS)
                .build();
        mOkHttpClient.newCall(request).enqueue(new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Both callbacks delete the temporary files first, so they do not pile up on
                // storage whatever the outcome.
                deleteFiles(files);
                sendMsg(mHandler, fail, fail);
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                deleteFiles(files);
                // A non-2xx status closes the body and reports fail. Otherwise the headers are
                // printed and the body text goes to mHandler as a success message.
                if (!response.isSuccessful()) {
                    response.body().close();
                    sendMsg(mHandler, fail, fail);
                    return;
                }
                Headers responseHeaders = response.headers();
                for (int i = 0; i < responseHeaders.size(); i++) {
                    System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                }

                // The body is read here on the callback thread, because mHandler only receives the
                // finished string.
                String s = response.body().string().toString();
                sendMsg(mHandler, success, s);
            }
        });

    }

    /**
     * Created during construction, so it runs on the main thread and may touch views. A success
     * message is parsed into the common API result. A transport failure or a server rejection
     * re-colours and re-enables the submit button so the user can retry.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case success:
                    if (msg.obj != null) {
                        String response = (String) msg.obj;
                        try {
                            ApiCallResult<Object> apiResultModel = URLTools.getCommonApiResult(new JSONObject(response));
                            if (apiResultModel.isSuccess()) {
                                ProgressUtil.closeWaittingDialog();
                                try {
                                    int total = new JSONObject(response).getJSONObject("data").getInt("total");
                                    boolean presented = new JSONObject(response).getJSONObject("data").getBoolean("presented");
                                    // data.total picks the way out. 1, 5 or 20 open the share
                                    // screen with total and presented, and also finish
                                    // IssueCarEnterActivity.index when it is set. 2 to 4 return
                                    // result code 318 with the same extras. Any other value shows
                                    // a pending-review toast and returns 411.
                                    switch (total) {
                                        case 1:
                                        case 5:
                                        case 20:
                                            temp = "";
                                            intent = new Intent(IssueCarInfoActivity.this, shareActivity.class);
                                            intent.putExtra("total", total);
                                            intent.putExtra("presented", presented);
                                            startActivity(intent);
                                            finish();
                                            if (IssueCarEnterActivity.index != null)
                                                IssueCarEnterActivity.index.finish();
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            temp = "";
                                            intent = new Intent();
                                            intent.putExtra("total", total);
                                            intent.putExtra("presented", presented);
                                            setResult(318, intent);
                                            finish();
                                            break;
                                        default:
                                            Toast.makeText(IssueCarInfoActivity.this, "发布成功,车源待审核", Toast.LENGTH_SHORT).show();
                                            temp = "";
                                            intent = new Intent();
                                            setResult(411);
                                            finish();
                                            break;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Shown after the switch for every successful result, even though
                                // the screen has already called finish.
                                Toast.makeText(IssueCarInfoActivity.this, R.string.msg_upload_success, Toast.LENGTH_SHORT).show();

                            } else {
                                temp = "";
                                ProgressUtil.closeWaittingDialog();
                                Toast.makeText(IssueCarInfoActivity.this, apiResultModel.getMsg(), Toast.LENGTH_SHORT).show();
                                ((GradientDrawable) issue_carinfo.getBackground()).setColor(Color.parseColor("#3D5B96"));
                                issue_carinfo.setEnabled(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Transport failure, non-2xx status or an exception in run: clear the scratch
                // text, close the wait dialog and restore the button.
                case fail:
                    temp = "";
                    ProgressUtil.closeWaittingDialog();
                    ((GradientDrawable) issue_carinfo.getBackground()).setColor(Color.parseColor("#3D5B96"));
                    issue_carinfo.setEnabled(true);
                    Toast.makeText(IssueCarInfoActivity.this, R.string.msg_upload_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Restores the submit button colour and recycles every non-null selected bitmap. The shared
     * list itself stays until the next init replaces it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GradientDrawable background = (GradientDrawable) issue_carinfo.getBackground();
        background.setColor(Color.parseColor("#3D5B96"));
        for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
            if (Bimp.tempSelectBitmap.get(i).getBitmap() != null)
                Bimp.tempSelectBitmap.get(i).getBitmap().recycle();
            System.gc();
        }
    }

    /**
     * Takes a pooled Message; when handler is null, the message is dropped.
     */
    public void sendMsg(Handler handler, int code, Object msg) {
        Message message = Message.obtain();
        message.what = code;
        message.obj = msg;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Null entries, left by a failed saveBitmap, are skipped.
     */
    private void deleteFiles(List<File> files) {
        for (File file : files) {
            if (file != null) file.delete();
        }
    }

    /**
     * Posts the same listing fields without photos through WebServiceUtils.dealSales and routes
     * the reply like mHandler: total 1, 5 or 20 opens the share screen, 2 to 4 return 318, and any
     * other value shows a toast and returns 411. Server errors and failures only toast and clear
     * temp.
     */
    private void saleCarInfo(int apply_id, int isPublic, String price, int match, int city_id, String date, String
            miles, int body, int inner_color, int isInsurance, int index, String description, String mytips) {
        WebServiceUtils.getInstance().dealSales(apply_id, isPublic, price, match, city_id, date, miles, body, inner_color, isInsurance, index, description, mytips, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        ProgressUtil.closeWaittingDialog();
                        try {
                            int total = response.getJSONObject("data").getInt("total");
                            boolean presented = response.getJSONObject("data").getBoolean("presented");
                            switch (total) {
                                case 1:
                                case 5:
                                case 20:
                                    temp = "";
                                    intent = new Intent(IssueCarInfoActivity.this, shareActivity.class);
                                    intent.putExtra("total", total);
                                    intent.putExtra("presented", presented);
                                    startActivity(intent);
                                    finish();
                                    if (IssueCarEnterActivity.index != null)
                                        IssueCarEnterActivity.index.finish();
                                    break;
                                case 2:
                                case 3:
                                case 4:
                                    temp = "";
                                    intent = new Intent();
                                    intent.putExtra("total", total);
                                    intent.putExtra("presented", presented);
                                    setResult(318, intent);
                                    finish();
                                    break;
                                default:
                                    Toast.makeText(IssueCarInfoActivity.this, "发布在售信息成功", Toast.LENGTH_SHORT).show();
                                    temp = "";
                                    intent = new Intent();
                                    setResult(411);
                                    finish();
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(IssueCarInfoActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        temp = "";
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                temp = "";
                Toast.makeText(IssueCarInfoActivity.this, responseString, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
