/*
 * Shows a seller's profile page: a header with avatar, name and role badge, above two swipeable
 * tabs of fragments for that seller. onCreate must run initView before init, since init writes
 * into the views it finds. loadView then wires the tab strip to the pager, and changeTab opens tab
 * currentIndex, which is 0 at start. The seller data comes from the starting intent's extras, and
 * sellerId is copied into each fragment's arguments.
 */
package com.cynedor.app.main.discover.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.base.BaseFragment;
import com.cynedor.app.main.discover.fragment.SellerAskTradeFragment;
import com.cynedor.app.main.discover.fragment.SellerInfoSellFragment;
import com.cynedor.app.utils.TitlebarUtil;
import com.cynedor.app.utils.Util;
import com.cynedor.app.view.CustomViewPager;
import com.cynedor.app.view.PagerSlidingTabStrip;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.ta.utdid2.android.utils.StringUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class SellerInfoActivity extends BaseActivity {

    private CustomViewPager customViewPager;

    /**
     * Starts at 0, so the first tab opens; changeTab keeps it in step with the pager.
     */
    private int currentIndex;
    private DisplayMetrics dm;
    private String[] tabs_title;
    private PagerSlidingTabStrip mPagerSlidingTabStrip;

    private SellerInfoSellFragment mSellerInfoSellFragment;
    private SellerAskTradeFragment mSellerAskTradeFragment;

    CircleImageView cir_seller_avatar;
    TextView tv_seller_name;
    private String avar_url;
    /**
     * Kept in a field because Picasso holds a Target only weakly; without this reference the
     * listener could be collected before the avatar arrives.
     */
    private Target avatarTarget;
    private int sellerId;
    String role = "";

    private String sellerName;

    ImageView iv_deal_role;
    TextView tv_persion_role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seller_info);
        initView();
        init();
        initTitle();
        loadView();
        changeTab(currentIndex);
    }

    private void initTitle() {
        TitlebarUtil.setTitle(this, "个人主页");
        TitlebarUtil.showLeftFirstButton(SellerInfoActivity.this).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        customViewPager = (CustomViewPager) findViewById(R.id.sellerinfo_customViewPager);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.sellerinfo_tabs);

        cir_seller_avatar = (CircleImageView) findViewById(R.id.cir_seller_avatar);

        tv_seller_name = (TextView) findViewById(R.id.tv_seller_name);

        iv_deal_role = (ImageView) findViewById(R.id.iv_deal_role);

        tv_persion_role = (TextView) findViewById(R.id.tv_persion_role);

    }

    private void init() {
        tabs_title = getResources().getStringArray(R.array.seller_info_title);
        dm = getResources().getDisplayMetrics();
        // The starting intent must carry extras, since getExtras() is used directly. Missing
        // strings come back null, and a missing sellerId comes back as 0.
        Bundle bundle = getIntent().getExtras();
        avar_url = bundle.getString("avar_url");
        sellerName = bundle.getString("sellerName");
        role = bundle.getString("role");
        sellerId = bundle.getInt("sellerId");
        updateHeader(avar_url);

        // A null name is shown as empty text.
        if (sellerName == null) {
            sellerName = "";
        }
        tv_seller_name.setText(sellerName);

        setRole();
    }

    private void setRole() {
        // Only the two literal role values switch the badges. Any other value, including null or
        // empty, leaves both views as the layout sets them.
        if (!StringUtils.isEmpty(role)) {
            if (role.equals("个人")) {
                iv_deal_role.setVisibility(View.GONE);
                tv_persion_role.setVisibility(View.VISIBLE);
            }
            if (role.equals("认证车商")) {
                iv_deal_role.setVisibility(View.VISIBLE);
                tv_persion_role.setVisibility(View.GONE);
            }
        }
    }

    private void updateHeader(String avatar_url) {
        if (Util.isStringNotNull(avatar_url)) {
            // Both caches are bypassed, so an avatar changed at the same URL is fetched again. A
            // failed load keeps the current image.
            Picasso.with(this).load(avatar_url).memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE).into(avatarTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    cir_seller_avatar.setImageBitmap(bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            });
        }
    }

    private void loadView() {

        // A limit of 3 exceeds the two pages, so neither fragment is destroyed while swiping.
        customViewPager.setOffscreenPageLimit(3);
        customViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mPagerSlidingTabStrip.setViewPager(customViewPager);
        // 设置可以滑动
        customViewPager.setPagingEnabled(true);
        setTabsValue();

    }

    /**
     * 对PagerSlidingTabStrip的各项属性进行赋值。
     */
    private void setTabsValue() {
        // This background is overridden by the final setTabBackground(0) below, which leaves the
        // tabs with no click background.
        mPagerSlidingTabStrip.setTabBackground(R.color.white);
        // 设置Tab是自动填充满屏幕的
        mPagerSlidingTabStrip.setShouldExpand(true);
        mPagerSlidingTabStrip.setDividerColor(getResources()
                .getColor(R.color.line_bg_gray_1));
        // dp and sp are converted to pixels with the screen metrics. At density 2, 1dp gives 2px
        // and 5dp gives 10px; at scaled density 2, 16sp gives 32px.
        mPagerSlidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                dm));
        mPagerSlidingTabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dm));
        // 设置Tab标题文字的大小
        mPagerSlidingTabStrip.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm));
        // 设置Tab Indicator的颜色
        mPagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.app_basic_blue));
        // 设置Tab文字及选中Tab文字的颜色

        mPagerSlidingTabStrip.setTextColor(getResources().getColor(R.color.text_blue_3));
        mPagerSlidingTabStrip.setSelectedTextColor(getResources().getColor(R.color.app_basic_blue));
        // 取消点击Tab时的背景色
        mPagerSlidingTabStrip.setTabBackground(0);

    }

    public void changeTab(int index) {

        // Switches with smooth scrolling, then records the index.
        customViewPager.setCurrentItem(index, true);
        currentIndex = index;

    }

    /**
     * The tab count comes from the seller_info_title array, but getItem builds only positions 0
     * and 1 and returns null for any other. The array must therefore hold two titles.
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

            BaseFragment fragment = null;

            switch (position) {
                case 0:
                    // Fragments are created once and cached in fields. FragmentPagerAdapter asks
                    // getItem only when its manager holds no fragment for that position.
                    if (mSellerInfoSellFragment == null) {

                        mSellerInfoSellFragment = new SellerInfoSellFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("sellerId", sellerId);

                        mSellerInfoSellFragment.setArguments(bundle);
                    }
                    fragment = mSellerInfoSellFragment;

                    break;

                case 1:
                    if (mSellerAskTradeFragment == null) {

                        mSellerAskTradeFragment = new SellerAskTradeFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("sellerId", sellerId);

                        mSellerAskTradeFragment.setArguments(bundle);
                    }
                    fragment = mSellerAskTradeFragment;

                    break;


                default:

                    break;
            }

            return fragment;
        }
    }

}
