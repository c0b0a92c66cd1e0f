/*
 * Shows a user's insurance query records in two swipeable pages, one for VIN queries and one for
 * plate queries, each a pull-to-refresh XListView with a no-data image. onCreateView builds the
 * views and wires the pager and tab labels. setUserVisibleHint then fetches page 1 of both lists
 * through WebServiceUtils.insuresList, whose first argument picks the list (1 VIN, 2 plate). Each
 * list keeps its own page counter, backing list and adapter: a refresh replaces the list and
 * rebuilds the adapter, a load-more appends the next page to the same list, and a page of fewer
 * than 20 rows turns load-more off. Clicks on the navigation labels finish the host activity, all
 * but one returning result code 417 with a position extra.
 */
package com.cynedor.app.main.report.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.report.adapter.InsuranceRecordAdapter;
import com.cynedor.app.main.report.adapter.TablePagerAdapter;
import com.cynedor.app.main.report.entity.InsuranceRecordEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InsuranceRecordFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener{
    
    private TextView tv_report_record_table;
    private RelativeLayout lv_vin_record, lv_plate_record;
	private TextView tab_vin_check2, tv_message_table, tv_car_home,activity_main_btn_profile;
	private ImageView iv_nodata_vin, iv_nodata_plate;
	/**
	 * Inflated once in onCreateView; initView and initPageAdapter look up their views inside it,
	 * so both must run after the inflate.
	 */
	View rootView;
	private LinearLayout mViewpageOptions;
	private ViewPager viewPager;
	private XListView listview_vin;
	private XListView listview_plate;
	private TextView tv_live_vin_tittle;
	private TextView tv_live_plate_title;
	/**
	 * Holds the two page roots, VIN first and plate second; their order fixes which pager index
	 * shows which list.
	 */
	private ArrayList<View> views;
	private TablePagerAdapter mAdapter;
	TextView tv_line_left;
	TextView tv_line_right;
	/**
	 * Holds only the latest load-more page, before it is appended to vinList.
	 */
	private List<InsuranceRecordEntity> vinTempList;
	/**
	 * The VIN adapter is built on this list; a refresh replaces it, and a load-more appends to it
	 * in place.
	 */
	private List<InsuranceRecordEntity> vinList;
	private List<InsuranceRecordEntity> plateList;
	private List<InsuranceRecordEntity> plateTempList;
	private InsuranceRecordAdapter plateAdapter;
    private InsuranceRecordAdapter vinAdapter;

    /**
     * Next page to request for each list, counting from 1; load-more bumps it before the request,
     * and failed requests step it back.
     */
    private int vinPage=1;
    private int platePage=1;
    private Gson mGson;
    /**
     * Full generic type for Gson, built in init, because a plain class literal cannot carry the
     * list's element type.
     */
    private Type listType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// initPageTitle reads viewPager, mAdapter and mViewpageOptions, so it must run after
		// initView and initPageAdapter.
		rootView = inflater.inflate(R.layout.activity_insurance_record, container, false);

		init();
		// 初始化界面
		initView();
		// 初始化PageAdapter  holder view
		initPageAdapter();
		// 初始化
		initPageTitle();

		return rootView;
	}

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both counters return to 1 and both first pages are fetched on every call, whatever
        // isVisibleToUser is, so a load-more started afterwards asks for page 2.
        vinPage = 1;
        platePage = 1;
        vinInsuresList();
        plateInsuresList();

    }

    /**
     * 初始化Gson
     */
    private void init(){
        listType = new TypeToken<ArrayList<InsuranceRecordEntity>>() {
        }.getType();
        mGson = new Gson();
    }


	/**
	 * 初始化UI
	 */
	private void initView() {

		// Each navigation label sends its click to onClick, which tells them apart by view id.
		tv_report_record_table=(TextView) rootView.findViewById(R.id.tv_report_record_table);
		tv_report_record_table.setOnClickListener(this);

		tv_car_home=(TextView) rootView.findViewById(R.id.tv_car_home);
		tv_car_home.setOnClickListener(this);

		tv_message_table=(TextView) rootView.findViewById(R.id.tv_message_table);
		tv_message_table.setOnClickListener(this);

		tab_vin_check2=(TextView) rootView.findViewById(R.id.tab_vin_check2);
		tab_vin_check2.setOnClickListener(this);

		activity_main_btn_profile=(TextView) rootView.findViewById(R.id.activity_main_btn_profile);
		activity_main_btn_profile.setOnClickListener(this);

		mViewpageOptions = (LinearLayout) rootView.findViewById(R.id.lv_viewpage_options);
		tv_live_vin_tittle = (TextView) rootView.findViewById(R.id.tv_live_vin_tittle);
		tv_live_vin_tittle.setOnClickListener(this);

		tv_live_plate_title = (TextView) rootView.findViewById(R.id.tv_live_plate_title);
		tv_live_plate_title.setOnClickListener(this);

		tv_line_left = (TextView) rootView.findViewById(R.id.tv_line_left);
		tv_line_right = (TextView) rootView.findViewById(R.id.tv_line_right);

	}
	
	/**
	 * 重置数据
	 */
	public void resetData(){
	    // Does nothing unless the fragment is added to an activity; otherwise it goes back to the
	    // VIN page and swaps in empty lists without touching the adapters or page counters.
	    if(isAdded()){
	        viewPager.setCurrentItem(0);
	        vinList = new ArrayList<InsuranceRecordEntity>();
	        plateList = new ArrayList<InsuranceRecordEntity>();
	    }
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * 初始化PageAdapter 
	 */
	private void initPageAdapter() {
		views = new ArrayList<View>();
		// Each page layout is inflated without a parent, and the view with the page's id is kept
		// as that page.
		lv_vin_record = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.viewpage_vin_insurance_record,
                null).findViewById(R.id.lv_vin_record);
		lv_plate_record = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.viewpage_plate_insurance_record,
                null).findViewById(R.id.lv_plate_record);
		views.add(lv_vin_record);
		views.add(lv_plate_record);
		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager_record);
		mAdapter = new TablePagerAdapter(views);

		listview_vin = (XListView) lv_vin_record.findViewById(R.id.listview_vin);
		listview_plate = (XListView) lv_plate_record.findViewById(R.id.listview_plate);
        iv_nodata_vin = (ImageView) lv_vin_record.findViewById(R.id.iv_no_data_vin);
        iv_nodata_plate = (ImageView) lv_plate_record.findViewById(R.id.iv_no_data_plate);

		// Pull-to-refresh is on from the start; load-more is set later by updateVinList and
		// updatePlateList from the size of the first page.
		listview_vin.setPullRefreshEnable(true);
		listview_plate.setPullRefreshEnable(true);

		listview_vin.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            	// A pull restarts from page 1 and replaces the list; load-more advances the
            	// counter first, so loadVinList requests the new value.
            	vinPage = 1;
                vinInsuresList();
            }

            @Override
            public void onLoadMore() {
            	vinPage++;
                loadVinList();
            }
        });
	
		listview_plate.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            	platePage = 1;
                plateInsuresList();
            }

            @Override
            public void onLoadMore() {
            	platePage++;
                loadPlateList();
            }
        });

	}

	/**
	 * 初始化PageTitle  方法
	 */
	private void initPageTitle() {
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(this);
		initOptions();
	}

	/**
	 * 初始化选项卡
	 */
	private TextView[] options;
	private int currentIndex;
	private void initOptions() {

		// The first two children of the options layout are taken in order and tagged with their
		// index, which onClick reads back as the page to show.
		options = new TextView[2];

		for(int i = 0; i < 2; i++){
			options[i] = (TextView) mViewpageOptions.getChildAt(i);
			options[i].setEnabled(true);
			options[i].setOnClickListener(this);
			options[i].setTag(i);
		}

		// A disabled label marks the selected tab: page 0 starts selected and coloured, and the
		// left underline gets the tab colour.
		currentIndex = 0;
		options[currentIndex].setEnabled(false);

		options[currentIndex].setTextColor(Color.parseColor("#3d5b96"));
		tv_line_left.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
		tv_line_right.setBackgroundColor(getResources().getColor(R.color.white));

	}

    @Override
    public void onClick(View v) {
    	
    	// The position extra sent with result 417 is 0, 1, 2 or 4 depending on the label; the
    	// report-record label finishes without setting a result.
    	Intent intent=new Intent();
		switch (v.getId()) {

		case R.id.tv_car_home:
			intent.putExtra("position", 0);
			getActivity().setResult(417, intent);
			getActivity().finish();
			break;
		case R.id.activity_main_btn_profile:
			intent.putExtra("position", 4);
			getActivity().setResult(417, intent);
			getActivity().finish();
			break;
			
		case R.id.tab_vin_check2:
			intent.putExtra("position", 2);
			getActivity().setResult(417, intent);
			getActivity().finish();
			break;
		case R.id.tv_report_record_table:
			getActivity().finish();
			break;
		case R.id.tv_live_vin_tittle:
			// The tag is the index set in initOptions, so this works only if these views are the
			// options layout's first two children; an untagged view makes the unboxing cast throw.
			int position = (Integer) v.getTag();
			// If setCurrentItem has already fired onPageSelected, the guard in setCurDot makes the
			// following call a no-op.
			setCurView(position);
			setCurDot(position);
			break;
		case R.id.tv_live_plate_title:
			int position1 = (Integer) v.getTag();
			setCurView(position1);
			setCurDot(position1);
			break;
		case R.id.tv_message_table:
			intent.putExtra("position", 1);
			getActivity().setResult(417, intent);
			getActivity().finish();
			break;
		default:
			break;
		}

	}

    @Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

    @Override
	public void onPageSelected(int position) {
		// Recolours both labels and swaps the underline colours, so the tab look follows swipes as
		// well as clicks.
		if(position==0){
			options[0].setTextColor(Color.parseColor("#3d5b96"));
			options[1].setTextColor(Color.parseColor("#b2b2b2"));
			tv_line_left.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
			tv_line_right.setBackgroundColor(getResources().getColor(R.color.white));
		}else{
			options[0].setTextColor(Color.parseColor("#b2b2b2"));
			options[1].setTextColor(Color.parseColor("#3d5b96"));
			tv_line_left.setBackgroundColor(getResources().getColor(R.color.white));
			tv_line_right.setBackgroundColor(getResources().getColor(R.color.tab_discover_gb));
		}
		setCurDot(position);
	}

    @Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 设置当前点
	 */
	private void setCurDot(int positon) {
		// Skips indexes outside 0..1 and the current tab. For example, with currentIndex 0 and
		// positon 1, label 1 is disabled, label 0 is re-enabled and currentIndex becomes 1.
		if (positon < 0 || positon > 1 || currentIndex == positon) {
			return;
		}
		options[positon].setEnabled(false);
		options[currentIndex].setEnabled(true);

		currentIndex = positon;
	}

	private void setCurView(int position) {
		// Only pages 0 and 1 exist, so any other index is ignored.
		if (position < 0 || position >= 2) {
			return;
		}
		viewPager.setCurrentItem(position);
	}


	//VIN查询列表
    private void vinInsuresList() {

        // Only the VIN fetch shows the waiting dialog. It is closed in onSuccess, after a non-null
        // response is parsed, or in onFailure.
        ProgressUtil.showWaittingDialog(getActivity());

        // Requests page 1 of list type 1 directly rather than reading vinPage; callers set vinPage
        // to 1 first to keep the two in step.
        WebServiceUtils.getInstance().insuresList(1, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (response != null) {

                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                    ProgressUtil.closeWaittingDialog();

                    if (apiCallResult.isSuccess()) {

                        // The whole data string becomes a new list that replaces vinList, and
                        // updateVinList rebuilds the adapter from it.
                        vinList = mGson.fromJson(apiCallResult.getDataString(), listType);

                        updateVinList(vinList);

						// The no-data image follows the row count, because updateVinList always
						// leaves the list itself visible.
						if (vinList.size()>0){
							iv_nodata_vin.setVisibility(View.GONE);
						}else {
							iv_nodata_vin.setVisibility(View.VISIBLE);
						}

                    } else {
                        // An error result only hides the refresh header and keeps the previous
                        // rows.
                        listview_vin.stopRefresh();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                listview_vin.stopRefresh();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                listview_vin.stopRefresh();
            }
        });
    }

    /**
     * 刷新VIN查询列表
     */
    private void updateVinList(List<InsuranceRecordEntity> entities) {

		if (entities.size() == 0) {
			listview_vin.setVisibility(View.GONE);
		} else {
			listview_vin.setVisibility(View.VISIBLE);
		}
        // A page of 19 rows disables load-more, while 20 or more enables it.
        if (entities.size()<20){
            listview_vin.setPullLoadEnable(false);
        }else{
            listview_vin.setPullLoadEnable(true);
        }

        // The only caller passes vinList, so the adapter and entities share one list that
        // loadmoreVinList later appends to; the 1 is passed through to the adapter.
        vinAdapter  = new InsuranceRecordAdapter(getActivity(), vinList,1);
        listview_vin.setAdapter(vinAdapter);
        vinAdapter.update(entities);
        listview_vin.setVisibility(View.VISIBLE);
        // Scrolls back to the top and closes the refresh header once the new rows are set.
        listview_vin.setSelection(0);
        listview_vin.stopRefresh();

    }

    //VIN查询加载下一页
    private void loadVinList() {
        // Asks for the page vinPage already holds. Success appends the rows through
        // loadmoreVinList, while an error result or a failure steps vinPage back so the next pull
        // asks for the same page again. For example, if page 3 fails, vinPage returns to 2 and the
        // next pull requests 3.
        WebServiceUtils.getInstance().insuresList(1, vinPage, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (response!=null){

                    // The footer is stopped before parsing, whatever the result code.
                    listview_vin.stopLoadMore();

                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                    if (apiCallResult.isSuccess()) {

                        vinTempList = mGson.fromJson(apiCallResult.getDataString(), listType);
                        loadmoreVinList(vinTempList);
                    } else {

                        vinPage--;
                        Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                vinPage--;
                listview_vin.stopLoadMore();
                Toast.makeText(getActivity(),responseString,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                vinPage--;
                listview_vin.stopLoadMore();
                Toast.makeText(getActivity(),R.string.msg_load_fail,Toast.LENGTH_SHORT).show();

            }
        });
    }
	
	/*VIN查询下拉加载更多*/
    public void loadmoreVinList(List<InsuranceRecordEntity> tempEntity){
        // Relies on vinList and vinAdapter having been set by an earlier refresh. The size test
        // looks only at the new page: 20 appended rows keep load-more on, while 5 turn it off.
        for (int i = 0; i < tempEntity.size(); i++) {
        	vinList.add(tempEntity.get(i));
        }
        vinAdapter.update(vinList);			
        if (tempEntity.size()<20){
            listview_vin.setPullLoadEnable(false);
        }else{
            listview_vin.setPullLoadEnable(true);
        }
    }

    //车牌查询列表
    private void plateInsuresList() {
           
        // The plate list follows the VIN flow with list type 2, page 1 and its own fields.
        WebServiceUtils.getInstance().insuresList(2, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (response != null) {

                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                    if (apiCallResult.isSuccess()) {

                    	// Replaces plateList; updatePlateList builds a new adapter on it, and the
                    	// no-data image then follows the row count.
                    	plateList = mGson.fromJson(apiCallResult.getDataString(), listType);

                        updatePlateList(plateList);

						if (plateList.size()>0){
							iv_nodata_plate.setVisibility(View.GONE);
						}else {
							iv_nodata_plate.setVisibility(View.VISIBLE);
						}
                    } else {
                        listview_plate.stopRefresh();
                    }
                }
            }

            @Override    
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

				// On a plate failure the refresh header is stopped and the no-data image is shown.
				// The VIN path closes the waiting dialog instead of showing the image.
				listview_plate.stopRefresh();
				iv_nodata_plate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview_plate.stopRefresh();
                iv_nodata_plate.setVisibility(View.VISIBLE);
            }
        });
    }
    
    /**
     * Same rules as updateVinList: the list is always visible afterwards, fewer than 20 rows turn
     * load-more off, and the adapter is rebuilt on plateList with 2 passed through.
     */
    private void updatePlateList(List<InsuranceRecordEntity> entities) {

		if (entities.size() == 0) {
			listview_plate.setVisibility(View.GONE);
		} else {
			listview_plate.setVisibility(View.VISIBLE);
		}
        if (entities.size()<20){
            listview_plate.setPullLoadEnable(false);
        }else{
            listview_plate.setPullLoadEnable(true);
        }

        plateAdapter  = new InsuranceRecordAdapter(getActivity(), plateList,2);
        listview_plate.setAdapter(plateAdapter);
        plateAdapter.update(entities);
        listview_plate.setVisibility(View.VISIBLE);
        listview_plate.setSelection(0);
        listview_plate.stopRefresh();

    }
    
    //车牌查询加载下一页
    private void loadPlateList() {
        // Requests the plate page that platePage holds, and undoes the increment on an error
        // result or a failure.
        WebServiceUtils.getInstance().insuresList(2, platePage, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                super.onSuccess(statusCode, headers, response);

                if (response!=null){

                    listview_plate.stopLoadMore();

                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);

                    if (apiCallResult.isSuccess()) {

                    	plateTempList = mGson.fromJson(apiCallResult.getDataString(), listType);
                        loadmorePlateList(plateTempList);
                    } else {

                        platePage--;
                        Toast.makeText(getActivity(),apiCallResult.getMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);

                platePage--;
                listview_plate.stopLoadMore();
                Toast.makeText(getActivity(),responseString,Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);

                platePage--;
                listview_plate.stopLoadMore();
                Toast.makeText(getActivity(),R.string.msg_load_fail,Toast.LENGTH_SHORT).show();

            }
        });
    }
    
    /**
     * Appends the new page to plateList, which plateAdapter was built on, and refreshes the
     * adapter; the 20-row test looks only at the newly arrived page.
     */
    public void loadmorePlateList(List<InsuranceRecordEntity> tempEntity){
        for (int i = 0; i < tempEntity.size(); i++) {
        	plateList.add(tempEntity.get(i));
        }
        plateAdapter.update(plateList);			
        if (tempEntity.size()<20){
            listview_plate.setPullLoadEnable(false);
        }else{
            listview_plate.setPullLoadEnable(true);
        }
    }
    
}
