/*
 * Shows the emission standards as four fixed tabs in a non-swipeable pager with a tab strip. Each
 * tab is an EmissionStandardFragment created with a "standard" argument of "5", "4", "3" or "2".
 * onActivityCreated loads the titles and metrics, finds the views and attaches an adapter built on
 * the child fragment manager. The mEmissionFragments array records which child sits at each
 * position. The current tab's loadView is called the first time this fragment becomes visible, and
 * again on later resumes while the user is logged in and the fragment is visible.
 */
package com.cynedor.app.main.tool.limitMove.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;

/**
 * 排放标准
 */

public class EmissionFragment extends BaseFragment {
    private View rootView;
    private CustomViewPager customViewPager;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private String[] tabs_title;
    private DisplayMetrics dm;
    /**
     * Cleared by the first visible-hint call after the fragment is added. onResume refreshes only
     * once it is false, so a resume before that first visible load does not trigger a refresh.
     */
    private boolean isFirstTimeLoad = true;
    private Context context;
    /**
     * Indexed by pager position. instantiateItem fills a slot with the tab the pager shows, built
     * by getItem or restored by the child fragment manager; refresh calls skip null slots.
     */
    private EmissionStandardFragment[] mEmissionFragments;
    private EmissionStandardFragment mEmissionSd5, mEmissionSd4, mEmissionSd3, mEmissionSd2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu1, container, false);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isAdded() && isFirstTimeLoad) {
            // Reloads only the tab the pager is showing. If that slot is not yet filled, nothing
            // is reloaded, but the flag is still cleared.
            if (mEmissionFragments[customViewPager.getCurrentItem()] != null) {
                mEmissionFragments[customViewPager.getCurrentItem()].loadView();
            }
            isFirstTimeLoad = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume only when the user is logged in, the first visible load has already
        // happened, and this fragment is the page the user sees.
        if (hasLogined() && !isFirstTimeLoad && isAdded() && getUserVisibleHint()
                ) {
            currentTabRefresh(customViewPager.getCurrentItem());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: init creates the array that instantiateItem writes into, and initView
        // finds the pager and strip that loadView configures.
        init();
        initView();
        loadView();
    }

    private void initView() {
        customViewPager = (CustomViewPager) rootView.findViewById(R.id.emission_customViewPager);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.emission_standard_tabs);
    }

    private void init() {

        context = getActivity().getApplicationContext();
        tabs_title = getResources().getStringArray(R.array.emission_standard);
        dm = getResources().getDisplayMetrics();
        // Four slots, one for each position that getItem handles.
        mEmissionFragments = new EmissionStandardFragment[4];
    }

    private void loadView() {
        // 禁止左右滑动，设置缓存页面数量
        customViewPager.setPagingEnabled(false);
        // A limit of 3 keeps the three neighbours of the current page, so all four tab fragments
        // are kept by the pager once created.
        customViewPager.setOffscreenPageLimit(3);
        // 给ViewPaer设置适配器
        customViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        pagerSlidingTabStrip.setViewPager(customViewPager);
        setTabsValue();
    }

    /**
     * Uses the same styling as the outer query screen, except that the indicator height is 0 dp,
     * which converts to 0 px.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        pagerSlidingTabStrip.setTabBackground(R.color.white);
        pagerSlidingTabStrip.setShouldExpand(true);
        // 设置Tab的分割线颜色
        pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.line_bg_gray_1));
        // 设置Tab底部线的高度
        pagerSlidingTabStrip.setUnderlineHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        pagerSlidingTabStrip.setIndicatorHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, dm));
        // 设置Tab标题文字的大小
        pagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        pagerSlidingTabStrip.setIndicatorColor(getResources()
                .getColor(R.color.app_basic_blue));
        // 设置Tab文字的颜色和选中Tab文字的颜色
        pagerSlidingTabStrip.setTextColor(getResources()
                .getColor(R.color.text_blue_3));
        pagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.app_basic_blue));
        pagerSlidingTabStrip.setTabBackground(0);
    }

    /**
     * 刷新当前tab
     */
    public void currentTabRefresh(int position) {
        // A position the pager has not yet instantiated still holds null; in that case the refresh
        // is only logged.
        if (mEmissionFragments[position] != null) {
            mEmissionFragments[position].loadView();
        } else {
            LogUtils.v("EMISSIONfRAGMENT", "EMISSIONfRAGMENT = null");
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public CharSequence getPageTitle(int position) {

            return tabs_title[position];
        }

        @Override
        public int getCount() {

            return tabs_title.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Storing the object the superclass returns, rather than only what getItem builds,
            // keeps each slot pointing at the instance the pager actually uses.
            Object item = super.instantiateItem(container, position);
            mEmissionFragments[position] = (EmissionStandardFragment) item;
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets its standard code as a Bundle argument, which
            // EmissionStandardFragment reads in onCreate; for example, position 2 gets "3".
            // Positions above 3 return null.
            EmissionStandardFragment f = null;
            if (position == 0) {
                // Created once and kept in a field, so later calls for the same position reuse it
                // and do not replace the slot's instance.
                if (null == mEmissionSd5) {
                    mEmissionSd5 = new EmissionStandardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("standard", "5");
                    mEmissionSd5.setArguments(bundle);
                    mEmissionFragments[0] = mEmissionSd5;
                }
                f = mEmissionSd5;
            } else if (position == 1) {
                if (null == mEmissionSd4) {
                    mEmissionSd4 = new EmissionStandardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("standard", "4");
                    mEmissionSd4.setArguments(bundle);
                    mEmissionFragments[1] = mEmissionSd4;
                }
                f = mEmissionSd4;
            } else if (position == 2) {
                if (null == mEmissionSd3) {
                    mEmissionSd3 = new EmissionStandardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("standard", "3");
                    mEmissionSd3.setArguments(bundle);
                    mEmissionFragments[2] = mEmissionSd3;
                }
                f = mEmissionSd3;
            } else if (position == 3) {
                if (null == mEmissionSd2) {
                    mEmissionSd2 = new EmissionStandardFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("standard", "2");
                    mEmissionSd2.setArguments(bundle);
                    mEmissionFragments[3] = mEmissionSd2;
                }
                f = mEmissionSd2;
            }
            return f;
        }
    }
}
