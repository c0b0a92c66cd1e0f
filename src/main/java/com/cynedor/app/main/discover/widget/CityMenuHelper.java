/*
 * Builds a drop-down PopupWindow for picking a sale region and reports each choice through
 * OnMenuClick.onPopupMenuClick as a position, an id string and a label. Sale data is either passed
 * in or fetched from the city-list service, then flattened into provinces. The popup shows a
 * province list with a letter side bar and a header that holds the located city, hot cities,
 * favourite cities and a nationwide button; tapping a province swaps in a second panel listing
 * that province's cities. Favourites are loaded when none are passed, and resetFavorCity or
 * udataFavorClick can replace them later, which redraws the favourite grid. A location request
 * started in the constructor fills the located-city label, and showMenu toggles the popup while
 * dimming the container behind it.
 */
package com.cynedor.app.main.discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.adapter.CityFavorAdapter;
import com.cynedor.app.main.discover.adapter.NewCitySortAdapter;
import com.cynedor.app.main.discover.adapter.ProvinceSelectAdapter;
import com.cynedor.app.main.discover.entity.NewCityList;
import com.cynedor.app.main.discover.entity.NewProvincesEntity;
import com.cynedor.app.main.discover.entity.SaleCityEntity;
import com.cynedor.app.main.tool.adapter.CityAdapter;
import com.cynedor.app.main.tool.entity.HotCityEntity;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.AddressUtils;
import com.cynedor.app.utils.CitySortModel;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.PinyinUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.cynedor.app.utils.SideBar;
import com.cynedor.app.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.ta.utdid2.android.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityMenuHelper implements NewCitySortAdapter.UdataFavor {

    private Context mContext;
    private LinearLayout head_item;
    private View topView;
    /**
     * Stays null until initListView builds the header; while it is null, resetFavorCity only
     * stores the list it is given.
     */
    View headView;
    private NewProvincesEntity newCitylist;
    OnMenuClick clickListener;
    private ListView listView;
    CityFavorAdapter favorAdapter;
    /**
     * The favourite-city grid in the header, assigned by favorCityView; initHeadView uses a local
     * of the same name for the hot-city grid.
     */
    GridView mGvCity;
    /**
     * Created in the constructor on both paths, so showMenu and isShow can use it at once; on the
     * fetching path its content view is set only after the city response arrives.
     */
    private PopupWindow popupWindow;
    /**
     * Root of the province and city panels; null until initListView runs, which on the fetching
     * path happens only after the city-list response.
     */
    View dialogView;
    List<HotCityEntity> hotCityList;
    /**
     * Raw sale data, passed in or parsed from the service, and the flattened provinces getProvince
     * builds from it; the province panel indexes mCityList with provincePosition - 1.
     */
    List<SaleCityEntity> newList;
    List<NewProvincesEntity> mCityList;
    /**
     * Favourite cities shared by the header grid and each NewCitySortAdapter. When it holds two or
     * more entries, an extra 全部 entry with id -1 is inserted in place at index 0, so
     * favourite-grid position i maps to favorList index i.
     */
    List<NewCityList> favorList;
    private ListView citylistView;
    /**
     * Names shown in the favourite grid, rebuilt from favorList in the same order each time the
     * favourites change.
     */
    List<String> cityNameList;
    private LinearLayout empty;
    private TextView btn_all_city;
    /**
     * One sort model per province in cityList order, so list position k + 1 (after the header)
     * maps to index k in both this list and cityList.
     */
    private List<CitySortModel> SourceDateList;
    private SideBar sidebar;
    private ProvinceSelectAdapter adapter;
    private int provincePosition = 0;
    private Gson gson = new Gson();
    TextView letter_dialog, dialog_province;
    NewCitySortAdapter newCitySortAdapter;
    private TextView current_city;
    TextView tv_favor_city_item, tv_favor_nocity;
    /**
     * Accumulator for the pipe-joined city ids of a whole province; it is emptied after each
     * report so allProvinceId starts from an empty string.
     */
    private String city = "";
    TextView tv_all_province;
    ImageView iv_cancel_back;
    RelativeLayout rv_province_content;
    LinearLayout lv_city_content;
    WindowManager mWindowManager;
    TextView textView;
    private FrameLayout container;
    TextView tv_city_select;
    /**
     * Gson target type used to parse the city-list response into SaleCityEntity objects.
     */
    private Type cityType;
    Type favorType;
    TextView tvFavor;//关注地
    /**
     * Location starts at once, so locationListener may fire before the header exists. When
     * favorList is null, the favourites request runs alongside building or fetching the city data,
     * and resetFavorCity's headView check decides what reaches the grid. With sale data supplied,
     * the popup is built immediately; otherwise initPopupWindow runs with a null dialogView and
     * getCityInfo installs the content later.
     */
    public CityMenuHelper(Context context, View topView, final OnMenuClick listener, List<SaleCityEntity> mCityList1, List<HotCityEntity> hotCityList1, List<NewCityList> favorList, FrameLayout container, TextView tv_city_select) {
        mContext = context;
        this.topView = topView;
        this.hotCityList = hotCityList1;
        this.newList = mCityList1;
        clickListener = listener;
        this.favorList = favorList;
        this.container = container;
        this.tv_city_select = tv_city_select;
        AddressUtils.initLocationClient(mContext);
        AddressUtils.startLocation(locationListener);
        // The container's foreground serves as a dim layer and must be non-null here; alpha 0
        // leaves it undimmed until showMenu raises it.
        this.container.getForeground().setAlpha(0);
        cityType = new TypeToken<ArrayList<SaleCityEntity>>() {
        }.getType();
        if (this.favorList == null) {
            favoCityData();
        }
        if (newList != null) {
            mCityList = getProvince(newList);
            initListView(listener, hotCityList1, mCityList);
            initPopupWindow();
        } else {
            getCityInfo();
            initPopupWindow();
        }

    }

    /**
     * Inflates the popup layout, fills the province list and its header, and wires every tap
     * handler. filledData must run after sidebar is assigned, because it pushes the index letters
     * into the side bar. Both call sites pass mCityList as cityList, which allProvinceId relies on
     * because it reads mCityList directly.
     */
    private void initListView(OnMenuClick listener, final List<HotCityEntity> hotCityList, final List<NewProvincesEntity> cityList) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_citylist, null);
        listView = (ListView) dialogView.findViewById(R.id.country_lvcountry);
        sidebar = (SideBar) dialogView.findViewById(R.id.sidebar);
        letter_dialog = (TextView) dialogView.findViewById(R.id.letter_dialog);
        sidebar.setTextView(letter_dialog);
        citylistView = (ListView) dialogView.findViewById(R.id.lv_city);
        lv_city_content = (LinearLayout) dialogView.findViewById(R.id.lv_city_content);
        rv_province_content = (RelativeLayout) dialogView.findViewById(R.id.rv_province_content);
        dialog_province = (TextView) dialogView.findViewById(R.id.dialog_province);
        iv_cancel_back = (ImageView) dialogView.findViewById(R.id.iv_cancel_back);
        tv_all_province = (TextView) dialogView.findViewById(R.id.tv_all_province);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);

        SourceDateList = filledData(cityList);
        adapter = new ProvinceSelectAdapter(mContext, SourceDateList);
        // The header takes list position 0 and shifts every province down by one, which all the
        // position - 1 lookups below account for.
        listView.addHeaderView(initHeadView(hotCityList, cityList, favorList));
        listView.setAdapter(adapter);
        initEvents(cityList);
        //获取点击省份成功的回调
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // provincePosition keeps the last tapped list position. The province list has one header
                // view, so province k sits at position k + 1 and 0 means the header. The city and
                // whole-province handlers read provincePosition later.
                provincePosition = position;
                // Position 0 is the header view. Tapping it selects no province, and provincePosition
                // stays 0, so the city and whole-province handlers do nothing.
                if (provincePosition != 0) {
                    // Highlights the tapped province; the adapter's index excludes the header,
                    // hence position - 1.
                    adapter.setNowSelectedIndex(position - 1);
                    // Records the tap with the stored user name, or unLogin when none is stored,
                    // plus the province name; the other tap handlers build their events the same
                    // way.
                    CountEvent cEvent = new CountEvent("onsell_province_click");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    cEvent.addKeyValue("province", cityList.get(position - 1).getProvinces());
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    // A fresh city adapter is made for each province tap and given favorList; its
                    // callback below replaces favorList and redraws the header's favourite grid.
                    newCitySortAdapter = new NewCitySortAdapter(mContext, cityList.get(position - 1).getCityList(), favorList, true);
                    citylistView.setAdapter(newCitySortAdapter);
                    newCitySortAdapter.setUdateFavor(new NewCitySortAdapter.UdataFavor() {
                        @Override
                        public void udataFavorClick(List<NewCityList> list) {
                            // Replaces the shared list, then rebuilds the names: for example,
                            // favourites A and B become 全部, A, B, and the no-city hint is hidden,
                            // while an empty or null list shows the hint instead.
                            favorList = list;
                            cityNameList = new ArrayList<>();
                            if (favorList != null) {
                                if (favorList.size() > 0) {
                                    if (favorList.size() > 1) {
                                        NewCityList newCityList = new NewCityList();
                                        newCityList.setCity_name("全部");
                                        newCityList.setCity_id(-1);
                                        favorList.add(0, newCityList);
                                    }
                                    for (int i = 0; i < favorList.size(); i++) {
                                        cityNameList.add(favorList.get(i).getCity_name());
                                    }
                                    tvFavor.setVisibility(View.VISIBLE);
                                    tv_favor_nocity.setVisibility(View.GONE);
                                } else {
                                    tvFavor.setVisibility(View.VISIBLE);
                                    tv_favor_nocity.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvFavor.setVisibility(View.VISIBLE);
                                tv_favor_nocity.setVisibility(View.VISIBLE);
                            }

                            // Reuses the favourite grid's adapter when it exists, otherwise
                            // creates one and attaches it to the favourite grid.
                            if (favorAdapter != null){
                                favorAdapter.updata(cityNameList);
                                favorAdapter.notifyDataSetChanged();
                            }else {
                                favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
                                mGvCity.setAdapter(favorAdapter);
                                favorAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    dialog_province.setText(cityList.get(position - 1).getProvinces());
                    // Switches from the province panel to the city panel.
                    isVisable(false);
                }


            }
        });
        //获取点击城市成功的回调
        citylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only acts after a province tap has set provincePosition. The city list shown belongs
                // to cityList.get(provincePosition - 1), so position indexes that province's city list
                // directly.
                if (provincePosition != 0) {
                    CountEvent cEvent = new CountEvent("onsell_city_select");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    cEvent.addKeyValue("city", cityList.get(provincePosition - 1).getCityList().get(position).getCity_name());
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    // Reports the city's position within its province, its id as a string and its
                    // name. Switching back to the province panel afterwards means the next opening
                    // starts at the province list.
                    clickListener.onPopupMenuClick(position, cityList.get(provincePosition - 1).getCityList().get(position).getCity_id() + "", cityList.get(provincePosition - 1).getCityList().get(position).getCity_name());
                    popupWindow.dismiss();
                    city = "";
                    isVisable(true);
                }

            }
        });
        // The back arrow in the city panel returns to the province list without reporting
        // anything.
        iv_cancel_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVisable(true);
            }
        });
        // Picks the whole province. The reported id string is all of its city ids joined by |, and
        // the position is the province's list position counting the header, e.g. 3 for the third
        // province.
        tv_all_province.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (provincePosition != 0) {
                    isVisable(true);
                    // Must run before the report so that city holds the joined ids; city is
                    // cleared again right after.
                    allProvinceId();
                    CountEvent cEvent = new CountEvent("onsell_province_select");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    cEvent.addKeyValue("province", cityList.get(provincePosition - 1).getProvinces());
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    clickListener.onPopupMenuClick(provincePosition, city, cityList.get(provincePosition - 1).getProvinces());
                    city = "";
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 省份下面的所有市的Id
     */
    private void allProvinceId() {
        // Joins every city id of the chosen province with "|", e.g. ids 101, 102, 103 give
        // "101|102|103". city is appended to, so callers reset it to "" after each use. Requires
        // provincePosition >= 1.
        if (mCityList != null && mCityList.get(provincePosition - 1).getCityList() != null) {
            for (int j = 0; j < mCityList.get(provincePosition - 1).getCityList().size(); j++) {
                city = city + mCityList.get(provincePosition - 1).getCityList().get(j).getCity_id() + "|";
            }
            // Drops the trailing |; a province with an empty city list leaves city empty, so the
            // substring is skipped.
            if (!StringUtils.isEmpty(city)) {
                city = city.substring(0, city.length() - 1);
            }

        }
    }

    /**
     * true shows the province panel and hides the city panel; false does the reverse.
     */
    private void isVisable(boolean tag) {
        if (tag) {
            rv_province_content.setVisibility(View.VISIBLE);
            lv_city_content.setVisibility(View.GONE);
        } else {
            rv_province_content.setVisibility(View.GONE);
            lv_city_content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化右侧导航栏并且实现右侧导航有几个字母，并且获取点击的位置，到adapter里面实现相应的功能
     *
     * @param cityList
     */
    private void initEvents(final List<NewProvincesEntity> cityList) {
        // Maps a side-bar letter to the first province with that sort letter through the adapter.
        // The returned index excludes the header, so one is added before scrolling, and an answer
        // of -1 jumps to the header at position 0.
        sidebar.setOnTouchingLetterChangedListener(
                new SideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // 该字母首次出现的位置
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position + 1);
                        } else {
                            listView.setSelection(0);
                        }
                    }
                });

    }


    /**
     * Builds one sort model per province in input order, without reordering, and collects the
     * distinct first letters for the side bar. A province whose pinyin does not start with A–Z
     * gets no sort letter and adds no index entry. The index is sorted, then 当 and 热 are placed in
     * front, so provinces starting with G and A yield 当, 热, A, G.
     */
    private List<CitySortModel> filledData(List<NewProvincesEntity> date) {
        List<CitySortModel> mSortList = new ArrayList<CitySortModel>();
        ArrayList<String> indexString = new ArrayList<String>();

        for (int i = 0; i < date.size(); i++) {
            CitySortModel sortModel = new CitySortModel();
            sortModel.setName(date.get(i).getProvinces());
            String pinyin;
            // 重庆 gets a fixed pinyin instead of the converter's output, so it is indexed under C.
            if (date.get(i).getProvinces().equals("重庆")) {
                pinyin = "CHONGQING";
            } else {
                pinyin = PinyinUtils.getPingYin(date.get(i).getProvinces());
            }
            // 汉字转换成拼音
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!indexString.contains(sortString)) {
                    indexString.add(sortString);
                }
            }

            mSortList.add(sortModel);
        }
        // 对返回的首字母进行排序
        Collections.sort(indexString);
        // 向首字母中添加当前Gps和热门城市
        indexString.add(0, "当");
        indexString.add(1, "热");
        // Side effect: replaces the side bar's letters, so sidebar must already be bound.
        sidebar.setIndexText(indexString);
        return mSortList;
    }


    /**
     * 初始化ListView的头部
     */
    private View initHeadView(final List<HotCityEntity> hotCityList, final List<NewProvincesEntity> cityList, List<NewCityList> favorList) {
        // Builds the header shown above the provinces, holding the located city, the hot-city
        // grid, the nationwide button and the favourite grid. The parameters shadow fields of the
        // same names, and favorList here is the field's list at the time of the only call.
        headView = LayoutInflater.from(mContext).inflate(R.layout.headview_new_girview, null);
        tv_favor_city_item = (TextView) headView.findViewById(R.id.tv_favor_city_item);
        tv_favor_nocity = (TextView) headView.findViewById(R.id.tv_favor_nocity);
        head_item = (LinearLayout) headView.findViewById(R.id.item_container);
        btn_all_city = (TextView) headView.findViewById(R.id.btn_all_city);
        tv_favor_city_item.setVisibility(View.VISIBLE);
        head_item.setVisibility(View.VISIBLE);
        // 获取头部view中的自动定位
        current_city = (TextView) headView.findViewById(R.id.btn_city_name);
        current_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searches every province's cities for an exact name match with locCity. Each
                // match is reported with position 0 and closes the popup; with no match the popup
                // stays open. Until locCity is known, a toast says location is in progress.
                if (!TextUtils.isEmpty(locCity)) {
                    for (int i = 0; i < cityList.size(); i++) {
                        if (cityList.get(i).getCityList() == null) continue;
                        for (NewCityList newCityList : cityList.get(i).getCityList()) {
                            if (locCity.equals(newCityList.getCity_name())) {
                                clickListener.onPopupMenuClick(0, newCityList.getCity_id() + "", newCityList.getCity_name());
                                popupWindow.dismiss();
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(mContext, "正在定位...");
                }


            }
        });
        // These locals hide the fields mGvCity and cityNameList, which belong to the favourite
        // grid; this grid and name list serve the hot cities only.
        GridView mGvCity = (GridView) headView.findViewById(R.id.gv_hot_city);
        List<String> cityNameList = new ArrayList<>();
        if (hotCityList != null) {
            if (hotCityList.size() > 0) {
                for (int i = 0; i < hotCityList.size(); i++) {
                    cityNameList.add(hotCityList.get(i).getCity_name());
                }
                // An adapter is attached only for a non-empty list, but the click listener is set
                // for any non-null list.
                CityAdapter adapter = new CityAdapter(mContext, R.layout.gridview_item, cityNameList);
                mGvCity.setAdapter(adapter);
            }
            mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CountEvent cEvent = new CountEvent("onsell_hot_city");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    cEvent.addKeyValue("hot_city", hotCityList.get(position).getCity_name());
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    // Grid position matches the hotCityList index because the names were added in
                    // list order.
                    clickListener.onPopupMenuClick(position, hotCityList.get(position).getCity_id() + "", hotCityList.get(position).getCity_name());
                    popupWindow.dismiss();
                }
            });
        }

        btn_all_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nationwide choice: position 0, an empty id and the label 全国.
                clickListener.onPopupMenuClick(0, "", "全国");
                popupWindow.dismiss();
            }
        });
        // Sets the mGvCity, tvFavor, cityNameList and favorAdapter fields that later favourite
        // updates reuse.
        favorCityView(headView, favorList);
        return headView;
    }

    /**
     * Fills the header's favourite grid from favorList1. The 全部 entry goes into the field
     * favorList, which at the only call site is the same list as favorList1, so the names loop
     * picks it up: favourites A and B give 全部, A, B. A null list shows both the title and the
     * no-city hint; an empty list shows the hint.
     */
    private void favorCityView(View headView, List<NewCityList> favorList1) {
        mGvCity = (GridView) headView.findViewById(R.id.gv_favor_city);
        tvFavor = (TextView) headView.findViewById(R.id.tv_favor_city_item);
        mGvCity.setVisibility(View.VISIBLE);
        cityNameList = new ArrayList<>();
        if (favorList1 != null) {
            if (favorList1.size() > 0) {
                if (favorList1.size() > 1) {
                    NewCityList newCityList = new NewCityList();
                    newCityList.setCity_name("全部");
                    newCityList.setCity_id(-1);
                    favorList.add(0, newCityList);
                }
                for (int i = 0; i < favorList1.size(); i++) {
                    cityNameList.add(favorList1.get(i).getCity_name());
                }
                tvFavor.setVisibility(View.VISIBLE);
            } else {
                tv_favor_nocity.setVisibility(View.VISIBLE);
            }
        } else {
            tvFavor.setVisibility(View.VISIBLE);
            tv_favor_nocity.setVisibility(View.VISIBLE);
        }
        favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
        mGvCity.setAdapter(favorAdapter);
        mGvCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click on 全部, meaning position 0 with two or more favourites, reports its id -1
                // labelled 关注地. Any other click reports the entry's own id and name. The popup
                // closes even when favorList is null, in which case nothing is reported.
                if (favorList != null) {
                    CountEvent cEvent = new CountEvent("onsell_favor_city");
                    if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    } else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    if (favorList.size() > 1) {
                        if (position == 0) {
                            cEvent.addKeyValue("favor_city", "关注地");
                            clickListener.onPopupMenuClick(position, favorList.get(position).getCity_id() + "", "关注地");
                        } else {
                            cEvent.addKeyValue("favor_city", favorList.get(position).getCity_name());
                            clickListener.onPopupMenuClick(position, favorList.get(position).getCity_id() + "", favorList.get(position).getCity_name());
                        }
                    } else {
                        cEvent.addKeyValue("favor_city", favorList.get(position).getCity_name());
                        clickListener.onPopupMenuClick(position, favorList.get(position).getCity_id() + "", favorList.get(position).getCity_name());
                    }

                    JAnalyticsInterface.onEvent(mContext, cEvent);
                }
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 获取所有的省份
     *
     * @param cityList
     * @return
     */
    private List<NewProvincesEntity> getProvince(List<SaleCityEntity> cityList) {
        // Flattens each entity's province list into one list, keeping order; for example, two
        // entities with 2 and 3 provinces give 5 entries. Cities are copied into new NewCityList
        // objects that hold only a name and an id. A province whose source city list is null never
        // gets setCityList called, and the header's location search skips it.
        List<NewProvincesEntity> newProviceList = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            for (int j = 0; j < cityList.get(i).getProvinceList().size(); j++) {
                NewProvincesEntity province = new NewProvincesEntity();
                province.setProvinces(cityList.get(i).getProvinceList().get(j).getProvince());
                List<NewCityList> cityListBeanLists = cityList.get(i).getProvinceList().get(j).getCityList();
                if (cityListBeanLists != null) {
                    List<NewCityList> citiesList = new ArrayList<>();
                    for (NewCityList cityListBean : cityListBeanLists) {
                        NewCityList city = new NewCityList();
                        city.setCity_name(cityListBean.getCity_name());
                        city.setCity_id(cityListBean.getCity_id());
                        citiesList.add(city);
                    }
                    province.setCityList(citiesList);
                }
                newProviceList.add(province);
            }
        }
        return newProviceList;
    }

    /**
     * 获取所有的城市
     */
    private void getCityInfo() {
        // Fetches the sale city list when none was passed in. On success it parses the data with
        // cityType, flattens it, builds the panels and installs them into the popup the
        // constructor already created; an unsuccessful result shows the server's message. The
        // failure handlers for array, object and text error bodies each close the waiting dialog
        // and show a load-failure toast.
        WebServiceUtils.getInstance().cityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ProgressUtil.closeWaittingDialog();
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        newList = gson.fromJson(apiCallResult.getDataString(), cityType);
                        mCityList = getProvince(newList);
                        initListView(clickListener, hotCityList, mCityList);
                        popupWindow.setContentView(dialogView);
                    } else {
                        ToastUtil.showToast(mContext, apiCallResult.getMsg(), Gravity.CENTER);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ProgressUtil.closeWaittingDialog();
                Toast.makeText(mContext, mContext.getString(R.string.msg_load_fail), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * 初始化PopuWindow
     */
    private void initPopupWindow() {
        // Full width with a fixed height of 420dp converted to pixels, and focusable so it takes
        // input. Together with the background drawable, the outside-touchable flag lets a touch
        // outside dismiss the popup.
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setHeight(DensityUtil.dip2px(mContext, 420.0F));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes showMenu: removes the dim, hides the container, and restores the selector
                // label's colour and down arrow.
                if (container != null) {
                    container.getForeground().setAlpha(0);
                    container.setVisibility(View.GONE);
                    tv_city_select.setTextColor(Color.parseColor("#323232"));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.back_down);
                    // setCompoundDrawables draws nothing without bounds, so the drawable's
                    // intrinsic size is applied first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_city_select.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
    }

    /**
     * 获取关注城市数据
     */
    public void favoCityData() {
        // Requests the favourite cities. A successful result goes through resetFavorCity, an
        // unsuccessful one leaves favorList as an empty list, and a network failure changes
        // nothing. If the header is not built yet, resetFavorCity only stores the list, and a
        // header built afterwards reads it.
        WebServiceUtils.getInstance().favorCityList(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                    if (apiCallResult.isSuccess()) {
                        favorType = new TypeToken<ArrayList<NewCityList>>() {
                        }.getType();
                        // Redraws the header built meanwhile: resetFavorCity puts "全部" first when
                        // there are two or more favourites and shows or hides the no-city hint.
                        resetFavorCity(gson.fromJson(apiCallResult.getDataString(), favorType));
                    } else {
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
     * 显示popupWindows
     */
    public void showMenu() {
        // Toggles the popup. Opening shows it under topView with a 2-pixel vertical offset and
        // dims the container to alpha 120 of 255. Closing relies on the dismiss listener to clear
        // the dim.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            container.setVisibility(View.GONE);
            //如果正在显示，则隐藏窗口
        } else {
            container.setVisibility(View.VISIBLE);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.showAsDropDown(topView, 0, 2);
            if (container != null) {
                container.getForeground().setAlpha(120);
            }
        }
    }


    //popupWindow是否正在显示
    public boolean isShow() {
        return popupWindow.isShowing();
    }

    /**
     * Public entry for replacing the favourites from outside. The list is always stored, but the
     * grid is redrawn only once the header exists. Null empties the grid and leaves the hint as it
     * was; a list is treated like the header's first fill, so one favourite A shows just A and
     * hides the hint, while none shows the hint.
     */
    public void resetFavorCity(List<NewCityList> restFavorList) {
        favorList = restFavorList;
        if (headView == null) {
            return;
        }
        if (restFavorList == null) {
            cityNameList = new ArrayList<>();
            if (favorAdapter != null){
                favorAdapter.updata(cityNameList);
                favorAdapter.notifyDataSetChanged();
            }else {
                favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
                mGvCity.setAdapter(favorAdapter);
                favorAdapter.notifyDataSetChanged();
            }
        } else {
            cityNameList = new ArrayList<>();
            if (favorList.size() > 0) {
                if (favorList.size() > 1) {
                    NewCityList newCityList = new NewCityList();
                    newCityList.setCity_name("全部");
                    newCityList.setCity_id(-1);
                    favorList.add(0, newCityList);
                }
                for (int i = 0; i < favorList.size(); i++) {
                    cityNameList.add(favorList.get(i).getCity_name());
                }
                tvFavor.setVisibility(View.VISIBLE);
                tv_favor_nocity.setVisibility(View.GONE);
            } else {
                tvFavor.setVisibility(View.VISIBLE);
                tv_favor_nocity.setVisibility(View.VISIBLE);
            }
            if (favorAdapter != null){
                favorAdapter.updata(cityNameList);
                favorAdapter.notifyDataSetChanged();
            }else {
                favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
                mGvCity.setAdapter(favorAdapter);
                favorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list keeps the previous favorList but first empties the grid; then, if favorList is
     * non-null, the grid is rebuilt from it, so a null call with a stored list shows that list
     * again. A non-null list replaces favorList and is shown with 全部 first when it has two or more
     * entries.
     */
    @Override
    public void udataFavorClick(List<NewCityList> list) {
        if (list != null) {
            favorList = list;
        }
        if (list == null) {
            cityNameList = new ArrayList<>();
            if (favorAdapter != null){
                favorAdapter.updata(cityNameList);
                favorAdapter.notifyDataSetChanged();
            }else {
                favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
                mGvCity.setAdapter(favorAdapter);
                favorAdapter.notifyDataSetChanged();
            }
        }
        if (favorList != null) {
            cityNameList = new ArrayList<>();
            if (favorList.size() > 0) {
                if (favorList.size() > 1) {
                    NewCityList newCityList = new NewCityList();
                    newCityList.setCity_name("全部");
                    newCityList.setCity_id(-1);
                    favorList.add(0, newCityList);
                }
                for (int i = 0; i < favorList.size(); i++) {
                    cityNameList.add(favorList.get(i).getCity_name());
                }
                tvFavor.setVisibility(View.VISIBLE);
                tv_favor_nocity.setVisibility(View.GONE);
            } else {
                tvFavor.setVisibility(View.VISIBLE);
                tv_favor_nocity.setVisibility(View.VISIBLE);
            }
            if (favorAdapter != null){
                favorAdapter.updata(cityNameList);
                favorAdapter.notifyDataSetChanged();
            }else {
                favorAdapter = new CityFavorAdapter(mContext, R.layout.gridview_item, cityNameList);
                mGvCity.setAdapter(favorAdapter);
                favorAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 当前定位城市
     */
    private String locCity;
    /**
     * Receives the location updates started in the constructor; locCity feeds the header's
     * located-city click.
     */
    private AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            // 去掉城市名末尾的“市”字；定位失败时城市名为空
            String cityName = loc.getCity();
            // Strips a trailing 市, e.g. a three-character name ending in 市 becomes its first
            // two characters.
            locCity = TextUtils.isEmpty(cityName) ? "" : (cityName.endsWith("市") ? cityName.substring(0, cityName.length() - 1) : cityName);
            // Before the header exists, only locCity is stored and stopLocation is not called.
            // Once a name is shown in the label, location updates are stopped.
            if (current_city != null) {
                if (TextUtils.isEmpty(locCity)) {
                    current_city.setText("定位中...");
                } else {
                    current_city.setText(locCity);
                    AddressUtils.stopLocation();
                }
            }
        }
    };
}
