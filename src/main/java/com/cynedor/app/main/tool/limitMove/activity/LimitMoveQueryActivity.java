/*
 * Hosts the limit-move query screen: a swipeable pager with one tab per entry in the
 * limit_move_query_title string array, drawn by a PagerSlidingTabStrip. onCreate sets up the title
 * bar and looks up the pager and strip. It then loads the titles and display metrics and attaches
 * an adapter that serves an emission-standard fragment at position 0 and a moving-city fragment at
 * position 1. Finally it selects tab currentIndex. The adapter reads tabs_title, so init has to
 * run before loadView.
 */
package com.cynedor.app.main.tool.limitMove.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.tool.limitMove.fragment.EmissionFragment;
import com.cynedor.app.main.tool.limitMove.fragment.MoveCityFragment;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;

import java.util.ArrayList;

public class LimitMoveQueryActivity extends BaseActivity {
    private CustomViewPager customViewPager;
    private ArrayList<View> views;
    private String[] tabs_title;
    /**
     * Starts at 0, so the first tab shown is the emission-standard page unless changeTab is later
     * called with another index.
     */
    private int currentIndex;
    private MoveCityFragment mMoveCityFragment;
    private EmissionFragment mEmissionSdFragment;
    private  PagerSlidingTabStrip mPagerSlidingTabStrip;
    private DisplayMetrics dm;
    private TextView[] tab_buttons;
    private TextView tv_emission_standard,tv_move_city;
    private TextView mTvEmissionFive,mTvEmissionFour,mTvEmissionThree,mTvEmissionTwo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_move_query);
        initTitle();
        initView();
        // Must come before loadView: the adapter's getCount and getPageTitle read tabs_title, and
        // setTabsValue converts its sizes with dm.
        init();
        loadView();
        changeTab(currentIndex);
    }
    private void init(){
        tabs_title= getResources().getStringArray(R.array.limit_move_query_title);
        dm = getResources().getDisplayMetrics();

    }
    private void initTitle(){
        TitlebarUtil.setTitle(this, "限迁查询");
        TitlebarUtil.showLeftFirstButton( this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LimitMoveQueryActivity.this.finish();
            }
        });
    }
    private void initView(){
        customViewPager = (CustomViewPager)this.findViewById(R.id.limit_query_viewpager);
        mPagerSlidingTabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.limit_move_tabs);
    }
    private void loadView(){
        // 设置缓存页面数量
        customViewPager.setOffscreenPageLimit(3);
        // 给ViewPaer设置适配器
        customViewPager.setAdapter(new MyPagerAdapter(
                getSupportFragmentManager()));
        // The strip takes its tab count and titles from the pager's adapter, so the adapter is
        // attached before the strip is bound.
        mPagerSlidingTabStrip.setViewPager(customViewPager);
        //是否支持左右滑动
        customViewPager.setPagingEnabled(true);
        // Styling runs after the strip is bound to the pager, and it relies on dm having been
        // filled in by init.
        setTabsValue();
    }
    /**
     * Each dp or sp value is turned into pixels with the screen's DisplayMetrics, and the int cast
     * drops any fraction. For example, the 5 dp indicator at density 2.0 becomes 10 px, and 16 sp
     * text at scaledDensity 3.0 becomes 48 px.
     */
    private void setTabsValue() {
        // 设置Tab是自动填充满屏幕的
        mPagerSlidingTabStrip.setTabBackground(R.color.white);
        mPagerSlidingTabStrip.setShouldExpand(true);
        // 设置Tab的分割线颜色
        mPagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.line_bg_gray_1));
        // 设置Tab底部线的高度
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
        // 设置Tab标题文字的大小
        mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        mPagerSlidingTabStrip.setIndicatorColor(getResources()
                .getColor(R.color.app_basic_blue));
        // 设置Tab文字的颜色和选中Tab文字的颜色
        mPagerSlidingTabStrip.setTextColor(getResources()
                .getColor(R.color.text_blue_3));
        mPagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.app_basic_blue));
        mPagerSlidingTabStrip.setTabBackground(0);

    }
    /**
     * Scrolls smoothly to the given page and remembers it in currentIndex. The index is expected
     * to lie between 0 and the number of titles minus one.
     */
    public void changeTab(int index){
            customViewPager.setCurrentItem(index,true);
            currentIndex = index;
    }
    /**
     * Declared as an inner class so it can read the activity's tabs_title array and its cached
     * fragment fields.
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
        public int getCount() {

            return tabs_title.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Only positions 0 and 1 are handled; any other position falls through and returns
            // null.
            BaseFragment f = null;
            if (position == 0) {
                // Each fragment is created once and kept in a field, so a later request for the
                // same position returns the same instance.
                if (null == mEmissionSdFragment) {
                    mEmissionSdFragment = new EmissionFragment();
                }
                f = mEmissionSdFragment;
            } else if (position == 1) {
                if (null == mMoveCityFragment) {
                    mMoveCityFragment = new MoveCityFragment();
                }
                f = mMoveCityFragment;
            }
            return f;
        }
    }

}
