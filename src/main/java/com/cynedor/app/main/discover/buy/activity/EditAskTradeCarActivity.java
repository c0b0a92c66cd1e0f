/*
 * Edits an existing car-seeking post whose SeeksCarBean arrives in the "seeksCarBean" extra. It
 * first fills every field and view from the bean's display strings, then lets the user change
 * brand and model, price range, car age, emission standard and trade areas through picker
 * activities. Each picker is started with a request code and answers with a result code one higher
 * (303/304, 305/306, 307/308, 309/310, 313/314); onActivityResult writes the answer into the
 * shared fields brandId, cateId, minPrice, maxPrice, year, mark and areas. Publishing sends those
 * fields with the post id to the update service and closes the screen on success, while the back
 * button asks for confirmation first.
 */
package com.cynedor.app.main.discover.buy.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.TagAdapter;
import com.cynedor.app.main.discover.buy.adapter.AreaListAdapter;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.discover.entity.NewProvincesEntity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.report.WebActivity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.dialog.MessageDialog;
import com.cunoraz.tagview.Tag;
import com.cunoraz.tagview.TagView;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click and touch listener, so one onClick switch serves every row and the
 * publish button, and onTouch serves the description box.
 */
public class EditAskTradeCarActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {

	RelativeLayout rv_car_type,rv_price_area,rv_car_year,rv_car_standard,rv_trade_area;//车型.价格范围.车龄.国标.交易范围.布局
	TextView tv_car_type,tv_want_price,tv_car_year,ask_trade_carinfo,tv_car_brand,tv_car_standard;//车型.期望价格.车龄.发布.品牌.国标
	private TextView aggree_cynedor;//用户协议
	MaterialEditText edit_extra_description;//额外说明
	TagCloudLayout tag_tipes;//标签云
	private Intent intent;

	/**
	 * -1 means no brand or model is chosen yet; publishSeekInfo refuses to send while either is
	 * still -1.
	 */
	int brandId=-1,cateId=-1;
	String brandName = "",cateName = "";//品牌Id,车型Id,车型品牌,车型

	/**
	 * Prices are in units of 万, and a maxPrice of 1000 stands for no upper limit. year and mark
	 * are 1-based codes, and 0 (the int default) means the label was not recognised.
	 */
	private int minPrice=-1,maxPrice=-1,year,mark;//最小价格,最大价格,车龄,排放标准
	private String yearName="",markName="",extra;//车龄名字,国标名字,额外说明内容
	TagView tag_group;//交易范围的tag
	private String [] tag;
	/**
	 * One slot per tip tag: tempPostion[i] == i means tag i is selected, and -1 means it is not.
	 */
	private int [] tempPostion;
	private ArrayList<Tag> tagList;
	Tag areaTag;//交易范围的Tag

	private List<NewProvincesEntity> cityList;
	/**
	 * areaList holds the area names shown as tags; areas holds the same names joined with "|",
	 * which is the form sent to the server, and empty means no area is chosen.
	 */
	private List<String> areaList = new ArrayList<>();
	private String areas = "";

	private Gson gson;
	
	private List<String> tipesList;
	private TagAdapter mTagTipesAdapter;//标签适配器

	private AreaListAdapter mAreaTipeAdapter;

	private MessageDialog mMessageDialog;
	SeeksCarBean mSeeksCarBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_ask_trade_car);
		init();
		initTitle();
		initView();
		setTagDataView();
	}
	/**
	 * Must run before initView, because initDataView reads mSeeksCarBean. The launching intent
	 * must carry an extras bundle.
	 */
	private void init(){
		gson=new Gson();
		mMessageDialog = new MessageDialog(this);
		mSeeksCarBean = (SeeksCarBean) getIntent().getExtras().getSerializable("seeksCarBean");
	}
	/**
	 * Turns the bean's display strings back into the codes and numbers that publishSeekInfo sends.
	 * If mSeeksCarBean is null, every field keeps its initial value.
	 */
	private void initDataView() {
		if (mSeeksCarBean!=null){
			//价格换算
			if (mSeeksCarBean.getPrice().contains("-")){
				minPrice = Integer.parseInt(mSeeksCarBean.getPrice().substring(0, mSeeksCarBean.getPrice().indexOf("-")));
				maxPrice = Integer.parseInt(mSeeksCarBean.getPrice().substring(mSeeksCarBean.getPrice().indexOf("-") + 1, mSeeksCarBean.getPrice().indexOf("万")));
			}else  if (mSeeksCarBean.getPrice().contains("上")){
				minPrice = Integer.parseInt(mSeeksCarBean.getPrice().substring(0, mSeeksCarBean.getPrice().indexOf("万")));
				maxPrice = 1000;
			}else if (mSeeksCarBean.getPrice().contains("下")){
				minPrice = 0;
				maxPrice = Integer.parseInt(mSeeksCarBean.getPrice().substring(0,mSeeksCarBean.getPrice().indexOf("万")));
			}
			tv_want_price.setText(mSeeksCarBean.getPrice());
			//车型
			brandId = mSeeksCarBean.getBrand_id();
			tv_car_type.setText(mSeeksCarBean.getSeries());
			cateId = mSeeksCarBean.getCate_id();
			//车龄
			yearName = mSeeksCarBean.getCar_year();
			tv_car_year.setText(yearName);
			// Age labels map in list order to codes 1 to 6; any other label gives 0.
			switch (mSeeksCarBean.getCar_year()){
				case "1年以下":
					year = 1;
					break;
				case "1-3年":
					year = 2;
					break;
				case "3-5年":
					year = 3;
					break;
				case "5-8年":
					year = 4;
					break;
				case "8-10年":
					year = 5;
					break;
				case "10年以上":
					year = 6;
					break;
				default:
					year = 0;
					break;
			}
			//交易区域
			if (mSeeksCarBean.getArea().equals("全国收车")){
				areas = "全国";
			}else {
				areas = mSeeksCarBean.getArea().replaceAll("\\s","|").replace("只收","");
			}
			String[] str =areas.split("\\|");
			for (int i = 0;i<str.length;i++){
				areaList.add(str[i]);
			}
			if(areaList.size()>0){
				tag_group.setVisibility(View.VISIBLE);
			}
			tagList = new ArrayList<Tag>();
			for (int i = 0; i < areaList.size(); i++) {
				areaTag = new Tag(areaList.get(i));
				areaTag.radius = 10f;
				areaTag.background = getResources().getDrawable(R.drawable.shape_bule_select);
				areaTag.layoutColor = Color.parseColor("#FFFFFF");
				areaTag.tagTextColor = Color.parseColor("#646464");
				areaTag.deleteIndicatorColor = Color.parseColor("#646464");
				// Prefilled tags cannot be deleted; only tags added after the area picker returns
				// (see onActivityResult) are deletable.
				areaTag.isDeletable = false;
				tagList.add(areaTag);
			}
			tag_group.addTags(tagList);
			//排放标准
			markName = mSeeksCarBean.getMark();
			tv_car_standard.setText(markName);
			// Codes 1 to 8 follow the list order in EmissionStandardActivity, which returns
			// position+1, so a prefilled mark matches what the picker would return. Unknown labels
			// leave mark unchanged.
			switch (markName){
				case "国五":
					mark = 1;
					break;
				case "国四":
					mark = 2;
					break;
				case "国三":
					mark = 3;
					break;
				case "国二":
					mark = 4;
					break;
				case "国一":
					mark = 5;
					break;
				case "欧五":
					mark = 6;
					break;
				case "欧四":
					mark = 7;
					break;
				case "欧三":
					mark = 8;
					break;
			}
			//额外说明
			extra = mSeeksCarBean.getExtra();
			edit_extra_description.setText(extra);
		}
	}
	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "我要收车");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog();
			}
		});
	}
	/**
	 * Shows the leave-confirmation dialog. executeCancel records an analytics event and only
	 * dismisses the dialog. executeCommit records a different event, dismisses the dialog and
	 * finishes the activity.
	 */
	private void MessageDialog() {
		mMessageDialog.setTextOk("放弃");
		mMessageDialog.setTextColorOk("#3D5B96");
		mMessageDialog.setTextColorNo("#b2b2b2");
		mMessageDialog.setTextNo("点错了");
		mMessageDialog.setMessageTitle("");
		mMessageDialog.setContent("尚未完成发布，是否放弃填写？");
		mMessageDialog.setData(new UpdateDialogOperate() {


			@Override
			public void executeCancel(String dataStr) {

				//统计返回上层
				CountEvent cEvent = new CountEvent("edit_ask_trade_back_cancel");
				// Events are tagged with the stored user name, or "unLogin" when none is stored.
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditAskTradeCarActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditAskTradeCarActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(EditAskTradeCarActivity.this, cEvent);

				if (mMessageDialog != null) {
					mMessageDialog.dismiss();
				}
			}

			@Override
			public void executeCommit(String dataStr) {
				//统计返回上层
				CountEvent cEvent = new CountEvent("edit_ask_trade_back_commit");
				if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(EditAskTradeCarActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(EditAskTradeCarActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(EditAskTradeCarActivity.this, cEvent);
				mMessageDialog.dismiss();
				  finish();
			}
		});
		mMessageDialog.show();
	}
	/**
	 * All views must be bound before initDataView runs, because it writes straight into these
	 * TextViews and the TagView.
	 */
	private void  initView(){
		rv_car_type=(RelativeLayout)findViewById(R.id.rv_car_type);
		rv_price_area=(RelativeLayout)findViewById(R.id.rv_price_area);
		rv_car_year=(RelativeLayout)findViewById(R.id.rv_car_year);
		rv_car_standard=(RelativeLayout)findViewById(R.id.rv_car_standard);
		rv_trade_area=(RelativeLayout)findViewById(R.id.rv_trade_area);
		tv_car_type=(TextView)findViewById(R.id.tv_car_type);
		tv_want_price=(TextView)findViewById(R.id.tv_want_price);
		tv_car_year=(TextView)findViewById(R.id.tv_car_year);
		edit_extra_description=(MaterialEditText)findViewById(R.id.edit_extra_description);
		// The touch listener lets the multi-line description scroll inside the page's scrolling
		// parent; see onTouch.
		edit_extra_description.setOnTouchListener(this);//Edittext
		tag_tipes=(TagCloudLayout)findViewById(R.id.tag_tipes);//Tag Content
		ask_trade_carinfo=(TextView)findViewById(R.id.ask_trade_carinfo);
		tv_car_brand=(TextView)findViewById(R.id.tv_car_brand);
		tv_car_standard=(TextView)findViewById(R.id.tv_car_standard);
		aggree_cynedor=(TextView)findViewById(R.id.aggree_cynedor);
		tag_group=(TagView)findViewById(R.id.tag_group);
		aggree_cynedor.setOnClickListener(this);
		rv_car_type.setOnClickListener(this);
		rv_price_area.setOnClickListener(this);
		rv_car_year.setOnClickListener(this);
		rv_car_standard.setOnClickListener(this);
		rv_trade_area.setOnClickListener(this);
		ask_trade_carinfo.setOnClickListener(this);
		//初始化控件的数据,如果mSeeksCarBean不为空
		initDataView();


	}
	private void setTagDataView() {

		tipesList=new ArrayList<String>();
		tipesList.add("客户急求");
		tipesList.add("车况精品");
		tipesList.add("茶水丰厚");
		tipesList.add("里程数少");
		tipesList.add("国四外迁");
		tipesList.add("合适就秒");
		tipesList.add("随车指标");
		tipesList.add("无事故");

		// All eight tip tags start unselected (-1).
		tag = new String[8];
		tempPostion = new int[8];
		for (int i=0;i<8;i++){
			tempPostion[i]=-1;
		}
		mTagTipesAdapter =new TagAdapter(this,tipesList);
		tag_tipes.setAdapter(mTagTipesAdapter);
		tag_tipes.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Toggles tag position. Selecting it turns it blue, marks its slot and appends its
				// text to the description; deselecting turns it grey and clears the slot, leaving
				// text already appended in place. getChildAt(position) relies on the cloud's child
				// order matching tipesList.
				if (tempPostion[position]==position){
					TextView mTextView = (TextView) tag_tipes.getChildAt(position);
					mTextView.setTextColor(Color.parseColor("#B2B2B2"));
					mTextView.setBackgroundResource(R.drawable.shape_tag_noselect);
					tempPostion[position]=-1;
				}else {
					TextView mTextView = (TextView) tag_tipes.getChildAt(position);
					mTextView.setTextColor(Color.parseColor("#3D5B96"));
					mTextView.setBackgroundResource(R.drawable.shape_bule_select);
					tempPostion[position]=position;
					edit_extra_description.setText(edit_extra_description.getText().toString()+tipesList.get(position));
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Each row starts its picker for a result; the paired result codes are checked in
		// onActivityResult.
		switch (v.getId()){
			case R.id.rv_car_type://车辆类型
				intent=new Intent(this, ChooseBrandActivity.class);
				startActivityForResult(intent, 303);
				break;
			case R.id.rv_price_area://客户心理价位
				intent=new Intent(this, HopePriceActivity.class);
				startActivityForResult(intent, 305);
				break;
			case R.id.rv_car_year://当前车龄
				intent=new Intent(this, CarYearActivity.class);
				startActivityForResult(intent, 307);
				break;
			case R.id.rv_car_standard://排放标准
				intent=new Intent(this,EmissionStandardActivity.class);
				startActivityForResult(intent, 309);
				break;
			case R.id.rv_trade_area:
				intent=new Intent(this,NewCityAreaSortActivity.class);
				// Hands the city list returned by the previous area pick back to the picker. It is
				// null until the area picker has returned once.
				intent.putExtra("cityList",(Serializable)cityList);
				startActivityForResult(intent,313);
				break;
			case R.id.aggree_cynedor://用户协议
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("url", "http://api.carapp.example/contract.html");
				startActivity(intent);
				break;
			case R.id.ask_trade_carinfo://发布
				publishSeekInfo();
				break;
		}
	}
	/**
	 * Sends only when brand and model are set (not -1) and areas is non-empty, otherwise it shows
	 * a toast. Price, year and mark are sent as they stand, so they can still be -1 or 0 from
	 * prefill.
	 */
	private void publishSeekInfo() {
		if (brandId!=-1&&cateId!=-1){
			if(StringUtils.isEmpty(areas)){
				Toast.makeText(this,"请选择收车区域",Toast.LENGTH_SHORT).show();
			}else{
				// The update targets the existing post by its id.
				WebServiceUtils.getInstance().updataMySeekInfo(mSeeksCarBean.getId(),brandId,cateId,minPrice,maxPrice,year,areas,mark,
						edit_extra_description.getText().toString(),new JsonHttpResponseHandler(){
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
								// A null body does nothing. On API success the server message is
								// shown and the screen closes; on API failure the message is shown
								// and the user stays to retry.
								if(response!=null){
									ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
									if(apiCallResult.isSuccess()){
										Toast.makeText(EditAskTradeCarActivity.this,apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
										finish();

									}else{
										Toast.makeText(EditAskTradeCarActivity.this,apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
									}
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								super.onFailure(statusCode, headers, responseString, throwable);
								// The raw response text, if any, is shown on a transport failure.
								Toast.makeText(EditAskTradeCarActivity.this,responseString,Toast.LENGTH_SHORT).show();
							}
						});
			}
		}else{
			Toast.makeText(this,"请选择车型",Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()){
			//解决ScrollView中输入框的滑动冲突
			case R.id.edit_extra_description:
				// Stops the parent from stealing moves while a finger is down on the description,
				// and releases it on ACTION_UP. Returning false lets the EditText still handle the
				// event itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}
				break;
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Brand and model picker result; both IDs fall back to 0 if absent.
		if(requestCode==303&&resultCode==304&&data!=null){
			//车型品牌Id
			 brandId=data.getIntExtra("brand_id", 0);
			//车型Id
			 cateId=data.getIntExtra("cate_id", 0);
			 brandName=data.getStringExtra("brandName");
			 cateName=data.getStringExtra("cateName");
			tv_car_brand.setText(brandName);
			tv_car_type.setText(cateName);
		}
		if(requestCode==305&resultCode==306&&data!=null){
			 // Missing extras default to 0 and 1000, and maxPrice is capped at 1000. Examples:
			 // (0,10) shows "10万元以下"; (20,0) shows "20万元以上" and sets maxPrice to 1000; (5,10)
			 // shows "5-10万元". The minPrice==0 test comes first, so (0,0) shows "0万元以下".
			 minPrice=data.getIntExtra("minPrice", 0);
			 maxPrice=data.getIntExtra("maxPrice",1000);
			if(maxPrice>1000){
				maxPrice=1000;
			}
			if(minPrice==0){
				tv_want_price.setText(maxPrice+"万元以下");

			}else if(maxPrice==0){
				tv_want_price.setText(minPrice+"万元以上");
				maxPrice=1000;

			}else {
				tv_want_price.setText(minPrice + "-" + maxPrice + "万元");
			}
		}
		if(requestCode==307&&resultCode==308){
			// Age picker result; year defaults to 1 when the extra is missing.
			year=data.getIntExtra("year",1);
			yearName=data.getStringExtra("yearName");
			tv_car_year.setText(yearName);
		}
		if(requestCode==309&&resultCode==310){
			 // mark is the picker's position+1, matching the codes used in initDataView.
			 mark=data.getIntExtra("mark",1);
			 markName=data.getStringExtra("markName");
			tv_car_standard.setText(markName);
		}

		if(requestCode==313&&resultCode==314&&data!=null){
			// The picker's answer replaces areaList, areas and cityList wholesale.
			areaList=data.getStringArrayListExtra("areaList");
			areas=data.getStringExtra("areas");
			cityList=(List<NewProvincesEntity>)data.getSerializableExtra("cityList");
			if(areaList.size()>0){
				tag_group.setVisibility(View.VISIBLE);
			}
			tagList = new ArrayList<Tag>();
			for (int i = 0; i < areaList.size(); i++) {
				areaTag = new Tag(areaList.get(i));
				areaTag.radius = 10f;
				areaTag.background = getResources().getDrawable(R.drawable.shape_bule_select);
				areaTag.layoutColor = Color.parseColor("#FFFFFF");
				areaTag.tagTextColor = Color.parseColor("#646464");
				areaTag.deleteIndicatorColor = Color.parseColor("#646464");
				areaTag.isDeletable = true;
				tagList.add(areaTag);
			}
			tag_group.addTags(tagList);
			tag_group.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
				@Override
				public void onTagDeleted(final TagView view, final Tag tag, final int position) {
					if(cityList!=null&&cityList.size()>0) {
						for (int i = 0; i < cityList.size(); i++) {
							for (int j = 0; j < cityList.get(i).getCityList().size(); j++) {
								if (tag.text.equals(cityList.get(i).getCityList().get(j).getCity_name())) {
									cityList.get(i).getCityList().get(j).setFlag(false);
								}
							}
						}
					}
					view.remove(position);
					if(position>=0&&position<areaList.size()){
						areaList.remove(position);
					}
					if(areaList.size()==0){
						areas="";
					}else if(areaList.size()>0){
						areas="";
						for(int i=0;i<areaList.size();i++){
							areas=areas+view.getTags().get(i).text+"|";
						}
						// Drops the trailing "|" added after the last name.
						areas=areas.substring(0,areas.length()-1);
					}
				}
			});

		}

	}

	/**
	 * Asks the input method to show the keyboard for mEditText, then toggles soft input with
	 * SHOW_FORCED.
	 */
	public static void openKeybord(EditText mEditText, Context mContext){
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
