/*
 * Shows the user's packages in a tabbed pager whose first two tab titles carry counts fetched from
 * the server. onCreate reads the titles from a string array, starts the count request, then looks
 * up the pager and tab strip and attaches a pager adapter. When the count reply succeeds, the
 * first two titles are rewritten in place and loadView runs again, which installs a new adapter
 * and re-links the strip so the new titles appear. An activity result with request code 18 and
 * result code 19 repeats the count request.
 */
package com.cynedor.app.main.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.net.ApiCallResult;
import com.cynedor.app.net.URLTools;
import com.cynedor.app.net.WebServiceUtils;
import com.cynedor.app.utils.LogUtils;
import com.cynedor.app.utils.ProgressUtil;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageActivity extends FragmentActivity {

    private String TAG = "MyPackageActivity";

    private Context context;
    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private CustomViewPager customViewPager;

    //是否首次进入
    private boolean isFirstTimeLoad = true;
    private DisplayMetrics dm;

    private String[] tabs_title;

    private UnusedPackageFragment unusedPackageFragment;
    private ExpiredPackageFragment expiredPackageFragment;
    /**
     * Filled from the reply's total field; give_num is derived as this value minus
     * package_overage.
     */
    private int tatal_num;//总套餐数

    private int package_overage;//可用数量（未使用数）
    private int give_num;//已赠送

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_package);

        init();
        // The request starts before initView has run. This works because the callback is delivered
        // on the main thread after onCreate returns, and by then the pager and strip that loadView
        // uses have been looked up.
        getPackageOverage();
        initTitlebar();
        initView();
        loadView();


    }

    private void init() {
        this.context = getApplicationContext();
        dm = getResources().getDisplayMetrics();
        // The array is later overwritten in place, and getPageTitle reads it directly, so the
        // counts written in the reply handler show up as tab titles.
        tabs_title = getResources().getStringArray(R.array.package_title);
    }

    /**
     * 获取套餐余量
     */
    public void getPackageOverage() {
        ProgressUtil.showWaittingDialog(context);
        WebServiceUtils.getInstance().packageOverage(0L,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        ProgressUtil.closeWaittingDialog();

                        if (response != null) {

                            ApiCallResult<Object> apiCallResult = URLTools.getCommonApiResult(response);
                            if (apiCallResult.isSuccess()) {
                                LogUtils.d("zj","response111"+response.toString());

                                // A JSONException from either getInt skips the title update and
                                // loadView, so the tabs keep the titles from the resource or from
                                // an earlier reply.
                                try {
                                    tatal_num =  response.getInt("total");
                                    package_overage = response.getInt("count");
                                    // With total 10 and count 7, give_num is 3, and the tabs read
                                    // 已购买(7) and 已赠送(3).
                                    give_num = tatal_num-package_overage;
                                    tabs_title[0] = String.valueOf("已购买("+package_overage+")");
                                    tabs_title[1] = String.valueOf("已赠送("+give_num+")");
                                    // Running loadView again is how the new titles reach the tab
                                    // strip: it builds a fresh adapter and re-links the strip to
                                    // the pager.
                                    loadView();
                                    LogUtils.d("zjj","package_overage"+ package_overage);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }

                    // Each of the three failure overloads handles a different error body: JSON
                    // object, JSON array or plain string. All of them only close the waiting
                    // dialog, so the titles keep their previous text.
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, JSONArray errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        ProgressUtil.closeWaittingDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        ProgressUtil.closeWaittingDialog();
                    }
                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.v(TAG, "requestCode=" + requestCode + "resultCode=" + resultCode);
        // Both codes must match; any other result reaching this activity is only logged.
        if (requestCode == 18 && resultCode == 19){
            getPackageOverage();

        }
    }


    /**
     * 加载标题栏
     */
    private void initTitlebar() {
        TitlebarUtil.setTitle(this, R.string.title_activity_my_package);
        //返回按钮
        TitlebarUtil.showLeftFirstButton(this).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // 获取ViewPager组件
        customViewPager = (CustomViewPager) findViewById(R.id.activity_my_package_viewpager);
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.activity_my_package_tabs);


    }

    // 设置选项卡的属性值
    private void setTabsValue() {
        // This white background does not last, because the final setTabBackground(0) call below
        // runs later in the same method and sets the value that is left.
        pagerSlidingTabStrip.setTabBackground(R.color.white);//选项卡的背景为白色
        // 设置Tab是自动填充满屏幕的
        pagerSlidingTabStrip.setShouldExpand(true);
        // 设置Tab分割线的颜色
        pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.line_bg_gray_1));
        // 设置Tab底部线的高度
        pagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
        // 设置Tab Indicator的高度
        pagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        // 设置字体
        pagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, dm));
        // 设置Tab Indicator的颜色
        pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.app_basic_blue));
        // 设置Tab文字的颜色和选中Tab文字的颜色
        pagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.text_blue_3));
        pagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.tab_discover_gb));
        // 取消点击Tab时的背景色
        pagerSlidingTabStrip.setTabBackground(0);

    }

    private void loadView() {
        customViewPager.setPagingEnabled(true); //设置ViewPager能左右滑动

        // Keeps up to two pages on each side of the current one, so both fragments stay attached
        // while the user swipes between tabs.
        customViewPager.setOffscreenPageLimit(2);
        //为ViewPager设置适配器
        customViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // 关联ViewPager
        pagerSlidingTabStrip.setViewPager(customViewPager);
        // Styling is applied after setViewPager each time loadView runs. Sizes are converted from
        // dp and sp to pixels with the cached display metrics, so 4 dp becomes 8 px at density
        // 2.0, with any fraction dropped by the int cast.
        setTabsValue();
    }


    /**
     * Titles come from the shared tabs_title array and fragments from the activity's fields, so
     * every adapter built by loadView returns the same fragment instances.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {//FragmentPagerAdapter适合于少量的页面切换
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 此方法用来显示tab上的名字
         */
        @Override
        public CharSequence getPageTitle(int position) {

            return tabs_title[position];

        }

        @Override
        public int getCount() {
            // The tab count follows the length of the resource array, not the number of fragment
            // cases in getItem.
            return tabs_title.length;//选项卡的个数
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            // Only positions 0 and 1 produce a fragment; any other position falls to default and
            // returns null.
            switch (position) {
                case 0:
                    // Created on first request and cached in the activity field, so an adapter
                    // rebuilt after the count reply gets back the same instance.
                    if (unusedPackageFragment == null) {
                        unusedPackageFragment = new UnusedPackageFragment();
                    }
                    fragment = unusedPackageFragment;
                    break;
                case 1:
                    if (expiredPackageFragment == null) {
                        expiredPackageFragment = new ExpiredPackageFragment();
                    }
                    fragment = expiredPackageFragment;
                    break;
                default:
                    break;
            }
            return fragment;
        }
    }


}
