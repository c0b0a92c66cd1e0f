/*
 * Shows the traffic-violation results for one vehicle, grouped by processing status, and lets the
 * user pick payable items and go on to order creation. The entities come either from the launching
 * intent or, when that extra is absent and a record id is given, from a server call parsed with
 * Gson. Both paths end in virtualData, which sorts the entities into status lists, builds one
 * GroupInfo per non-empty status and maps each group id to its child list. initEvents then
 * attaches the header, the empty view and the expandable adapter. The check callbacks and the
 * select-all box flip selection flags on groups and entities, and calculate rebuilds the total and
 * chosenEntities that the finish button hands on.
 */
package com.cynedor.app.main.tool.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.tool.adapter.IllegalAdapter;
import com.cynedor.app.main.tool.adapter.IllegalExpandableListViewAdapter;
import com.cynedor.app.main.tool.entity.IllegalDetailEntity;
import com.cynedor.app.main.tool.entity.cityList;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询结果详情
 *
 */
public class IllegalDetailActivity extends BaseActivity implements View.OnClickListener, IllegalAdapter.Callback,
		IllegalExpandableListViewAdapter.CheckInterface {

	/**
	 * Full violation list for the vehicle. It is replaced by the intent extra or by the parsed
	 * server response, and it feeds both the grouping and the header totals.
	 */
	private List<IllegalDetailEntity> illegalDetailEntities = new ArrayList<IllegalDetailEntity>();
	// 可代缴的条数
	private List<IllegalDetailEntity> payableEntities = new ArrayList<IllegalDetailEntity>();
	// 不可代缴的条数
	private List<IllegalDetailEntity> unpayableEntities = new ArrayList<IllegalDetailEntity>();
	// 代缴中
	private List<IllegalDetailEntity> payingEntities = new ArrayList<IllegalDetailEntity>();
	// 代缴成功
	private List<IllegalDetailEntity> paidEntities = new ArrayList<IllegalDetailEntity>();
	// 代缴失败
	private List<IllegalDetailEntity> failedEntities = new ArrayList<IllegalDetailEntity>();
	
	private List<cityList> cityList;
	/**
	 * Rebuilt from scratch by every calculate call, so it always holds exactly the entities
	 * flagged as chosen at the last recalculation.
	 */
	private List<IllegalDetailEntity> chosenEntities = new ArrayList<IllegalDetailEntity>();
	private IllegalDetailEntity illegalDetailEntity;
	private IllegalAdapter illegalAdapter; // 搜索结果list适配器
	/**
	 * Stays 0 when the extra is absent, because getInt defaults to 0, and 0 means no server fetch
	 * is made.
	 */
	private int record_id;
	private String isNeedDrivingLicense,licence_num, current_city,plate_num, engine_num, vin_num;
	private ExpandableListView listView;
	private LinearLayout mpty_view;
	private TextView tex_licence_num, all_money, tex_infor_num, weizhang,
			koufen, fakuan;
	/**
	 * Accumulated by the summing loops in initHeadView and setAdapter. Nothing in this class
	 * resets these totals.
	 */
	private int chargeTotal = 0;
	private int demeritTotal = 0;
	private int ill_size = 0;
	private int ill_size1 = 0;
	private TextView mBtFinish;
	private Context context;
	private Gson gson;
	private Type listType;
    private IllegalExpandableListViewAdapter expandableAdapter;
    private CheckBox check_all;
    /**
     * Group order here is the display order. Each group id is also the key into children, and
     * calculate, checkGroup and checkChild look up children by getId(), so every group needs a
     * matching entry.
     */
    private List<GroupInfo> groups=new ArrayList<GroupInfo>(); //一级列表
    private Map<String, List<IllegalDetailEntity>> children=new HashMap<String, List<IllegalDetailEntity>>(); //二级列表
    /**
     * Sum of the charge amounts of the chosen entities. The finish button only proceeds when this
     * is non-zero.
     */
    private Double totalPrice=0.0;
    private int totalCount;
    /**
     * Set to 1 when a payable group exists. virtualData adds that group first, so it always sits
     * at index 0, which doCheckAll relies on.
     */
    private int hasPayableGroup=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_illegal_detail);

		Intent intent = getIntent();
		// Null when the extra is absent. initView treats null as the signal to fetch from the
		// server instead.
		illegalDetailEntities = (List<IllegalDetailEntity>) this.getIntent()
				.getSerializableExtra("illegal_info");
		licence_num = intent.getStringExtra("licence_num");
		record_id = intent.getExtras().getInt("record_id");

		current_city = intent.getStringExtra("city");
		plate_num = intent.getStringExtra("plate_num");
		engine_num = intent.getStringExtra("engine_num");
		vin_num = intent.getStringExtra("vin");
		isNeedDrivingLicense = intent.getStringExtra("isNeedDrivingLicense");
		cityList = (List<cityList>) intent.getSerializableExtra("cityList");

		// init runs before initView because initView may start the server request, and its success
		// callback parses with the gson and listType that init creates.
		initTitle();
		init();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initTitle() {
		TitlebarUtil.setTitle(this, "查询结果");
		TitlebarUtil.showLeftFirstButton(this).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * The TypeToken captures the generic type ArrayList<IllegalDetailEntity>, so Gson can turn the
	 * server's data string into a typed list.
	 */
	private void init() {
		context=this;
		gson = new Gson();
		illegalAdapter = new IllegalAdapter(this, this);
		listType = new TypeToken<ArrayList<IllegalDetailEntity>>() {
		}.getType();
	}

	/**
	 * 获取未查询到数据布局
	 */
	private View emptyView(String num) {
		// The empty layout brings its own back button and licence text and is laid over the
		// content with addContentView. It is returned so the list can use it as its empty view.
		View view = getLayoutInflater().inflate(R.layout.head_empty_view, null);
		ImageView ib_left_first = (ImageView) view
				.findViewById(R.id.titlebar_ib_left_first);
		ib_left_first.setImageResource(R.drawable.titlebar_back);
		ib_left_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// This reassigns the same field that initHeadView sets. initEvents calls initHeadView
		// first, so the field ends up pointing at this empty-view text.
		tex_licence_num = (TextView) view.findViewById(R.id.tex_licence_num);
		tex_licence_num.setText(num);
		addContentView(view, new android.widget.LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT));
		return view;
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		listView = (ExpandableListView) findViewById(R.id.list_activity_illegal);
		all_money = (TextView) findViewById(R.id.all_money);
		check_all=(CheckBox) findViewById(R.id.all_chekbox);
		mBtFinish = (TextView) findViewById(R.id.btn_finish);
		mBtFinish.setOnClickListener(IllegalDetailActivity.this);
		// A non-null intent list is shown straight away. Otherwise a fetch happens only for a
		// non-zero record id, and with neither nothing is loaded.
		if (illegalDetailEntities != null) {
			virtualData();
		} else {
			if (record_id != 0) {
				getRecordDetail();
			}
		}
	}
    /**
     * Groups are added in the order payable, paying, paid, failed, unpayable, and empty statuses
     * are skipped. For example, 3 payable and 2 unpayable entities give two groups: index 0
     * "可在线代办" with 3 children and index 1 "不可代缴" with 2.
     */
    private void virtualData(){
    	getIllegalStatus(illegalDetailEntities);
    	if(payableEntities.size()>0){
    		GroupInfo group = new GroupInfo();
    		String online_for_sb = getString(R.string.online_for_sb);
    		// The status count is formatted into the resource string to give the group title.
    		String content1 = String.format(online_for_sb,
					payableEntities.size());
			group.setName(content1);
			group.setId("可在线代办");
			groups.add(group);
			hasPayableGroup=1;
			this.children.put("可在线代办", payableEntities);
    	}else{
    		// The finish button is greyed out when no entity can be paid online.
    		mBtFinish.setBackgroundColor(Color.parseColor("#9da9c4"));
    	}
    	if(payingEntities.size()>0){
    		GroupInfo group = new GroupInfo();
    		String online_for_sb = getString(R.string.onlining_for_sb);
    		String content1 = String.format(online_for_sb,
					payingEntities.size());
			group.setName(content1);
			group.setId("代缴中");
			groups.add(group);
			this.children.put("代缴中", payingEntities);
    	}
    	if(paidEntities.size()>0){
    		GroupInfo group = new GroupInfo();
    		String online_for_sb = getString(R.string.onlining_success_for_sb);
    		String content1 = String.format(online_for_sb,
					paidEntities.size());
			group.setName(content1);
			group.setId("代缴成功");
			groups.add(group);
			this.children.put("代缴成功", paidEntities);
    	}
    	if(failedEntities.size()>0){
    		GroupInfo group = new GroupInfo();
    		String online_for_sb = getString(R.string.onlining_fail_for_sb);
    		String content1 = String.format(online_for_sb,
					failedEntities.size());
			group.setName(content1);
			group.setId("代缴失败");
			groups.add(group);
			this.children.put("代缴失败", failedEntities);
    	}
    	if(unpayableEntities.size()>0){
    		GroupInfo group = new GroupInfo();
    		String online_for_sb = getString(R.string.online_no_for_sb);
    		String content1 = String.format(online_for_sb,
    				unpayableEntities.size());
    		group.setName(content1);
    		group.setId("不可代缴");
    		groups.add(group);
    		this.children.put("不可代缴", unpayableEntities);
    	}
		initEvents();
    }
	
	/**
	 * 设置头布局、空布局、适配器及事件
	 */
	private void initEvents() {
		// Header views are added before setAdapter, which older Android versions require. The
		// header summarises the whole list, not only the payable part.
		listView.addHeaderView(initHeadView(illegalDetailEntities));
		listView.setEmptyView(emptyView(licence_num));
        expandableAdapter=new IllegalExpandableListViewAdapter(groups, children, this);
        expandableAdapter.setCheckInterface(this);
		listView.setAdapter(expandableAdapter);
		// Every group is expanded so that all child rows are visible from the start.
		for (int i = 0; i < expandableAdapter.getGroupCount(); i++) {  
			listView.expandGroup(i);  
			} 
		// Clicks on select-all go through onClick to doCheckAll.
		check_all.setOnClickListener(this);
		
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
  
                                            @Override  
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
                                                ImageView iv_up_down=(ImageView) parent.getChildAt(position).findViewById(R.id.iv_up_down);  
                                            }  
                                        }  
                );// ListView组点击时候触发  

	}
	

	/**
	 * 获取详情
	 */
	private void getRecordDetail() {
		// When offline or not logged in, no request is made and nothing is displayed.
		if (!isNetworkConnected()) {

		} else if (!hasLogined()) {

		} else {
			// The wait dialog is closed on success with a non-null response and in both failure
			// handlers.
			ProgressUtil.showWaittingDialog(IllegalDetailActivity.this);
			WebServiceUtils.getInstance().getIllegalList(record_id,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							if (response != null) {
								ProgressUtil.closeWaittingDialog();
								ApiCallResult<Object> apiResultModel = URLTools
										.getCommonApiResult(response);
								if (apiResultModel.isSuccess()) {
									// The data string is parsed into the entity list, which then
									// goes through the same grouping path as intent data.
									illegalDetailEntities = gson
											.fromJson(
													apiResultModel
															.getDataString(),
													listType);
									virtualData();
								} else {
									ToastUtil.show(
											IllegalDetailActivity.this,
											apiResultModel.getMsg(),
											Gravity.CENTER);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// A JSON error response gets a generic toast, while the string-based
							// failure below shows the raw response text.
							ProgressUtil.closeWaittingDialog();
							ToastUtil.show(IllegalDetailActivity.this,
									"请求失败", Gravity.CENTER);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							ProgressUtil.closeWaittingDialog();
							ToastUtil.show(IllegalDetailActivity.this,
									responseString, Gravity.CENTER);
						}
					});
		}
	}

	/**
	 * 设置adapter
	 */
	private void setAdapter(List<IllegalDetailEntity> illegalDetailEntities) {
		// This groups the entities, hides the button bar when there are entities, sums points and
		// fines, then adds the header and empty view before loadView.
		getIllegalStatus(illegalDetailEntities);
		if (illegalDetailEntities.size() > 0) {
			findViewById(R.id.lin_btn).setVisibility(View.GONE);
		}
		for (int i = 0; i < illegalDetailEntities.size(); i++) {
			String k_fen = illegalDetailEntities.get(i).getDemeritPoint();
			// Integer.parseInt throws NumberFormatException for an empty or non-numeric point
			// string, and the same applies to charge amounts below.
			int k_fen1 = Integer.parseInt(k_fen);
			demeritTotal = demeritTotal + k_fen1;
		}
		for (int i = 0; i < illegalDetailEntities.size(); i++) {
			String f_kuan = illegalDetailEntities.get(i).getChargeAmount();
			int f_kuan1 = Integer.parseInt(f_kuan);
			chargeTotal = chargeTotal + f_kuan1;
		}
		ill_size = illegalDetailEntities.size();

		listView.addHeaderView(initHeadView(illegalDetailEntities));
		listView.setEmptyView(emptyView(licence_num));

		loadView();
	}
    
	/**
	 * 将不同的状态的违章信息放在不同的数组里
	 * @param illegalDetailEntityList
	 */
	private void getIllegalStatus(List<IllegalDetailEntity> illegalDetailEntityList){
		// Matching is on the exact status text, and an entity with any other status lands in no
		// list. Entities are appended without clearing the lists, so a second call on the same
		// list adds every entity twice.
		for (int i = 0; i < illegalDetailEntityList.size(); i++) {
			if (illegalDetailEntityList.get(i).getProcessStatus().equals("可代缴"))
				payableEntities.add(illegalDetailEntityList.get(i));
			else if(illegalDetailEntityList.get(i).getProcessStatus().equals("不可代缴"))
				unpayableEntities.add(illegalDetailEntityList.get(i));
			else if(illegalDetailEntityList.get(i).getProcessStatus().equals("代缴中"))
				payingEntities.add(illegalDetailEntityList.get(i));
			else if(illegalDetailEntityList.get(i).getProcessStatus().equals("代缴成功"))
				paidEntities.add(illegalDetailEntityList.get(i));
			else if(illegalDetailEntityList.get(i).getProcessStatus().equals("代缴失败"))
				failedEntities.add(illegalDetailEntityList.get(i));
		}
	}
	/**
	 * 加载布局
	 */
	private void loadView() {
		// This shows the current selected total, which is 0.0 before anything is chosen.
		all_money.setText(String.valueOf(totalPrice));
		updateList(illegalDetailEntities);
	}

	private void updateList(List<IllegalDetailEntity> illegalDetailEntities) {
	}

	/**
	 * 初始化头布局
	 */
	private View initHeadView(List<IllegalDetailEntity> illegalDetailEntities) {
		View view = getLayoutInflater().inflate(R.layout.headillegalview, null);
		tex_licence_num = (TextView) view.findViewById(R.id.tex_licence_num);
		tex_infor_num = (TextView) view.findViewById(R.id.tex_infor_num);
		weizhang = (TextView) view.findViewById(R.id.text_weizhang);
		koufen = (TextView) view.findViewById(R.id.text_koufen);
		fakuan = (TextView) view.findViewById(R.id.text_fakuan);
		// lin_btn is looked up in the activity layout, not in the header. It is shown only when
		// there is at least one entity.
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.lin_btn);
		
		if (illegalDetailEntities.size() > 0) {
			linearLayout.setVisibility(View.VISIBLE);
		} else {
			linearLayout.setVisibility(View.GONE);
		}

		for (int i = 0; i < illegalDetailEntities.size(); i++) {
			String k_fen = illegalDetailEntities.get(i).getDemeritPoint();
			int k_fen1 = Integer.parseInt(k_fen);
			demeritTotal = demeritTotal + k_fen1;
		}
		for (int i = 0; i < illegalDetailEntities.size(); i++) {
			String f_kuan = illegalDetailEntities.get(i).getChargeAmount();
			int f_kuan1 = Integer.parseInt(f_kuan);
			chargeTotal = chargeTotal + f_kuan1;
		}
		// ill_size counts only payable entities, while ill_size1 counts all of them. With 5
		// violations of which 2 are payable, the header reads "违章：5" and "您共有2条违章信息可在线代缴".
		ill_size = payableEntities.size();
		ill_size1 = illegalDetailEntities.size();
		koufen.setText("扣分：" + demeritTotal);
		fakuan.setText("罚款：" + chargeTotal + "元");
		tex_infor_num.setTextColor(Color.parseColor("#FFFFFF"));
		tex_infor_num.setText("您共有" + ill_size + "条违章信息可在线代缴");
		tex_licence_num.setText(licence_num);
		weizhang.setText("违章：" + ill_size1);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 到收银台
		case R.id.btn_finish:
			// Navigation happens only when something with a non-zero charge is chosen.
			// chosenEntities is an ArrayList, which is Serializable, so it can go in the intent
			// along with the vehicle identifiers and the total.
			if (totalPrice!=0.0) {
				Intent intent = new Intent(this, CreateOrderActivity.class);
				intent.putExtra("chargeAmount", totalPrice);
				intent.putExtra("illegalDetailEntities", (Serializable)chosenEntities);
				intent.putExtra("city", current_city);
				intent.putExtra("plate_num", plate_num);
				intent.putExtra("vin", vin_num);
				intent.putExtra("engine_num", engine_num);
				intent.putExtra("isNeedDrivingLicense", isNeedDrivingLicense);
				startActivity(intent);
			}

			break;
		case R.id.all_chekbox:
			doCheckAll();
			break;
		default:
			break;
		}	
	}    
	
    /**
     * Select-all acts only on the payable group at index 0, setting that group and all its
     * children to the checkbox state. Other groups are left untouched, and then the total is
     * recalculated and the list redrawn.
     */
    private void doCheckAll() {
		if(hasPayableGroup==1){
			groups.get(0).setChoosed(check_all.isChecked());
			GroupInfo group = groups.get(0);
			List<IllegalDetailEntity> childs = children.get(group.getId());
			for (int j = 0; j < childs.size(); j++) {
				childs.get(j).setChoosed(check_all.isChecked());
			}
		}
        calculate();  
        expandableAdapter.notifyDataSetChanged();
    }  
  
    /** 
     * 统计操作:  
     * 1.先清空全局计数器<br> 
     * 2.遍历所有子元素，只要是被选中状态的，就进行相关的计算操作 
     * 3.给底部的textView进行数据填充 
     */  
    private void calculate() {  
        totalCount = 0;  
        totalPrice= 0.00; 
        // A new list is created here rather than cleared, so an earlier list already handed out is
        // not changed.
        chosenEntities=new ArrayList<IllegalDetailEntity>();
        for (int i = 0; i < groups.size(); i++) {  
            GroupInfo group = groups.get(i);  
            List<IllegalDetailEntity> childs = children.get(group.getId());  
            for (int j = 0; j < childs.size(); j++) {  
            	IllegalDetailEntity product = childs.get(j);  
                if (product.isChoosed()) {  
                    totalCount++;  
                    // Double.valueOf throws on a non-numeric amount. Chosen amounts "200" and "50"
                    // give totalPrice 250.0, which is displayed as "250.0".
                    totalPrice += Double.valueOf(product.getChargeAmount());
                    chosenEntities.add(product);
                }  
            }  
        }  
        all_money.setText(String.valueOf(totalPrice));  
        LogUtils.e("price", totalPrice+"");
    }  
  
    @Override  
    public void click(View view) {  
        //tag得到的是二级列表的position。
        int position=(Integer) view.getTag();  
    }  
  
    /** 
     * 判断是否全选 
     */  
    private boolean isAllCheck() {  
        // This returns false when there is no payable group. Only the payable group must be
        // chosen before select-all shows as checked, matching what select-all acts on.
        for (GroupInfo group : groups) {  
            if (!group.isChoosed() && "可在线代办".equals(group.getId()))  
                return false;  
        }  
        return hasPayableGroup == 1;  
    }  
  
    /** 
     * 分组全选与反选 
     */  
    @Override  
    public void checkGroup(int groupPosition, boolean isChecked) {  
        // Every child takes the group's new state, then select-all is synced through isAllCheck,
        // and the list is redrawn and the total recalculated.
        GroupInfo group = groups.get(groupPosition);  
        List<IllegalDetailEntity> childs = children.get(group.getId());  
        for (int i = 0; i < childs.size(); i++) {  
            childs.get(i).setChoosed(isChecked);   
        }  
        if (isAllCheck()) {  
            check_all.setChecked(true);  
        }else   
            check_all.setChecked(false);  
        expandableAdapter.notifyDataSetChanged();  
        calculate();  
    }  
      
    /** 
     * 分组中一项全选与反选 
     */  
    @Override  
    public void checkChild(int groupPosition, int childPosition, boolean isChecked) {  
        // The group is marked chosen only when every child already matches isChecked. If two of
        // three children are checked and the third is then checked, all three match and the group
        // becomes checked; if any child differs, the group is unchecked.
        boolean allChildSameState = true;           //判断该组下面的所有子元素是否处于同一状态  
        GroupInfo group = groups.get(groupPosition);  
        List<IllegalDetailEntity> childs = children.get(group.getId());  
        for (int i = 0; i < childs.size(); i++) {  
            if(childs.get(i).isChoosed() != isChecked){  
                allChildSameState = false;  
                break;  
            }  
        }  
        if(allChildSameState){  
            group.setChoosed(isChecked);        //如果子元素状态相同，那么对应的组元素被设为这种统一状态  
        }else{  
            group.setChoosed(false);            //否则，组元素一律设置为未选中状态  
        }  
          
        // Select-all is synced after each child change, so unchecking one payable child also
        // clears it.
        if(isAllCheck())  
            check_all.setChecked(true);  
        else  
            check_all.setChecked(false);  
        expandableAdapter.notifyDataSetChanged();  
        calculate();  
    }  

}
