/*
 * Shows a paged list of vehicles from the seekList service, filtered by city, brand and an "other"
 * menu of price, year and mileage values, with pull-to-refresh and pull-to-load-more. City and
 * brand lists come from the CityDataHolder cache or, when absent, from the network, and each of
 * those menus is built only once its list exists. A filter change, a refresh or a return to
 * visibility calls seekCarList, which resets to page 1 and rebuilds the adapter around carList;
 * load-more then appends later pages into that same list. The filter fields and page are the state
 * both request paths read.
 */
package com.cynedor.app.main.discover.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.OnConditionMenuClick;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.buy.activity.AoKangDaActivity;
import com.cynedor.app.main.discover.buy.adapter.VehicleListTradeAdapter;
import com.cynedor.app.main.discover.buy.entity.SeeksCarBean;
import com.cynedor.app.main.discover.buy.widget.BrandPopWindow;
import com.cynedor.app.main.discover.buy.widget.NewCityMenuHelper;
import com.cynedor.app.main.discover.buy.widget.OtherSelectMenuHelper;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.main.tool.entity.CityDataHolder;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.ToastUtil;
import com.cynedor.app.view.xlistview.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskTradeFragment extends BaseFragment implements View.OnClickListener, OnMenuClick, XListView.IXListViewListener {
    private VehicleListTradeAdapter mAdapter;
    private View rootView;
    /**
     * Filter values written by the other-select menu callback, plus the current page number; page
     * starts at 1 and onLoadMore raises it before each request.
     */
    int body = 0, inner = 0, price = 0, year = 0, mark = 0, page = 1;
    private XListView listview;
    RelativeLayout rv_brand_screen, rv_city_screen;
    private RelativeLayout rv_other_screen;
    private OtherSelectMenuHelper mOtherSelectMenuHelper;
    private NewCityMenuHelper mCityMenuHelper;
    BrandPopWindow mBandMenuHelper;
    TextView tv_city_select, tv_brand_select, tv_other_select;
    public List<SaleCityEntity> newCityList;
    List<BrandEntiity> brandList;
    private Gson gson;
    Type carType;
    private Type cityType, brandType;
    /**
     * carList is the list the adapter is built around and that later pages are appended to; each
     * successful seekCarList replaces it, and loadSeekList compares against it to detect stale
     * responses. tempList holds one parsed load-more page.
     */
    List<SeeksCarBean> carList, tempList;
    /**
     * City id sent with every seekList request; empty until a city is picked.
     */
    private String city = "";
    private String cityName = "";  //城市名称
    private String orderName = "排序";
    /**
     * Menu position of the picked brand, sent as-is to seekList; 0 until a brand is picked.
     */
    private int brand = 0; //品牌序号
    private String brandName;  //品牌名称
    private FrameLayout container;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ask_trade, container, false);
        return rootView;
    }

    /**
     * Each time the fragment becomes visible while attached, the first page is reloaded with the
     * current filters, replacing whatever was shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded()) {
            seekCarList();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //读取已缓存的城市列表数据，为空时从网络加载
        newCityList = CityDataHolder.getInstance().getCityData();
        //读取已缓存的品牌列表数据，为空时从网络加载
        brandList = CityDataHolder.getInstance().getBrandList();
        // init and initView must run before city(), brand() and the loaders: the menus are
        // anchored on views found in initView, and the loaders' callbacks parse with gson and the
        // Type fields set in init.
        init();
        initView();
        // A null cache means nothing is loaded yet; the fetch builds the menu only when its
        // response arrives, so until then a tap on that filter shows a wait message.
        if (newCityList != null)
            city();
        else
            cityData();
        if (brandList != null)
            brand();
        else
            brandData();
    }

    private void init() {
        gson = new Gson();
        // Anonymous TypeToken subclasses keep the full generic type, which Gson needs to build
        // lists of SeeksCarBean, SaleCityEntity and BrandEntiity instead of untyped elements.
        carType = new TypeToken<ArrayList<SeeksCarBean>>() {
        }.getType();
        cityType = new TypeToken<ArrayList<SaleCityEntity>>() {
        }.getType();
        brandType = new TypeToken<ArrayList<BrandEntiity>>() {
        }.getType();
    }

    private void initView() {
        listview = (XListView) rootView.findViewById(R.id.vehicle_trade_listview);
        // The header row is inflated with a null parent and added before any adapter is set, so it
        // stays above each result list that updateList later installs.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_title_akd, null);
        listview.addHeaderView(headerView);
        listview.setXListViewListener(this);
        listview.setPullRefreshEnable(true);
        listview.setPullLoadEnable(true);
        listview.setVisibility(View.VISIBLE);
        gotoAokangda(headerView);

        rv_brand_screen = (RelativeLayout) rootView.findViewById(R.id.rv_brand_screen);
        rv_other_screen = (RelativeLayout) rootView.findViewById(R.id.rv_other_screen);
        rv_city_screen = (RelativeLayout) rootView.findViewById(R.id.rv_city_screen);
        tv_city_select = (TextView) rootView.findViewById(R.id.tv_city_select);
        tv_brand_select = (TextView) rootView.findViewById(R.id.tv_brand_select);
        tv_other_select = (TextView) rootView.findViewById(R.id.tv_other_select);

        rv_brand_screen.setOnClickListener(this);
        rv_other_screen.setOnClickListener(this);
        rv_city_screen.setOnClickListener(this);
        container = (FrameLayout) rootView.findViewById(R.id.container);
        // The other-select menu needs no downloaded data, so unlike the city and brand menus it is
        // always created here; its callback copies all five chosen values into the fields and
        // reloads page 1.
        mOtherSelectMenuHelper = new OtherSelectMenuHelper(getActivity(), rv_other_screen, new OnConditionMenuClick() {
            @Override
            public void onPopupMenuClick(int body, int inner, int price, int year, int mile) {
                AskTradeFragment.this.body = body;
                AskTradeFragment.this.inner = inner;
                AskTradeFragment.this.price = price;
                AskTradeFragment.this.year = year;
                AskTradeFragment.this.mark = mile;
                seekCarList();
            }
        }, container, tv_other_select);
    }

    private void gotoAokangda(View view) {
        RelativeLayout aokangda = (RelativeLayout) view.findViewById(R.id.rv_aokangda_title);
        aokangda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records an analytics count event keyed by the stored user name, or "unLogin"
                // when no name is stored, before opening AoKangDaActivity.
                CountEvent cEvent = new CountEvent("enter_akd");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(getActivity()))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(getActivity()));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                JAnalyticsInterface.onEvent(getActivity(), cEvent);
                Intent intent = new Intent(getActivity(), AoKangDaActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }


    /**
     * Fetches brands, caches them in CityDataHolder so later visits can skip the request, and
     * builds the brand menu. On failure or an unsuccessful result nothing is built, so
     * mBandMenuHelper stays null and onClick keeps showing the wait message.
     */
    private void brandData() {
        WebServiceUtils.getInstance().carBrandsTrade(0, new JsonHttpResponseHandler() {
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

    private void brand() {
        // The callback stores the tapped position as the brand filter and its label for display,
        // then reloads page 1.
        mBandMenuHelper = new BrandPopWindow(getActivity(), rv_brand_screen, new OnMenuClick() {
            @Override
            public void onPopupMenuClick(int position, String id, String content) {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
                brand = position;
                brandName = content;
                tv_brand_select.setText(brandName);
                seekCarList();
            }
        }, brandList, container,tv_brand_select);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts at the first page; seekCarList sets page to 1 as well.
        page = 1;
        seekCarList();
    }

    @Override
    public void onLoadMore() {
        // page is raised before the request so loadSeekList asks for the next page; its failure
        // handlers lower it back. Example: after page 1, load-more asks for 2; if that fails, page
        // returns to 1 and the next pull asks for 2 again.
        page++;
        loadSeekList();
    }

    private void cityData() {
        // Offline, no request is made and no message is shown; the city menu stays null.
        if (isNetworkConnected()) {

            WebServiceUtils.getInstance().newCityList(1, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (response != null) {
                        ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                        if (apiCallResult.isSuccess()) {
                            newCityList = gson.fromJson(apiCallResult.getDataString(), cityType);
                            CityDataHolder.getInstance().setCityData(newCityList);
                            city();
                        } else {
                            // On an unsuccessful result the server's message is shown and the menu
                            // is not built.
                            ToastUtil.showToast(getActivity(), apiCallResult.getMsg(), 17);
                        }
                    }

                }

                // Each failure overload shows the same load-fail toast, whatever shape the error
                // body has.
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
    }

    /**
     * A city tap stores both the id and the label. The id filters the list; the label is shown.
     */
    private void city() {
        mCityMenuHelper = new NewCityMenuHelper(getActivity(), rv_city_screen, new OnMenuClick() {
            @Override
            public void onPopupMenuClick(int position, String id, String content) {
                Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
                city = id;
                cityName = content;
                tv_city_select.setText(cityName);
                seekCarList();
            }
        }, newCityList, container, tv_city_select);
    }

    /**
     * Always requests page 1 and replaces the whole list. It sends the same city id(s) as
     * loadSeekList ("" for 全国), so every page is filtered alike.
     */
    public void seekCarList() {
        page = 1;
        // A 全国 pick clears only the stored label; the request below still sends city, the id,
        // unchanged.
        if(cityName.equals("全国")){
            cityName="";
        }
        WebServiceUtils.getInstance().seekList(city, brand, price, year, mark, 1, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        // The parsed list becomes the new carList; this reference change is what
                        // lets an in-flight load-more response recognise itself as stale.
                        carList = gson.fromJson(apiCallResult.getDataString(), carType);
                        updateList(carList);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Both failure paths end the refresh spinner so the header does not stay in its
                // loading state; the list keeps its previous contents.
                listview.stopRefresh();
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network failure (no body) arrives here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview.stopRefresh();
            }
        });
    }

    /**
     * A new adapter is built around carList, the same list seekCarList passes in, so items that
     * loadmoreSeekList later appends to carList appear through mAdapter.update.
     */
    private void updateList(List<SeeksCarBean> saleEntities) {
        if (saleEntities.size() == 0) {
            listview.setVisibility(View.GONE);
        } else {
            listview.setVisibility(View.VISIBLE);
        }
        // A page of fewer than 20 items is taken as the last one: 12 results turn pull-to-load
        // off, exactly 20 leave it on.
        if (saleEntities.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
        mAdapter = new VehicleListTradeAdapter(carList, getActivity());
        listview.setAdapter(mAdapter);
        mAdapter.update(saleEntities);
        listview.setVisibility(View.VISIBLE);
        // Scrolls back to the top, since a refresh or a new filter shows a different result set.
        listview.setSelection(0);
        listview.stopRefresh();
    }

    private void loadSeekList() {
        // Snapshot of the list in use when the request starts. Example: page 2 is requested, the
        // user then picks a brand, so carList is replaced and page is 1; the page-2 reply fails
        // the identity check and is ignored.
        final List<SeeksCarBean> target = carList;
        WebServiceUtils.getInstance().seekList(city, brand, price, year, mark, page, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The load-more spinner is stopped before the staleness check, so a dropped
                    // response still clears it.
                    listview.stopLoadMore();
                    if (target != carList) {
                        return;
                    }
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        tempList = gson.fromJson(apiCallResult.getDataString(), carType);
                        loadmoreSeekList(tempList);
                    } else if (getActivity() != null) {
                        Toast.makeText(getActivity(), apiCallResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                listview.stopLoadMore();
                // page is lowered only if no new first page arrived meanwhile; otherwise
                // seekCarList has already reset page to 1 and lowering it would give 0.
                if (target == carList) {
                    page--;
                }
                Toast.makeText(getActivity(), responseString, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A network failure (no body) arrives here.
                super.onFailure(statusCode, headers, throwable, errorResponse);
                listview.stopLoadMore();
                if (target == carList) {
                    page--;
                }
            }
        });
    }

    /**
     * Appends into carList, the list the current adapter holds. carList comes from an earlier
     * successful seekCarList; without one, page 1 is requested instead.
     */
    private void loadmoreSeekList(List<SeeksCarBean> tempEntity) {
        if (carList == null || mAdapter == null) {
            seekCarList();
            return;
        }
        // Appends in arrival order; mAdapter.update then refreshes the view with the grown list.
        for (int i = 0; i < tempEntity.size(); i++) {
            carList.add(tempEntity.get(i));
        }
        mAdapter.update(carList);
        // Same 20-item rule as updateList, applied to the new page alone: after a first page of
        // 20, a second page of 7 turns pull-to-load off.
        if (tempEntity.size() < 20) {
            listview.setPullLoadEnable(false);
        } else {
            listview.setPullLoadEnable(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rv_city_screen:
                // The city and brand menus exist only after their lists load, so a tap before then
                // shows a wait message and nothing else.
                if (mCityMenuHelper == null) {
                    Toast.makeText(getActivity(), "请重新进去加载数据或等待数据加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                // showMenu runs first and isShow is read afterwards, so the icon reflects the
                // state after the tap: open gives the blue icon, closed the down arrow.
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
                mOtherSelectMenuHelper.showMenu();
                if (mOtherSelectMenuHelper.isShow()) {
                    setImage(false, tv_other_select);
                } else {
                    setImage(true, tv_other_select);
                }
                break;
            default:
                break;
        }
    }

    /**
     * true sets the down-arrow icon; false also turns the text blue and sets the blue icon.
     * setBounds is needed because setCompoundDrawables draws a drawable at its own bounds, which
     * are empty until set.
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
    public void onPopupMenuClick(int position, String id, String content) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the activity result to the adapter's share dialog ssoHandler, when both the
        // adapter and that dialog exist.
        if (mAdapter != null && mAdapter.shareDialogFragment != null) {
            mAdapter.shareDialogFragment.ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

}
