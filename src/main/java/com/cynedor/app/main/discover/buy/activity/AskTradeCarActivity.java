/*
 * Collects the fields of a car-wanted post and submits it. Each row opens a picker activity with
 * startActivityForResult under its own request code, and onActivityResult copies that picker's
 * extras into fields and summary text views when the matching result code comes back.
 * publishSeekInfo then checks the fields and sends them through WebServiceUtils. Picked regions
 * are also shown as removable tags; deleting one rewrites the "|"-joined areas string and clears
 * the matching city flag in cityList, which is handed back to the region picker on its next open.
 * Leaving by the title button or the system back key goes through a confirm dialog that logs an
 * analytics event for either choice.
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
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.adapter.TagAdapter;
import com.cynedor.app.main.discover.buy.adapter.AreaListAdapter;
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
 * 发布求购界面
 */
public class AskTradeCarActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener {
	RelativeLayout rv_car_type,rv_price_area,rv_car_year,rv_car_standard,rv_trade_area;
	TextView aggree_cynedor,tv_car_type,tv_want_price,tv_car_year,tv_car_standard;
	private List<String> tipesList;
	TextView ask_trade_carinfo,tv_car_brand;
	MaterialEditText edit_extra_description;
	private TagAdapter mTagTipesAdapter;
	private String[] tag;
	private int[] tempPostion;
	TagCloudLayout tag_tipes;
	/**选中品牌id*/
	int brandId=-1;
	/**选中型号id*/
	int cateId=-1;
	/**选中的品牌*/
	String brandName="";
	/**选中的车型*/
	String cateName="";
	/**
	 * Both stay -1 until the price picker returns; a missing upper bound is turned into 1000 in
	 * onActivityResult.
	 */
	private int minPrice=-1,maxPrice=-1;
	/**
	 * year and mark stay 0 until their pickers return, and are sent as they are.
	 */
	private int year;
	private int mark;
	private Intent intent;
	private String yearName="",markName="";
	private Gson gson;
	private AreaListAdapter mAreaTipeAdapter;
	private List<String> areaList;
	/**
	 * Province and city entities whose per-city flags record the picked regions; handed to the
	 * region picker, taken back from it, and updated when a region tag is deleted.
	 */
	private List<NewProvincesEntity> cityList;
	Tag areaTag;
	TagView tag_group;
	private ArrayList<Tag> tagList;
	/**
	 * Picked region names joined with "|", such as "A|B"; empty means none are picked, which
	 * blocks submission.
	 */
	private String areas="";
	private MessageDialog mMessageDialog;
	int count=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ask_trade_car);
		// initView must run before setTagDataView, which uses tag_tipes and
		// edit_extra_description.
		init();
		initTitle();
		initView();
		setTagDataView();
	}
	
	private void init() {
		gson = new Gson();
		mMessageDialog = new MessageDialog(this);
	}
	private void initTitle() {
		TitlebarUtil.setTitle(this, "发布求购");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageDialog();
			}
		});
	}
	/**
	 * Configures and shows the shared leave-confirmation dialog, setting the same texts and
	 * callbacks again each time it is opened.
	 */
	private void MessageDialog() {
		mMessageDialog.setTextOk("放弃");
		mMessageDialog.setTextColorOk("#3D5B96");
		mMessageDialog.setTextColorNo("#b2b2b2");
		mMessageDialog.setTextNo("点错了");
		mMessageDialog.setMessageTitle("返回车况圈");
		mMessageDialog.setContent("尚未完成发布，是否放弃填写？");
		mMessageDialog.setData(new UpdateDialogOperate() {
			
			@Override
			public void executeCancel(String fromActivity) {
				
				if (mMessageDialog != null) {
					mMessageDialog.dismiss();
				}
				
				CountEvent cEvent = new CountEvent("ask_trade_back_cancel");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(
						AskTradeCarActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(
							AskTradeCarActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(AskTradeCarActivity.this, cEvent);
				
			}
			
			@Override
			public void executeCommit(String fromActivity) {
				//不需要修改，直接跳转到车况圈列表页
				CountEvent cEvent = new CountEvent("ask_trade_back_commit");
				if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(
						AskTradeCarActivity.this))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(
							AskTradeCarActivity.this));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				JAnalyticsInterface.onEvent(AskTradeCarActivity.this, cEvent);
				mMessageDialog.dismiss();
				finish();
			}
		});
		mMessageDialog.show();
	}
	@Override
	public void onBackPressed() {
		MessageDialog();
	}
	private void initView() {
		rv_car_type=(RelativeLayout)findViewById(R.id.rv_car_type);
		rv_price_area=(RelativeLayout)findViewById(R.id.rv_price_area);
		rv_car_year=(RelativeLayout)findViewById(R.id.rv_car_year);
		rv_car_standard=(RelativeLayout)findViewById(R.id.rv_car_standard);
		rv_trade_area=(RelativeLayout)findViewById(R.id.rv_trade_area);
		tv_car_type=(TextView)findViewById(R.id.tv_car_type);
		tv_want_price=(TextView)findViewById(R.id.tv_want_price);
		tv_car_year=(TextView)findViewById(R.id.tv_car_year);
		edit_extra_description=(MaterialEditText)findViewById(R.id.edit_extra_description);
		edit_extra_description.setOnTouchListener(this);
		tag_tipes=(TagCloudLayout)findViewById(R.id.tag_tipes);
		ask_trade_carinfo=(TextView)findViewById(R.id.ask_trade_carinfo);
		tv_car_brand=(TextView)findViewById(R.id.tv_car_brand);
		tv_car_standard=(TextView)findViewById(R.id.tv_car_standard);
		tag_group=(TagView)findViewById(R.id.tag_group);
		aggree_cynedor=(TextView)findViewById(R.id.aggree_cynedor);
		aggree_cynedor.setOnClickListener(this);
		rv_car_type.setOnClickListener(this);
		rv_price_area.setOnClickListener(this);
		rv_car_year.setOnClickListener(this);
		rv_car_standard.setOnClickListener(this);
		rv_trade_area.setOnClickListener(this);
		ask_trade_carinfo.setOnClickListener(this);
	}

	/**
	 * 给填写说明添加预定义标签
	 */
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
		// Both arrays are sized for the eight predefined tips; tempPostion[i] holds i while tip i
		// is highlighted and -1 otherwise.
		tag=new String[8];
		tempPostion=new int[8];
		for (int i = 0; i < 8; i++) {
			tempPostion[i]=-1;
		}
		mTagTipesAdapter=new TagAdapter(this, tipesList);
		tag_tipes.setAdapter(mTagTipesAdapter);
		tag_tipes.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
			@Override
			public void itemClick(int position) {
				// Clicking a highlighted tip only un-highlights it; text already appended to the
				// description stays.
				if (tempPostion[position]==(position)) {
					TextView textView = (TextView) tag_tipes.getChildAt(position);
			        textView.setTextColor(Color.parseColor("#B2B2B2"));
			        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
					tempPostion[position]=-1;
				}else {
			        TextView textView = (TextView) tag_tipes.getChildAt(position);
			        textView.setTextColor(Color.parseColor("#3D5B96"));
			        textView.setBackgroundResource(R.drawable.shape_bule_select);
			        tempPostion[position]=position;
			        // Each selection appends the tip to the end of the description, so selecting,
			        // deselecting and selecting again adds the text twice.
			        edit_extra_description.setText(edit_extra_description.getText().toString()+tipesList.get(position));
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rv_car_type:
			intent=new Intent(this, ChooseBrandActivity.class);
			// Each picker has its own request code, which onActivityResult pairs with a fixed
			// result code: 303 with 304, 305 with 306, 307 with 308, 309 with 310, 313 with 314.
			startActivityForResult(intent, 303);
			break;
		case R.id.rv_price_area:
			intent=new Intent(this, HopePriceActivity.class);
			startActivityForResult(intent, 305);
			break;
		case R.id.rv_car_year:
			intent=new Intent(this, CarYearActivity.class);
			startActivityForResult(intent, 307);
			break;
		case R.id.rv_car_standard:
			intent=new Intent(this, EmissionStandardActivity.class);
			startActivityForResult(intent, 309);
			break;
		case R.id.rv_trade_area:
			intent=new Intent(this, NewCityAreaSortActivity.class);
			// Passes the current city flags so the picker opens with the earlier selection; before
			// the first region result, cityList is still null.
			intent.putExtra("cityList", (Serializable)cityList);
			startActivityForResult(intent, 313);
			break;
		case R.id.aggree_cynedor:
			// This local Intent shadows the intent field; the agreement page is opened without
			// waiting for a result.
			Intent intent=new Intent(this, WebActivity.class);
			intent.putExtra("url", "http://api.carapp.example/contract.html");
			startActivity(intent);
			break;
		case R.id.ask_trade_carinfo:
			publishSeekInfo();
			break;
		default:
			break;
		}
		
	}
	/**
	 * 发布求购信息
	 */
	private void publishSeekInfo() {
		// The checks run in order, so the model message is the one shown when both the model and
		// the regions are missing.
		if(brandId==-1 || cateId==-1){
			Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
		}else {
			if(StringUtils.isEmpty(areas)){
				Toast.makeText(this, "请选择收车区域", Toast.LENGTH_SHORT).show();
			}else {
			    // Prices, year and mark are sent even if never picked, carrying their defaults: -1
			    // for the prices, 0 for year and mark.
			    WebServiceUtils.getInstance().publishSeekInfo(brandId,cateId,minPrice,maxPrice,year,
				areas, mark, edit_extra_description.getText().toString(), new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					if (response != null) {
	                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
	                    // On success the server message is shown, result code 316 is set and the
	                    // form closes; otherwise the message is shown and the form stays open for
	                    // another try.
	                    if (apiCallResult.isSuccess()) {
	                    	Toast.makeText(AskTradeCarActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
	                    	Intent intent=new Intent(AskTradeCarActivity.this, MainActivity.class);
							setResult(316, intent);
	                        finish();
	                    } else {
	                    	Toast.makeText(AskTradeCarActivity.this, apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
	                    }
	                }
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					super.onFailure(statusCode, headers, responseString, throwable);
					// Network or HTTP failures show the raw response body as the toast text.
					Toast.makeText(AskTradeCarActivity.this, responseString, Toast.LENGTH_SHORT).show();
				}
			});
			}
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.edit_extra_description:
			// Stops the enclosing scroll container from taking the gesture while the description
			// is touched, so the text box can scroll its own content; the parent gets the gesture
			// back on ACTION_UP.
			v.getParent().requestDisallowInterceptTouchEvent(true);
			switch (event.getAction()&MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				v.getParent().requestDisallowInterceptTouchEvent(false);
				break;
			}
			break;
		}
		// Returning false lets the EditText still handle the touch as usual.
		return false;
	}
	/**
	 * EditText获取焦点并显示软键盘
	 */
	public static void openKeybord(EditText mEditText, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requests the keyboard for the given field, then also toggles the input method with a
		// forced show.
		imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
				InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==303 && resultCode==304 && data!=null){
			//车型信息
			brandId=data.getIntExtra("brand_id", 0);
			cateId=data.getIntExtra("cate_id", 0);
			brandName=data.getStringExtra("brandName"); 
			cateName=data.getStringExtra("cateName");
			tv_car_brand.setText(brandName);
			tv_car_type.setText(cateName);
		}
		if(requestCode==305 & resultCode==306 && data!=null){
			//价格区间信息
			minPrice=data.getIntExtra("minPrice", 0);
			// The values are in 万元, and a zero on either side is treated as an open end of the
			// range.
			maxPrice=data.getIntExtra("maxPrice", 1000);
			
			if(maxPrice>1000){
				maxPrice=1000;
			}
			// Worked cases: min 0 and max 50 show "50万元以下"; min 30 and max 0 show "30万元以上" and
			// send 1000 as the upper bound; min 10 and max 20 show "10-20万元".
			if(minPrice==0){
				tv_want_price.setText(maxPrice+"万元以下");
			}else if(maxPrice==0){
				tv_want_price.setText(minPrice+"万元以上");
				maxPrice=1000;
			}else {
				tv_want_price.setText(minPrice+"-"+maxPrice+"万元");
			}
		}
		if(requestCode==307 && resultCode==308){
			//车辆年限信息
			year=data.getIntExtra("year", 1);
			yearName=data.getStringExtra("yearName");
			tv_car_year.setText(yearName);

		}
		if(requestCode==309 && resultCode==310){
			//排放标准信息
			mark=data.getIntExtra("mark", 1);
			markName=data.getStringExtra("markName");
			tv_car_standard.setText(markName);
		}
		if(requestCode==313 && resultCode==314 && data!=null){
			areaList=data.getStringArrayListExtra("areaList");
			areas=data.getStringExtra("areas");
			cityList = (List<NewProvincesEntity>) data.getSerializableExtra("cityList");
			
			// The tag group is made visible only when at least one region came back.
			if(areaList.size()>0){
				tag_group.setVisibility(View.VISIBLE);
			}
			// Builds one deletable tag for each returned region name, in the picker's order.
			tagList = new ArrayList<Tag>();
			for (int i = 0; i < areaList.size(); i++) {
				areaTag = new Tag(areaList.get(i));
				areaTag.radius = 10f;
				areaTag.background = getResources().getDrawable(
						R.drawable.shape_bule_select);
				areaTag.layoutColor = Color.parseColor("#FFFFFF");
				areaTag.tagTextColor = Color.parseColor("#646464");
				areaTag.deleteIndicatorColor = Color.parseColor("#646464");
				areaTag.isDeletable = true;
				tagList.add(areaTag);
			}
			tag_group.addTags(tagList);
			tag_group.setOnTagDeleteListener(new TagView.OnTagDeleteListener() {
				@Override
				public void onTagDeleted(TagView view, Tag tag, int position) {
					// Clears the flag on every city whose name matches the deleted tag, so the
					// picker no longer shows that city as selected.
					for (int i = 0; i < cityList.size(); i++) {
						for (int j = 0; j < cityList.get(i).getCityList().size(); j++) {
							if (tag.text.equals(cityList.get(i).getCityList().get(j).getCity_name())) {
								cityList.get(i).getCityList().get(j).setFlag(false);
							}
						}
					}					
					view.remove(position);
					// The guard keeps areaList in step with the tag view without throwing when the
					// position is past its end.
					if(position<areaList.size()){
						areaList.remove(position);
					}
					
					if(areaList.size()==0){
						areas="";
					}else if(areaList.size()>0){
						areas="";
						// Rebuilds areas from the tags still shown: with tags A, B and C and B
						// deleted, the loop builds "A|C|", and the trailing "|" is then cut off to
						// give "A|C".
						for(int i=0;i<areaList.size();i++){
							areas=areas+view.getTags().get(i).text+"|";
						}
						areas=areas.substring(0, areas.length()-1);
					}
				}
			});
		
		}
	}
}
