/*
 * Builds and runs a drop-down brand picker in a PopupWindow under a top view, with a header grid
 * of followed-brand logos above a list of all brands. The constructor stores the views and lists,
 * fetches followed brands over the network when none were passed, then inflates the list and
 * header and creates the window. Taps on a list row, a grid logo or the all-brands text are
 * reported through OnMenuClick as a position, an id string and a name, and close the window; the
 * list and grid taps are also logged as analytics events. Dismissal clears the dim overlay, hides
 * the container and restores the selector text colour and arrow. resetFavorData and
 * udataFavorClick rebuild the logo grid from a new favorites list, prepending an extra entry when
 * it holds two or more brands.
 */
package com.cynedor.app.main.discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.adapter.BrandAdapter;
import com.cynedor.app.main.discover.adapter.BrandFavorAdapter;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.discover.entity.NewProvincesEntity;
import com.cynedor.app.main.tool.entity.HotCityEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements BrandAdapter.UdataFavor so the adapter can pass favorite changes back through
 * udataFavorClick.
 */
public class BandMenuHelper implements BrandAdapter.UdataFavor{
	private PopupWindow popupWindow;
	View dialogView;
	private View topView;

	public Context mContext;
	private ListView listView;
	List<BrandEntiity> brandList;
	List<BrandEntiity> favorList;

	private FrameLayout container;
	
 	OnMenuClick clickListener;
	/**
	 * Last position tapped in the brand list; position 0 there is the header view.
	 */
	private int i = 0;

	/**
	 * Gson target type for parsing the favorites response into an ArrayList of BrandEntiity; set
	 * in the constructor before favorBrandData can use it.
	 */
	Type brandType;
	Type favorType;
	private Gson gson=new Gson();
	
	TextView tv_brand_select;
	private BrandAdapter brandAdapter;

	public GridView mGvCity;
	public BrandFavorAdapter adapter;
	ArrayList<String> logoList;

	public View headView;
	TextView tv_all_brand;
	private LinearLayout head_item;
	private LinearLayout empty;
	
	TextView tv_nobrand;
	
	List<NewProvincesEntity> mCityList;
	List<HotCityEntity> hotCityList;
	
	private String city = "";
	private Type cityType;
	
	/**
	 * Creates a helper with no views or window; resetFavorData returns without touching views
	 * while mGvCity is null.
	 */
	public BandMenuHelper(){
		
	}
	public BandMenuHelper(Context mContext, View topView,
			OnMenuClick clickListener, List<BrandEntiity> data,List<BrandEntiity> favorList,
			FrameLayout container,TextView tv_brand_select) {
		this.mContext = mContext;
		this.topView = topView;
		this.brandList = data;
		this.favorList = favorList;
		this.container = container;
		this.clickListener = clickListener;
		this.tv_brand_select = tv_brand_select;
		// Starts the dim overlay fully transparent; the container must already have a foreground
		// drawable, whose alpha showMenu raises to 120 and dismissal resets to 0.
		container.getForeground().setAlpha(0);
		brandType = new TypeToken<ArrayList<BrandEntiity>>(){}.getType();
		// The fetch is asynchronous, so the header built below still sees a null favorList and
		// hides the no-brand text until the answer redraws it.
		if(favorList==null){
            favorBrandData();
        }
		
		// The list and header are built before the window because initPopupWindow uses dialogView
		// as the window content.
		if(brandList!=null){
			initListView(clickListener, favorList, brandList);
			initPopupWindow();
		}else{
			initPopupWindow();
		}		
	}
	
	
	/**
	 * Requests the followed brands: a successful result is parsed and passed to resetFavorData, an
	 * unsuccessful one sets favorList to an empty list, and a null response or a failure leaves
	 * favorList unchanged.
	 */
	private void favorBrandData() {
		WebServiceUtils.getInstance().favorBrandList(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if(response != null){
					ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
					if (apiCallResult.isSuccess()) {
						// Redraws the header built meanwhile (resetFavorData prepends the "all
						// followed" entry when there are two or more favorites).
						resetFavorData(gson.fromJson(apiCallResult.getDataString(), brandType));
						}else{
							// An empty list rather than null means a later initHeadView shows the
							// no-brand text.
							favorList = new ArrayList<BrandEntiity>();
						}
				}
				
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
			}			
		});
		
	}

	/**
	 * 初始化ListView
	 * @param clickListener
	 * @param favorList
	 * @param brandList
	 */
	private void initListView(final OnMenuClick clickListener,
			List<BrandEntiity> favorList, final List<BrandEntiity> brandList) {
		// Inflated without a parent, so the layout root's size parameters are not applied; the
		// PopupWindow sets the size later.
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_brand_list, null);
		listView = (ListView)dialogView.findViewById(R.id.listview_brand);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setBackgroundColor(Color.WHITE);
		brandAdapter = new BrandAdapter(mContext, brandList,favorList,true);
		// Registers this helper so the adapter can call udataFavorClick when favorites change.
		brandAdapter.setUdateFavor(this);
		// The header is added before setAdapter, which older ListView versions require; it takes
		// position 0 and shifts every brand row down by one.
		listView.addHeaderView(initHeadView());
		listView.setAdapter(brandAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				i = position;
				// Taps on the header row are ignored; brand rows map to brandList index
				// position-1, so position 3 selects brandList.get(2).
				if(position>0){
					CountEvent cEvent = new CountEvent("onsell_brand_select");
				 	// The analytics user value is the stored user name, or unLogin when that name
				 	// is empty.
				 	if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
				 		cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
				 	}else{
				 		cEvent.addKeyValue("user", "unLogin");
				 	}
					cEvent.addKeyValue("brand", brandList.get(position-1).getName());
					JAnalyticsInterface.onEvent(mContext, cEvent);
					clickListener.onPopupMenuClick(position, brandList.get(position-1).getId()+"",brandList.get(position-1).getName());
					popupWindow.dismiss();
				}
				
			}
		});
		
	}

	/**
	 * Inflates the header and fills the logo grid from favorList. With two or more favorites, an
	 * entry with id -1 is inserted at index 0 of favorList itself, so grid positions still match
	 * favorList indices: three favorites give four logos, the extra one first. One favorite adds
	 * nothing, and an empty list shows the no-brand text.
	 */
	public View initHeadView() {
		headView = LayoutInflater.from(mContext).inflate(R.layout.dialog_headview_brand, null);
		tv_all_brand = (TextView)headView.findViewById(R.id.tv_all_brand);
		tv_nobrand = (TextView)headView.findViewById(R.id.tv_favor_nobrand);
		mGvCity = (GridView)headView.findViewById(R.id.gv_brand);
		logoList = new ArrayList<String>();
		if (favorList != null) {
			if (favorList.size() > 0) {
				if (favorList.size() > 1) {

					BrandEntiity brandEntiity = new BrandEntiity();
					brandEntiity.setLogo_url(URLTools.URL_ALL_FAVOR);
					brandEntiity.setId(-1);
					brandEntiity.setName("关注车");
					favorList.add(0, brandEntiity);

				}
				for (int i = 0; i < favorList.size(); i++) {
					logoList.add(favorList.get(i).getLogo_url());
				}
				adapter = new BrandFavorAdapter(mContext,
						R.layout.item_giridview_brand, logoList);
				mGvCity.setAdapter(adapter);
				tv_nobrand.setVisibility(View.GONE);
			} else {
				tv_nobrand.setVisibility(View.VISIBLE);
			}
		} else {
			tv_nobrand.setVisibility(View.GONE);
		}
		mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CountEvent cEvent = new CountEvent("onsell_favor_brand");
				if (!StringUtils.isEmpty(SharedPreferencesUtil
						.getUserName(mContext))) {
					cEvent.addKeyValue("user", SharedPreferencesUtil
							.getUserName(mContext));
				} else {
					cEvent.addKeyValue("user", "unLogin");
				}
				// The grid position indexes favorList directly; this works because logoList was
				// built from favorList in the same order.
				cEvent.addKeyValue("favor_brand", favorList.get(position).getName());
				JAnalyticsInterface.onEvent(mContext, cEvent);
				clickListener.onPopupMenuClick(position,
						favorList.get(position).getId() + "",
						favorList.get(position).getName());

				popupWindow.dismiss();
			}
		});
		tv_all_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports position 0 with an empty id string and the fixed label, the same
				// position value a header tap carries.
				clickListener.onPopupMenuClick(0, "", "品牌");
				popupWindow.dismiss();
			}
		});
		return headView;
	}

	/**
	 * PopupWindow自身一些属性初始
	 */
	private void initPopupWindow() {
		// The last argument makes the window focusable, so it receives touch and back-key input.
		popupWindow = new PopupWindow(dialogView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Sets a fixed height of 420 dp converted to pixels, replacing the WRAP_CONTENT passed
		// above.
		int height = DensityUtil.dip2px(mContext, 420);
		popupWindow.setHeight(height);
		popupWindow.setOutsideTouchable(true);
	    // A background drawable is set together with outside-touchable, because older PopupWindow
	    // versions close on an outside touch only when a background is present.
	    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the closed look: transparent overlay, hidden container, selector text
				// back to #323232 and the down-arrow icon.
				if (container != null) {
					container.getForeground().setAlpha(0);
					container.setVisibility(View.GONE);//设置容器为GONE消失window
					tv_brand_select.setTextColor(Color.parseColor("#323232"));
					Drawable drawable = mContext.getResources().getDrawable(R.drawable.back_down);
					// Bounds are required because setCompoundDrawables, unlike its
					// WithIntrinsicBounds variant, does not size the drawable.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					tv_brand_select.setCompoundDrawables(null, null,drawable, null);
				}
				
			}
		});
	}

	/**
	 * 展示menu
	 */
	public void showMenu() {
		// Acts as a toggle: a call while the window is showing closes it, and the dismiss listener
		// then also resets the overlay and selector.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
			container.setVisibility(View.GONE);
		} else {
			container.setVisibility(View.VISIBLE);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// Opens the window 2 px below the bottom edge of topView.
			popupWindow.showAsDropDown(topView, 0, 2);
			if(container!=null){
				// An alpha of 120 out of 255 dims the content behind the window to a little under
				// half.
				container.getForeground().setAlpha(120);
			}
		}
	}
	
	public boolean isShow(){
		return popupWindow.isShowing();
	}
	
	/**
	 * Replaces favorList and rebuilds the logo grid, returning early while the header is not
	 * inflated. Unlike initHeadView, a null list shows the no-brand text. The list, with any
	 * prepended entry, is also pushed into brandAdapter.
	 */
	public void resetFavorData(List<BrandEntiity> restFavorList) {

		this.favorList = restFavorList;
		if (mGvCity == null) {
			return;
		}
		logoList = new ArrayList<String>();
		if (favorList != null) {
			if (favorList.size() > 0) {
				mGvCity.setVisibility(View.VISIBLE);
				if (favorList.size() > 1) {
					BrandEntiity brandEntiity = new BrandEntiity();
					brandEntiity.setLogo_url(URLTools.URL_ALL_FAVOR);
					brandEntiity.setId(-1);
					brandEntiity.setName("关注车");
					// The extra entry is inserted into the caller's list object itself.
					favorList.add(0, brandEntiity);
				}
				for (int i = 0; i < favorList.size(); i++) {
					logoList.add(favorList.get(i).getLogo_url());
				}
				tv_nobrand.setVisibility(View.GONE);
			} else {
				tv_nobrand.setVisibility(View.VISIBLE);
			}
		} else {
			tv_nobrand.setVisibility(View.VISIBLE);
		}
		// Reuses the existing grid adapter when there is one; otherwise creates one and attaches
		// it to the grid.
		if (adapter != null) {
			adapter.updata(logoList);
			adapter.notifyDataSetChanged();
			if (brandAdapter != null) {
				brandAdapter.updata(favorList);
				brandAdapter.notifyDataSetChanged();
			}
		} else {
			adapter = new BrandFavorAdapter(mContext,
					R.layout.item_giridview_brand, logoList);
			mGvCity.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			if (brandAdapter != null) {
				brandAdapter.updata(favorList);
				brandAdapter.notifyDataSetChanged();
			}
		}

	}
	/**
	 * Called by BrandAdapter when favorites change; a null list keeps the current favorList. It
	 * needs the header to exist and leaves brandAdapter untouched.
	 */
	@Override
	public void udataFavorClick(List<BrandEntiity> list) {
		if(list!=null){
			this.favorList = list;
		}
		logoList = new ArrayList<String>();
		if (favorList != null) {
			if (favorList.size() > 0) {
				mGvCity.setVisibility(View.VISIBLE);
				if (favorList.size() > 1) {
					BrandEntiity brandEntiity = new BrandEntiity();
					brandEntiity.setLogo_url(URLTools.URL_ALL_FAVOR);
					brandEntiity.setId(-1);
					brandEntiity.setName("关注车");
					favorList.add(0, brandEntiity);
				}
				for (int i = 0; i < favorList.size(); i++) {
					logoList.add(favorList.get(i).getLogo_url());
				}
				tv_nobrand.setVisibility(View.GONE);
			} else {
				tv_nobrand.setVisibility(View.VISIBLE);
			}
		} else {
			tv_nobrand.setVisibility(View.VISIBLE);
		}
		if (adapter != null) {
			adapter.updata(logoList);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new BrandFavorAdapter(mContext,
					R.layout.item_giridview_brand, logoList);
			mGvCity.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

}
