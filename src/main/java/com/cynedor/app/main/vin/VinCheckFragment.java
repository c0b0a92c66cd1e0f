/*
 * Hosts two query pages in a swipeable pager with a styled tab strip: page 0 is a NewVinFragment
 * and page 1 an InsuranceCheckFragment, with titles from a string array. onCreateView only
 * inflates the layout; onActivityCreated then finds the views, creates the pages, attaches the
 * adapter and styles the strip, in that order. The public methods forward calls from the host
 * activity to the page fields, switching tabs first where needed. onActivityResult turns specific
 * request and result code pairs into tab changes on MainActivity or into a congratulation dialog.
 */
package com.cynedor.app.main.vin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.MainActivity;
import com.cynedor.app.main.profile.entity.UpdateDialogOperate;
import com.cynedor.app.main.vin.fragment.NewVinFragment;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.cynedor.app.view.dialog.CongratulationDialog;

/**
 * 查询条码
 */
public class VinCheckFragment extends BaseFragment {
    /**
     * Screen metrics used to convert the dip and sp sizes in setTabsValue into pixels.
     */
    private DisplayMetrics dm;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private CustomViewPager mCustomViewPager;
    private String[] tabs_title;
    private TextView tv_home_empty;
    private NewVinFragment vinFragment;
    private com.cynedor.app.main.vin.fragment.InsuranceCheckFragment insuranceFragment;
    private Context mContext;
    private CongratulationDialog mTipeDialog;
    private WindowManager mWindowManager;
    private FrameLayout container;
    GestureDetector detector;
    String tipe1, tipe2;
    View rootView;

    /**
     * Set true after the first qualifying onResume, so a refresh can happen only from a later
     * resume.
     */
    public boolean shouldRefreshCurrentTab = false;
    private boolean isFirstTimeLoad = true;

    public VinCheckFragment() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first call that arrives while visible and attached clears isFirstTimeLoad;
        // onResume refreshes only while that flag is still true.
        if (isVisibleToUser && isAdded() && isFirstTimeLoad) {
            if (vinFragment != null && mCustomViewPager.getCurrentItem() == 0) {
            }
            isFirstTimeLoad = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.home_center_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the views must exist before loadView uses the pager and strip, and init
        // must fill tabs_title and dm before the adapter counts pages and setTabsValue converts
        // sizes.
        initView(rootView);
        init();
        loadView();
        mWindowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        currentTabRefresh(mCustomViewPager.getCurrentItem());
    }

    private void initView(View view) {
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.home_tab);
        mCustomViewPager = (CustomViewPager) view.findViewById(R.id.home_viewpager);
        tv_home_empty = (TextView) view.findViewById(R.id.tv_home_empty);
        // The empty-state text view is shown only on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 5.0 以上
            tv_home_empty.setVisibility(View.VISIBLE);
        } else {
            // 5.0以下
            tv_home_empty.setVisibility(View.GONE);
        }
        mCustomViewPager.setPagingEnabled(true);
    }

    public void updateData() {
        if (vinFragment != null) {
            vinFragment.updateData();
        }
    }

    private void init() {
        // The pages are created here and handed out by getItem; instantiateItem keeps these fields
        // on the instances shown in the pager, so setVinCode, resetData and similar calls reach them.
        vinFragment = new NewVinFragment();
        insuranceFragment = new com.cynedor.app.main.vin.fragment.InsuranceCheckFragment();
        tabs_title = getResources().getStringArray(R.array.home_center_title);

        dm = getResources().getDisplayMetrics();
        mContext = getActivity();
    }

    private void loadView() {
        // Keeps pages within two positions of the current one alive, so switching tabs does not
        // destroy either page.
        mCustomViewPager.setOffscreenPageLimit(2);
        mCustomViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // The strip reads titles from the adapter's getPageTitle, so the adapter must be attached
        // first.
        mPagerSlidingTabStrip.setViewPager(mCustomViewPager);
        mCustomViewPager.setPagingEnabled(true);
        setTabsValue();
    }

    public void changeTab(int position) {
        // Skips the call when the requested page is already showing.
        if (position != mCustomViewPager.getCurrentItem()) {
            mCustomViewPager.setCurrentItem(position);
        }
    }

    private void setTabsValue() {

        mPagerSlidingTabStrip.setTabBackground(R.color.tab_discover_gb);
        mPagerSlidingTabStrip.setShouldExpand(true); // 设置Tab是自动填充满屏幕的
        mPagerSlidingTabStrip.setDividerColor(0x00000000); // 设置Tab Separator的颜色
        // applyDimension turns dip or sp into pixels using dm; for example 2 dip at density 2.0
        // gives an indicator 4 px high, and 0 dip gives no underline.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0, dm)); // 设置Tab底部线的高度
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2, dm)); // 设置Tab Indicator的高度
        mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm)); // 设置Tab标题文字的大小
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(
                R.color.white)); // 设置Tab Indicator的颜色
        mPagerSlidingTabStrip.setTextColor(getResources().getColor(
                R.color.noselect_color)); // 设置Tab标题文字的颜色
        mPagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.white)); // 设置Tab标题选中文字的颜色
        mPagerSlidingTabStrip.setTabBackground(0);
    }

    /**
     * Inner class so it can read tabs_title and update the page fields of the enclosing fragment.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs_title[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter calls getItem only when no fragment is already registered for
            // the position, so after recreation the returned item can be a restored instance
            // rather than the one created in init.
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                vinFragment = (NewVinFragment) item;
            } else if (position == 1) {
                insuranceFragment = (com.cynedor.app.main.vin.fragment.InsuranceCheckFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 produce a page and others give null, so the title array must
            // not hold more than two entries.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (vinFragment == null) {
                        vinFragment = new NewVinFragment();
                    }
                    fragment = vinFragment;
                    break;
                case 1:
                    if (insuranceFragment == null) {
                        insuranceFragment = new com.cynedor.app.main.vin.fragment.InsuranceCheckFragment();
                    }
                    fragment = insuranceFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the number of titles, for example two titles give two pages.
            return tabs_title.length;
        }

    }

    /**
     * Selects the first page before handing it the code; does nothing while the page field is
     * null.
     */
    public void setVinCode(String vinCode) {
        if (vinFragment != null) {
            mCustomViewPager.setCurrentItem(0);
            vinFragment.setVinCode(vinCode);
        }
    }

    /**
     * Selects the second page, then passes the code to the insurance page.
     */
    public void setVinInsuranceCode(String vinCode) {
        if (vinFragment != null) {
            mCustomViewPager.setCurrentItem(1);
            insuranceFragment.setVinCode(vinCode);
        }
    }

    public boolean isKeyboardShowing() {
        if (vinFragment != null) {
            return vinFragment.isKeyboardShowing();
        }
        return false;
    }

    /**
     * Resets both pages, each only if it has been created.
     */
    public void resetData() {
        if (vinFragment != null) {
            vinFragment.resetData();
        }
        if (insuranceFragment != null) {
            insuranceFragment.restData();
        }
    }

    public void closeKeyboard() {
        if (vinFragment != null) {
            vinFragment.closeKeyboard();
        }
    }

    public void initLoginView() {
        if (vinFragment != null) {
            vinFragment.initLoginView();
        }
    }

    /**
     * Returns 0 before the views exist, when the pager field is still null.
     */
    public int index() {
        return mCustomViewPager != null ? mCustomViewPager.getCurrentItem() : 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These branches cast the context to MainActivity, so the host activity must be a
        // MainActivity.
        if ((requestCode == 46 && resultCode == 47)) {
            ((MainActivity) mContext).changeTab(2);
        }
        if ((requestCode == 315 && resultCode == 316)) {
            ((MainActivity) mContext).chageTabSeekCar(1);
        }
        // The dialog branch needs the result intent; the two tab-change checks above do not read
        // it.
        if (data != null) {
            if (requestCode == 46 && resultCode == 319) {
                data.getIntExtra("total", 1);
                // The dialog appears only when the returned "presented" flag is true; the tip
                // texts are set first because showDialog reads them.
                boolean isPresend = data.getBooleanExtra("presented", false);
                if (isPresend) {
                    tipe1 = "获得1次查询机会!";
                    tipe2 = "发布越多获赠越多，最高可获得5次！";

                    showDialog();
                }
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and keeps it in mTipeDialog so both callbacks can dismiss
     * it.
     */
    private void showDialog() {
        mTipeDialog = new CongratulationDialog(getActivity());
        mTipeDialog.setTipe1(tipe1);
        mTipeDialog.setTipe2(tipe2);
        mTipeDialog.setData(new UpdateDialogOperate() {

            @Override
            public void executeCancel(String str) {
                if (mTipeDialog != null) {
                    mTipeDialog.dismiss();
                }
            }

            @Override
            public void executeCommit(String str) {
                mTipeDialog.dismiss();

            }
        });
        mTipeDialog.show();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the current tab only on a resume after the first, when the user is logged in,
        // the network is connected, the fragment is attached and visible, and isFirstTimeLoad has
        // not been cleared.
        if (hasLogined() && isFirstTimeLoad && isNetworkConnected()) {
            if (isAdded() && shouldRefreshCurrentTab && getUserVisibleHint()) {
                currentTabRefresh(mCustomViewPager.getCurrentItem());
            }
            shouldRefreshCurrentTab = true;
        }
    }

    /**
     * Receives the pager position; it is called from onActivityCreated and onResume.
     */
    public void currentTabRefresh(int item) {
    }

}
