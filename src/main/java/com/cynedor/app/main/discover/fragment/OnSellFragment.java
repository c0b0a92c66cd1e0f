/*
 * Shows a pull-to-refresh, paged list of cars on sale, filtered by city, brand, sort order and a
 * set of extra conditions picked from four drop-down menus above the list. onActivityCreated
 * builds the Gson list types and views first, then starts requests for favorite cities and brands,
 * the header counters, the first page and hot cities, and builds the city and brand menus from
 * lists cached in CityDataHolder or after fetching them. Every menu callback writes its choice
 * into the filter fields and calls getSaleList, which restarts at page 1 and replaces list;
 * onLoadMore raises page and loadSalesList appends to that same list. The header opens
 * CarConditionActivity, whose result can show a congratulation dialog or switch the main tab.
 */
package com.cynedor.app.main.discover.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.discover.OnConditionMenuClick;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.activity.CarConditionActivity;
import com.cynedor.app.main.discover.adapter.VehicleListSellAdapter;
import com.cynedor.app.main.discover.entity.ActivityEntity;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.main.discover.entity.SellCarEntity;
import com.cynedor.app.main.discover.widget.BandMenuHelper;
import com.cynedor.app.main.discover.widget.CityMenuHelper;
import com.cynedor.app.main.discover.widget.ConditionMenuHelper;
import com.cynedor.app.main.discover.widget.PriceListMenuHelper;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.main.tool.entity.HotCityEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.ToastUtil;
import com.cynedor.app.view.dialog.CongratulationDialog;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在售车辆
 */
public class OnSellFragment extends BaseFragment implements View.OnClickListener, OnMenuClick, XListView.IXListViewListener {

    /**
     * Favorite cities; set by favoCityData at startup and by resetfavoCityData, which also pushes
     * the new list into the city menu. A non-success reply leaves it as an empty list rather than
     * the old contents.
     */
    List<NewCityList> favorList;
    /**
     * Full brand list, taken from CityDataHolder when cached there, otherwise filled by brandData,
     * which also stores it back in the holder.
     */
    List<BrandEntiity> brandList;
    /**
     * Hot cities, parsed with hotcityType; handed to CityMenuHelper as it stands when city() runs.
     */
    List<HotCityEntity> hotCityList;
    /**
     * Favorite brands, parsed with brandType; passed to BandMenuHelper when it is built and
     * refreshed later through resetFavorData.
     */
    List<BrandEntiity> favorBandList;
    private XListView listview;
    private VehicleListSellAdapter mAdapter;

    /**
     * These Type fields are built once in init() and are needed by every Gson parse below, which
     * is why init() runs first in onActivityCreated.
     */
    private Type brandType;
    private Type cityType;
    private Type favorType;
    private Type favorBandType;
    private Type hotcityType;
    private View rootView;
    /**
     * Data behind the header counters; stays null until activityData() succeeds, and the header
     * click checks it before opening CarConditionActivity.
     */
    ActivityEntity activityData;
    private Gson gson = new Gson();
    /**
     * Overlay container found in initView and shared by all four menu helpers, so it must exist
     * before any helper is constructed.
     */
    private FrameLayout container;
    private WindowManager mWindowManager;
    ImageView iv_no_car_sale;
    private RelativeLayout rv_brand_screen;
    private RelativeLayout rv_price_screen;
    private RelativeLayout rv_other_screen;
    private RelativeLayout rv_city_screen;

    /**
     * The price and condition helpers are built during onActivityCreated and are never null by the
     * time a click arrives; the city and brand helpers appear only once their lists are available,
     * so onClick checks those two.
     */
    private PriceListMenuHelper mPriceListMenuHelper;
    private ConditionMenuHelper mConditionMenuHelper;
    private BandMenuHelper mBandMenuHelper;
    private CityMenuHelper mCityMenuHelper;
    private List<String> priceData;

    TextView tv_city_select;
    TextView tv_brand_select;
    TextView tv_price_select;
    TextView tv_other_select;
    View headerView;
    TextView tv_car_share, tv_day;
    /**
     * Rows of the current query. getSaleList assigns a new list object on each success and
     * loadmoreSalesList appends later pages into it; loadSalesList compares this reference to tell
     * a stale reply from a current one.
     */
    List<SellCarEntity> list;
    Type listType;

    /**
     * Current city and brand ids sent with every sales request; each starts empty and is set by
     * the matching menu callback.
     */
    private String city = "";
    private String brand = "";
    private String cityName = "";
    private String brandName = "";
    private String orderName = "排序";
    private ImageView iv_add_carinfo;
    /**
     * Last page parsed by loadSalesList before its rows are appended to list.
     */
    private List<SellCarEntity> tempList;

    public List<SaleCityEntity> newCityList;

    /**
     * Filter values sent with every sales request: order comes from the sort menu position, the
     * other five from the condition menu. page is the page number for load-more requests;
     * getSaleList itself always asks for page 1.
     */
    int order = 0;
    int body = 0;
    int inner = 0;
    int price = 0;
    int year = 0;
    int mile = 0;
    int page = 1;

    /**
     * Two lines of text for the congratulation dialog, set in onActivityResult just before
     * showDialog reads them.
     */
    String tipe1;
    String tipe2;
    private CongratulationDialog mTipeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself; the
        // child views are looked up from rootView later, in initView.
        rootView = inflater.inflate(R.layout.fragment_onsell, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before the fragment is attached, so the isAdded check
        // skips the reload then; each time the page becomes visible after that, the list reloads
        // with the current filters.
        if (isVisibleToUser && isAdded()) {
            getSaleList();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lists already fetched by an earlier instance are reused from CityDataHolder; a null here
        // means the list was never loaded, which decides below whether to build the menu now or
        // fetch first.
        newCityList = CityDataHolder.getInstance().getCityData();
        brandList = CityDataHolder.getInstance().getBrandList();
        // init must come before any parse and initView before priceData, city and brand, because
        // the helpers receive the layouts, text views and container that initView finds.
        init();
        initView();
        favoCityData();
        favorBrandData();
        activityData();
        getSaleList();
        hotCityData();
        priceData();

        // With a cached list the menu is built at once; otherwise cityData builds it in its
        // success callback, so mCityMenuHelper stays null until then.
        if (newCityList != null) {
            city();
        } else {
            cityData();
        }
        if (brandList != null) {
            brand();
        } else {
            brandData();
        }

    }

    /**
     * Only stores the hot cities; nothing is rebuilt here, so the city menu sees them only if it
     * is constructed after this reply arrives.
     */
    private void hotCityData() {
        WebServiceUtils.getInstance().hotCityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        hotCityList = gson.fromJson(apiCallResult.getDataString(), hotcityType);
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
     * Used at startup, before the city menu may exist, so it only stores the list;
     * resetfavoCityData is the variant that also updates an existing menu.
     */
    public void favoCityData() {
        WebServiceUtils.getInstance().favorCityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        favorList = gson.fromJson(apiCallResult.getDataString(), favorType);

                    } else {
                        // A non-success reply becomes an empty list, so the menu shows no
                        // favorites rather than null.
                        favorList = new ArrayList<>();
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
     * Called from onResume to refresh favorites after they may have changed; the null check covers
     * a city menu that has not been built yet, in which case the new list is kept only in
     * favorList.
     */
    public void resetfavoCityData() {
        WebServiceUtils.getInstance().favorCityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        favorList = gson.fromJson(apiCallResult.getDataString(), favorType);
                        if (mCityMenuHelper != null) {
                            mCityMenuHelper.resetFavorCity(favorList);
                        }
                    } else {
                        favorList = new ArrayList<>();
                        if (mCityMenuHelper != null) {
                            mCityMenuHelper.resetFavorCity(favorList);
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
     * Startup load of favorite brands, mirroring favoCityData: store only, empty list on a
     * non-success reply.
     */
    private void favorBrandData() {
        WebServiceUtils.getInstance().favorBrandList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        favorBandList = gson.fromJson(apiCallResult.getDataString(), brandType);

                    } else {
                        favorBandList = new ArrayList<>();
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
     * Like resetfavoCityData but for brands; the brand menu, once built, receives the new
     * favorites through resetFavorData.
     */
    private void resetFavorBrandData() {
        WebServiceUtils.getInstance().favorBrandList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        favorBandList = gson.fromJson(apiCallResult.getDataString(), brandType);
                        if (mBandMenuHelper != null) {
                            mBandMenuHelper.resetFavorData(favorBandList);
                        }
                    } else {
                        favorBandList = new ArrayList<>();
                        if (mBandMenuHelper != null) {
                            mBandMenuHelper.resetFavorData(favorBandList);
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
     * Callback from the sort menu. The reported position becomes the order sent to the server, the
     * label replaces the text on the sort tab, and the list reloads from page 1 with all other
     * filters unchanged.
     */
    @Override
    public void onPopupMenuClick(int position, String id, String content) {
        order = position;
        orderName = content;
        tv_price_select.setText(content);
        getSaleList();
        Toast.makeText(getActivity(), "" + orderName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Six sort labels; the position of the chosen label is what onPopupMenuClick stores in order,
     * so reordering this list changes which order code is sent.
     */
    private void priceData() {
        priceData = new ArrayList<String>();
        priceData.add("默认排序");
        priceData.add("最新发布");
        priceData.add("价格最低");
        priceData.add("价格最高");
        priceData.add("车龄最短");
        priceData.add("里程最少");
        mPriceListMenuHelper = new PriceListMenuHelper(getActivity(), rv_price_screen, this, priceData, container, tv_price_select);
    }

    /**
     * Without a network connection no request is made, the city menu is not built, and a city tab
     * click shows the wait-for-data toast.
     */
    private void cityData() {
        if (!isNetworkConnected()) {
            return;
        }
        WebServiceUtils.getInstance().newCityList(1, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        newCityList = gson.fromJson(apiCallResult.getDataString(), cityType);
                        // Caching the list lets later instances skip this request, as
                        // onActivityCreated checks the holder first.
                        CityDataHolder.getInstance().setCityData(newCityList);
                        city();
                    } else {
                        ToastUtil.showToast(getActivity(), apiCallResult.getMsg(), Gravity.CENTER);
                    }
                }

            }

            // Every failure form, JSON array, JSON object or plain text, shows the same
            // load-failure toast.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Toast.makeText(getActivity(), getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getActivity(), getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds the city menu from newCityList, hotCityList and favorList as they stand at this
     * moment. A pick stores the city id for requests and the name for the tab text, then reloads
     * from page 1.
     */
    private void city() {
        mCityMenuHelper = new CityMenuHelper(getActivity(), rv_city_screen, new OnMenuClick() {
            @Override
            public void onPopupMenuClick(int position, String id, String content) {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
                city = id;
                cityName = content;
                tv_city_select.setText(cityName);
                getSaleList();
            }
        }, newCityList, hotCityList, favorList, container, tv_city_select);
    }

    /**
     * Fetches brands when none were cached; on success it caches them and builds the menu, while
     * failures are silent and leave mBandMenuHelper null.
     */
    private void brandData() {
        WebServiceUtils.getInstance().brand(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        brandList = gson.fromJson(apiCallResult.getDataString(), brandType);
                        CityDataHolder.getInstance().setBrandList(brandList);
                        brand();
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
     * Builds the brand menu; a pick sets the brand id used in requests, shows the brand name on
     * the tab and reloads from page 1.
     */
    private void brand() {
        mBandMenuHelper = new BandMenuHelper(getActivity(), rv_brand_screen, new OnMenuClick() {
            @Override
            public void onPopupMenuClick(int position, String id, String content) {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
                brand = id;
                brandName = content;
                tv_brand_select.setText(brandName);
                getSaleList();
            }
        }, brandList, favorBandList, container, tv_brand_select);
    }

    /**
     * Gson needs these TypeToken subclasses to keep the element type of each ArrayList at runtime;
     * parsing with a plain List class would yield untyped maps instead of entity objects.
     */
    private void init() {
        listType = new TypeToken<ArrayList<SellCarEntity>>() {
        }.getType();
        cityType = new TypeToken<ArrayList<SaleCityEntity>>() {
        }.getType();
        hotcityType = new TypeToken<ArrayList<HotCityEntity>>() {
        }.getType();
        favorType = new TypeToken<ArrayList<NewCityList>>() {
        }.getType();
        brandType = new TypeToken<ArrayList<BrandEntiity>>() {
        }.getType();
    }

    private void initView() {
        listview = (XListView) rootView.findViewById(R.id.vehicle_onsell_listview);
        iv_no_car_sale = (ImageView) rootView.findViewById(R.id.iv_no_car_sale);
        // The header is inflated with no parent and added to the list, so it scrolls with the
        // rows; it holds the two counters filled by activityData.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_car_circle, null);
        tv_day = (TextView) headerView.findViewById(R.id.tv_days_car_circle);
        tv_car_share = (TextView) headerView.findViewById(R.id.tv_today_share_car);
        listview.addHeaderView(headerView);
        listview.setXListViewListener(this);

        // Load-more starts enabled but updateList and loadmoreSalesList switch it off whenever a
        // page comes back with fewer than 20 rows.
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setVisibility(View.VISIBLE);
        rv_brand_screen = (RelativeLayout) rootView.findViewById(R.id.rv_brand_screen);
        rv_price_screen = (RelativeLayout) rootView.findViewById(R.id.rv_price_screen);
        rv_other_screen = (RelativeLayout) rootView.findViewById(R.id.rv_other_screen);
        rv_city_screen = (RelativeLayout) rootView.findViewById(R.id.rv_city_screen);
        tv_city_select = (TextView) rootView.findViewById(R.id.tv_city_select);
        tv_brand_select = (TextView) rootView.findViewById(R.id.tv_brand_select);
        tv_price_select = (TextView) rootView.findViewById(R.id.tv_price_select);
        tv_other_select = (TextView) rootView.findViewById(R.id.tv_other_select);
        rv_brand_screen.setOnClickListener(this);
        rv_price_screen.setOnClickListener(this);
        rv_other_screen.setOnClickListener(this);
        rv_city_screen.setOnClickListener(this);

        container = (FrameLayout) rootView.findViewById(R.id.container);
        // The condition menu reports all five values at once; each is copied into the fragment
        // field of the same name and the list reloads from page 1.
        mConditionMenuHelper = new ConditionMenuHelper(getActivity(), rv_other_screen, new OnConditionMenuClick() {
            @Override
            public void onPopupMenuClick(int body, int inner, int price, int year, int mile) {
                OnSellFragment.this.body = body;
                OnSellFragment.this.inner = inner;
                OnSellFragment.this.price = price;
                OnSellFragment.this.year = year;
                OnSellFragment.this.mile = mile;
                getSaleList();
            }
        }, container, tv_other_select);

        // Opens the detail screen only once activityData has arrived, passing it as an extra and
        // using request code 46, which onActivityResult checks; before that a toast asks the user
        // to pull down to refresh, and onRefresh reloads this data.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityData != null) {
                    Intent intent = new Intent(getActivity(), CarConditionActivity.class);
                    intent.putExtra("activityData", activityData);
                    startActivityForResult(intent, 46);

                } else {
                    Toast.makeText(getActivity(), "暂未获得数据，请下拉刷新", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void activityData() {
        WebServiceUtils.getInstance().activityData(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        activityData = gson.fromJson(apiCallResult.getDataString(), ActivityEntity.class);
                        // Appending an empty string turns the numbers into text, so setText takes
                        // a CharSequence rather than reading the number as a string resource id.
                        tv_day.setText(activityData.getUsers() + "");
                        tv_car_share.setText(activityData.getPublish() + "");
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
     * Restarts paging: page goes back to 1 and page 1 is requested with every current filter.
     * Called on first load, on each visibility change, on refresh and after any menu pick.
     */
    public void getSaleList() {
        page = 1;
        WebServiceUtils.getInstance().salesList(city, brand, order, body, inner, price, year, mile, 1, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        Type listType = new TypeToken<ArrayList<SellCarEntity>>() {
                        }.getType();
                        Gson gson = new Gson();
                        // Assigning a fresh list here is what makes load-more replies started
                        // before this one fail the reference check in loadSalesList.
                        list = gson.fromJson(apiCallResult.getDataString(), listType);
                        updateList(list);
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A non-success reply shows the server message, hides the list and header,
                        // shows the no-car image and ends the refresh animation.
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                        listview.setVisibility(View.GONE);
                        iv_no_car_sale.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.GONE);
                        listview.stopRefresh();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // A failure with a non-JSON body shows the raw response text and switches to the
                // no-car image, like a failed result does.
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                listview.setVisibility(View.GONE);
                iv_no_car_sale.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.GONE);
                listview.stopRefresh();
            }

            // This failure form ends the refresh animation but leaves the current rows and header
            // visible.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network failure (no body) arrives here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview.stopRefresh();
            }
        });
    }

    /**
     * Shows the no-car image for an empty page, otherwise the list. A page of fewer than 20 rows
     * is treated as the last one: 15 rows turns load-more off, while exactly 20 leaves it on for
     * the next pull.
     */
    private void updateList(List<SellCarEntity> saleEntities) {
        if (saleEntities.size() == 0) {
            listview.setVisibility(View.GONE);
            iv_no_car_sale.setVisibility(View.VISIBLE);
        } else {
            if (listview == null) return;
            listview.setVisibility(View.VISIBLE);
            iv_no_car_sale.setVisibility(View.GONE);
        }
        if (saleEntities.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
        // A new adapter is set on every first-page load, which also drops whatever load-more had
        // appended to the previous adapter.
        mAdapter = new VehicleListSellAdapter(getActivity(), list);
        listview.setAdapter(mAdapter);
        mAdapter.update(saleEntities);
        listview.setVisibility(saleEntities.size() == 0 ? View.GONE : View.VISIBLE);
        // Jumps back to the top so a new filter result is not shown at the old scroll position.
        listview.setSelection(0);
        listview.stopRefresh();
    }

    /**
     * Requests the page number already raised by onLoadMore. The list reference is captured first
     * so a reply that arrives after getSaleList replaced list is ignored.
     */
    private void loadSalesList() {
        final List<SellCarEntity> target = list;
        WebServiceUtils.getInstance().salesList(city, brand, order, body, inner, price, year, mile, page, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The load-more spinner is stopped before the stale check, so it ends even
                    // when the reply is discarded.
                    listview.stopLoadMore();
                    if (target != list) {
                        return;
                    }
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        tempList = gson.fromJson(apiCallResult.getDataString(), listType);
                        loadmoreSalesList(tempList);
                    } else {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
                listview.stopLoadMore();
                // Only a failure for the current list gives back the page taken by onLoadMore, so
                // the next pull retries it; after a failed page 3 request page returns to 2 and
                // the next pull asks for 3 again. A stale failure leaves page alone because
                // getSaleList has already reset it.
                if (target == list) {
                    page--;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network failure (no body) arrives here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview.stopLoadMore();
                if (target == list) {
                    page--;
                }
            }
        });
    }

    /**
     * Appends the new page to list and passes the whole list to the adapter. As in updateList, a
     * page of fewer than 20 rows stops further load-more pulls.
     */
    public void loadmoreSalesList(List<SellCarEntity> tempEntity) {
        for (int i = 0; i < tempEntity.size(); i++) {
            list.add(tempEntity.get(i));
        }
        mAdapter.update(list);

        if (tempEntity.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the stored reset flag is set, favorites are reloaded into both menus and the flag
        // is cleared so this happens once. Otherwise favorites are reloaded on every resume only
        // while hasLogined() returns false.
        if (SharedPreferencesUtil.getRetSetData(getActivity())) {
            resetfavoCityData();
            resetFavorBrandData();
            SharedPreferencesUtil.setRetData(getActivity(), false);

        } else {
            if (!hasLogined()) {
                resetfavoCityData();
                resetFavorBrandData();
            }
        }
    }

    /**
     * Pull-down refresh reloads page 1 and the header counters together.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getSaleList();
        activityData();
    }

    /**
     * Load-more before the first page and its adapter exist just ends the spinner without changing
     * page.
     */
    @Override
    public void onLoadMore() {
        if (list == null || mAdapter == null) {
            listview.stopLoadMore();
            return;
        }
        page++;
        loadSalesList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The city and brand menus exist only after their lists load, so a click before then
            // shows a toast instead of a menu.
            case R.id.rv_city_screen:
                if (mCityMenuHelper == null) {
                    Toast.makeText(getActivity(), "请重新进去加载数据或等待数据加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                // showMenu is called first and isShow is read afterwards, so the arrow follows the
                // menu's state after the click: an open menu gets the highlighted icon, a closed
                // one the down arrow.
                mCityMenuHelper.showMenu();
                if (mCityMenuHelper.isShow()) {
                    setImage(false, tv_city_select);
                } else {
                    setImage(true, tv_city_select);
                }
                break;

            case R.id.rv_brand_screen:
                if (mBandMenuHelper == null) {
                    Toast.makeText(getActivity(), "请重新进去加载数据或等待数据加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                mBandMenuHelper.showMenu();
                if (mBandMenuHelper.isShow()) {
                    setImage(false, tv_brand_select);
                } else {
                    setImage(true, tv_brand_select);
                }
                break;
            case R.id.rv_other_screen:
                mConditionMenuHelper.showMenu();
                if (mConditionMenuHelper.isShow()) {
                    setImage(false, tv_other_select);
                } else {
                    setImage(true, tv_other_select);
                }
                break;
            case R.id.rv_price_screen:
                mPriceListMenuHelper.showMenu();
                if (mPriceListMenuHelper.isShow()) {
                    setImage(false, tv_price_select);
                } else {
                    setImage(true, tv_price_select);
                }
                break;


        }
    }

    /**
     * With tag true the tab gets the back_down arrow; with false the text turns the highlight
     * color and gets the blue_select icon. setCompoundDrawables draws with the bounds already on
     * the drawable, so setBounds is needed or the icon would have no size.
     */
    private void setImage(boolean tag, TextView textView) {
        if (tag) {
            Drawable drawable = getResources().getDrawable(R.drawable.back_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        } else {
            textView.setTextColor(Color.parseColor("#3D5B96"));
            Drawable drawable = getResources().getDrawable(R.drawable.blue_select);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            textView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            // Result code 319 from the screen opened with request 46 carries a presented flag;
            // only when it is true is the two-line congratulation dialog shown.
            if (requestCode == 46 && resultCode == 319) {
                data.getIntExtra("total", 1);
                boolean presented = data.getBooleanExtra("presented", false);
                if (presented) {
                    tipe1 = "获得1次查询机会";
                    tipe2 = "发布越多获赠越多，最高可获赠5次！";
                    showDialog();
                }
            }
        }

        // Checked even without result data: result code 47 from that screen makes the host
        // MainActivity switch to tab 2.
        if (requestCode == 46 && resultCode == 47) {
            ((MainActivity) getActivity()).changeTab(2);
        }

    }

    /**
     * A new dialog is built for each result, with the texts set just before; cancel and commit
     * both only dismiss it.
     */
    private void showDialog() {

        mTipeDialog = new CongratulationDialog(getActivity());
        mTipeDialog.setTipe1(tipe1);
        mTipeDialog.setTipe2(tipe2);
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
}
