/*
 * Shows vehicle reports in four swipeable tabs and adds a search bar whose text is pushed into
 * every tab. onActivityCreated first reads the tab titles and builds the page array, then finds
 * the views, then wires the listeners and sets the pager adapter. The adapter creates each tab
 * lazily as a NewVehicleReportFragment with its own "status" argument. It also records every
 * created or restored page in vehicleReportFragments, which the search, refresh and reset methods
 * iterate over. isFirstTimeLoad, shouldRefreshCurrentTab and isSearchMode are shared across the
 * lifecycle callbacks and the search listeners to decide when the visible tab reloads.
 */
package com.cynedor.app.main.report;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.report.fragment.NewVehicleReportFragment;
import com.cynedor.app.utils.InputTools;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ReportFragment extends BaseFragment {

    private String TAG = "ReportFragment";
    private CustomViewPager customViewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private MaterialEditText met_vin;
    private LinearLayout search_linear_view;
    private TextView tv_search;

    private Context context;

    private String[] tabs_title;
    private View rootView;
    private NewVehicleReportFragment hasGeneratedReportFragment;
    private NewVehicleReportFragment hasSummitedReportFragment;
    private NewVehicleReportFragment unsummitReportFragment;
    private NewVehicleReportFragment backReportFragment;

    private NewVehicleReportFragment[] vehicleReportFragments;
    private TextWatcher searchTextWatcher;

    private boolean btn_search = false;
    private DisplayMetrics dm;
    private boolean isSearchMode = false;
    /**
     * Stays true until the fragment first becomes visible. While it is true, onResume does
     * nothing, and resetData sets it back to true.
     */
    private boolean isFirstTimeLoad = true;
    // 首次恢复时不刷新，之后每次onResume才刷新当前tab
    public boolean shouldRefreshCurrentTab = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.v(TAG, "setUserVisibleHint=" + isAdded());
        if (isVisibleToUser && isAdded()) {
            if (isFirstTimeLoad) {
                if (vehicleReportFragments[customViewPager.getCurrentItem()] != null) {
                    LogUtils.v(TAG, "customViewPager" + vehicleReportFragments[customViewPager.getCurrentItem()]);
                    vehicleReportFragments[customViewPager.getCurrentItem()].reloadData();
                }
                isFirstTimeLoad = false;
            }
        }
    }

    @Override
    public void onResume() {
        // Example: after the first visible hint, the first qualifying onResume only sets
        // shouldRefreshCurrentTab, and every later one reloads the current tab while the fragment
        // is visible. All of this needs a login, a network connection and isFirstTimeLoad already
        // false.
        super.onResume();
        LogUtils.v(TAG, "onResume" + getUserVisibleHint());
        if (hasLogined() && !isFirstTimeLoad && isNetworkConnected()) {
            if (isAdded()) {
                if (shouldRefreshCurrentTab && getUserVisibleHint()) {
                    currentTabRefresh(customViewPager.getCurrentItem());
                }
            }
            shouldRefreshCurrentTab = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.v(TAG, "onCreateView");
        // The inflated root is kept because initView looks up every child view through it, after
        // this method has returned.
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters. init must run before loadView, because the adapter set there reads
        // tabs_title in getCount and writes into vehicleReportFragments. initView must run before
        // loadView, because loadView sets listeners on the views it finds.
        super.onActivityCreated(savedInstanceState);
        init();
        initView();
        loadView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void init() {
        // The application context outlives this fragment, and it is used only for the
        // empty-keyword toast in search.
        context = getActivity().getApplicationContext();

        dm = getResources().getDisplayMetrics();

        tabs_title = getResources().getStringArray(R.array.report_title);

        // There are four slots to match the four cases in getItem. They stay null until the
        // adapter creates or restores that page, so every caller must check for null.
        // report_title must have exactly four entries, or getItem returns null for the extra positions.
        vehicleReportFragments = new NewVehicleReportFragment[]{hasGeneratedReportFragment, hasSummitedReportFragment,
                unsummitReportFragment, backReportFragment};
    }

    private void initView() {
        customViewPager = (CustomViewPager) rootView.findViewById(R.id.fragment_report_viewpager);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.fragment_report_tabs);
        met_vin = (MaterialEditText) rootView.findViewById(R.id.fragment_report_met_vin);
        search_linear_view = (LinearLayout) rootView.findViewById(R.id.linear_report_search);
        tv_search = (TextView) rootView.findViewById(R.id.fragment_report_tv_search);
    }

    /**
     * Hiding the bar clears the text, and the text watcher then takes every tab out of search
     * mode. Each call replaces its text watcher and the key and editor listeners.
     */
    public void searchVin(Boolean search) {
        // Showing the bar keeps any text already typed. Hiding it clears the text and hides the
        // keyboard, so no stale keyword remains for the next time it is shown.
        if (search) {
            search_linear_view.setVisibility(View.VISIBLE);
        } else {
            search_linear_view.setVisibility(View.GONE);
            met_vin.setText("");
            InputTools.HideKeyboard(met_vin);
        }

        met_vin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Search runs on the key-up of Enter. Returning false lets the key event continue
                // to the field's normal handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // 当在EditText中按回车键时,获取EditText对象的内容
                    search();
                }
                switch (event.getAction()) {
                    case KeyEvent.KEYCODE_ENTER:
                        search();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // The previous watcher is removed before the new one is added, so repeated calls do not
        // leave several copies of this watcher attached.
        met_vin.removeTextChangedListener(searchTextWatcher);
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field by any route ends search mode in every created tab. That
                // includes the user deleting the text and the setText("") calls in this class.
                if (s.length() == 0) {
                    tabStopSearchMode();
                }
            }

        };
        met_vin.addTextChangedListener(searchTextWatcher);

        met_vin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean flag = false;
                // Only the keyboard's search action is consumed, by returning true. Other editor
                // actions fall through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    flag = true;
                }

                return flag;
            }
        });
    }

    private void loadView() {
        // This watcher is attached once for the fragment's view and is not removed by searchVin.
        // Emptying the field here ends search mode the same way.
        met_vin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    tabStopSearchMode();
                }
            }

        });

        met_vin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    flag = true;
                }
                return flag;
            }
        });

        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search button only works with a network connection. The Enter key and
                // keyboard search actions call search without this check.
                if (isNetworkConnected()) {
                    search();
                }
            }
        });

        customViewPager.setPagingEnabled(true);
        // The limit is above the four-page count, so the pager creates every page and keeps it
        // attached. After the first layout, every slot in vehicleReportFragments is filled.
        customViewPager.setOffscreenPageLimit(6);
        // Pages are held by the activity's fragment manager, which can restore them without
        // calling getItem. That is why instantiateItem also records them.
        customViewPager.setAdapter(new MyPagerAdapter(getActivity().getSupportFragmentManager()));

        pagerSlidingTabStrip.setViewPager(customViewPager);

        setTabsValue();

    }

    /**
     * 设置Tab的属性 ( 不包括Tab的title )
     */
    private void setTabsValue() {

        pagerSlidingTabStrip.setTabBackground(R.color.white);

        pagerSlidingTabStrip.setShouldExpand(true);// 设置标签是否填满

        pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.line_bg_gray_1));
        // Sizes are converted to pixels with the screen's display metrics, and the int cast
        // truncates. For example, at density 2.0 the 1dp underline becomes 2px and the 4dp
        // indicator 8px.
        pagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, dm));
        /**
         * 被选tab上面的横线效果
         */
        pagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, dm));
        /**
         * 字体大小
         */
        pagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, dm));
        pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.app_basic_blue));
        pagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.text_blue_3));
        pagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.app_basic_blue));
        pagerSlidingTabStrip.setTabBackground(0);
    }

    /**
     * Every created tab gets the current keyword. Only the tab at postion refreshes its list now;
     * the others just hold the keyword. The bounds and null checks skip the refresh when that page
     * has not been created yet.
     */
    private void tabSearchMode(int postion) {
        LogUtils.v(TAG, "tabSearchMode");
        for (int i = 0; i < vehicleReportFragments.length; i++) {
            if (vehicleReportFragments[i] != null) {
                vehicleReportFragments[i].startSearchMode(met_vin.getText().toString());
            }
        }
        if (postion < vehicleReportFragments.length && vehicleReportFragments[postion] != null) {
            LogUtils.v(TAG, "customViewPager" + vehicleReportFragments[customViewPager.getCurrentItem()]);
            vehicleReportFragments[postion].listRefresh();
        } else {
            LogUtils.v(TAG, "vehicleReportFragments = null");
        }
    }

    private void tabStopSearchMode() {
        // Only isSearchMode is reset here; the text field is left alone. Callers reach this either
        // through the empty-text watchers or after clearing the text themselves.
        isSearchMode = false;
        for (int i = 0; i < vehicleReportFragments.length; i++) {
            if (vehicleReportFragments[i] != null) {
                vehicleReportFragments[i].stopSearchMode();
            }
        }
    }

    private void firstTimeLoad(int position) {
        if (vehicleReportFragments[position] != null) {
            LogUtils.v(TAG, "customViewPager" + vehicleReportFragments[customViewPager.getCurrentItem()]);
            vehicleReportFragments[position].firstTimeLoad();
        } else {
            LogUtils.v(TAG, "vehicleReportFragments = null");
        }
    }

    private void search() {
        // Example: if the text is "", a toast asks for a keyword, search mode stays off and focus
        // returns to the field so the user can type. Any non-empty text, even a single space,
        // starts search mode on the current tab.
        if (met_vin.getText().toString().length() > 0) {
            hideKeyboard();
            isSearchMode = true;
            tabSearchMode(customViewPager.getCurrentItem());

        } else {
            Toast.makeText(context, R.string.please_input_keyword, Toast.LENGTH_SHORT).show();
            isSearchMode = false;
            met_vin.requestFocus();
        }
    }

    public void resetData() {
        // Puts the fragment back to its first-load state. The next visible hint then reloads
        // again, and onResume skips one cycle before refreshing. Clearing the search text fires
        // the watchers, which take the tabs out of search mode.
        if (isAdded()) {
            isFirstTimeLoad = true;
            shouldRefreshCurrentTab = false;
            if (isSearchMode) {
                isSearchMode = false;
                met_vin.setText("");
            }
            customViewPager.setCurrentItem(0);
            for (int i = 0; i < vehicleReportFragments.length; i++) {
                // Pages that are created but no longer added to the fragment manager are skipped.
                // Only attached pages have their data reset.
                if (vehicleReportFragments[i] != null && (vehicleReportFragments[i]).isAdded()) {
                    vehicleReportFragments[i].resetData();
                }
            }
        }
    }

    public void changeTab(int index) {
        // Clearing the text ends search mode through the watchers before the tab changes. So the
        // target tab shows its normal, unfiltered list.
        if (isSearchMode) {
            met_vin.setText("");
        }
        // Moving to another index is left to the pager. Asking for the index already shown reloads
        // it directly. For example, changeTab(2) while tab 2 is visible calls reloadData on slot
        // 2, and for index 5 it does nothing.
        if (index != customViewPager.getCurrentItem()) {
            customViewPager.setCurrentItem(index);
        } else if (index < vehicleReportFragments.length && vehicleReportFragments[index] != null) {
            vehicleReportFragments[index].reloadData();
        }
    }

    public void currentTabRefresh(int postion) {
        LogUtils.v(TAG, "currentTabRefresh");
        // onResume passes the pager's current item here. The null check covers a page the adapter
        // has not created yet.
        if (vehicleReportFragments[postion] != null) {
            LogUtils.v(TAG, "customViewPager" + vehicleReportFragments[customViewPager.getCurrentItem()]);
            vehicleReportFragments[postion].reloadData();
        } else {
            LogUtils.v(TAG, "vehicleReportFragments = null");
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and the page count both come from the report_title string array, so the
            // number of tabs equals that array's length.
            return tabs_title[position];
        }

        @Override
        public int getCount() {
            return tabs_title.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page restored by the FragmentManager skips getItem, so its slot is filled here.
            Object item = super.instantiateItem(container, position);
            // Only report pages whose position falls within the array's four slots are recorded.
            // Any other object from the superclass is returned unchanged.
            if (item instanceof NewVehicleReportFragment && position < vehicleReportFragments.length) {
                vehicleReportFragments[position] = (NewVehicleReportFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Each page is built only once per fragment instance. Later calls return the
                    // same instance. The isSearchMode argument records the search state only at
                    // the moment the page is created, and later changes reach it through
                    // startSearchMode and stopSearchMode.
                    if (hasGeneratedReportFragment == null) {
                        hasGeneratedReportFragment = new NewVehicleReportFragment();
                        Bundle bundle = new Bundle();
                        // Each tab's status string is passed unchanged to its page as the "status"
                        // argument. Tabs 1, 2 and 3 pass several codes joined by '|'.
                        bundle.putString("status", "101");
                        bundle.putBoolean("isSearchMode", isSearchMode);
                        hasGeneratedReportFragment.setArguments(bundle);
                        vehicleReportFragments[0] = hasGeneratedReportFragment;
                    }
                    fragment = hasGeneratedReportFragment;
                    break;
                case 1:
                    if (hasSummitedReportFragment == null) {
                        hasSummitedReportFragment = new NewVehicleReportFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "102|105|106|107|108");
                        bundle.putBoolean("isSearchMode", isSearchMode);
                        hasSummitedReportFragment.setArguments(bundle);
                        vehicleReportFragments[1] = hasSummitedReportFragment;
                    }
                    fragment = hasSummitedReportFragment;
                    break;
                case 2:
                    if (unsummitReportFragment == null) {
                        unsummitReportFragment = new NewVehicleReportFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "103|200");
                        bundle.putBoolean("isSearchMode", isSearchMode);
                        unsummitReportFragment.setArguments(bundle);
                        vehicleReportFragments[2] = unsummitReportFragment;
                    }
                    fragment = unsummitReportFragment;
                    break;
                case 3:
                    if (backReportFragment == null) {
                        backReportFragment = new NewVehicleReportFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "104|500|109|111|110|501");
                        bundle.putBoolean("isSearchMode", isSearchMode);
                        backReportFragment.setArguments(bundle);
                        vehicleReportFragments[3] = backReportFragment;
                    }
                    fragment = backReportFragment;
                    break;
            }

            return fragment;
        }
    }
}
