/*
 * Pager over the shared static Bimp.tempSelectBitmap list that lets the user page through the
 * chosen images and remove the current one. location follows the visible page through the
 * page-change listener and drives both the counter text and deletion. Deleting edits the shared
 * list in place, clamps Bimp.max and location, and forces every page to rebuild; the screen closes
 * once the list is empty. Back and send both just finish.
 */
package com.cynedor.app.main.discover.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.imageUtils.Bimp;
import com.cynedor.app.main.discover.imageUtils.PhotoView;
import com.cynedor.app.main.discover.imageUtils.ViewPagerFixed;

/**
 * 预览已选的图片(Bimp.tempSelectBitmap)，可删除当前这张。
 * 直接修改Bimp.tempSelectBitmap，不返回结果；发布页在onResume时按它刷新。
 * 从int extra "ID"指定的那张开始显示。
 */
public class PreviewPhotoActivity extends BaseActivity {

    private ViewPagerFixed pager;
    private MyPageAdapter adapter;
    private TextView tv_num_pic;
    /** 当前显示的是第几张 */
    private int location = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);
        tv_num_pic = (TextView) findViewById(R.id.tv_num_pic);
        // 这里只能预览和删除，不提供编辑
        findViewById(R.id.edit_button).setVisibility(View.GONE);
        View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.gallery_back).setOnClickListener(finishListener);
        findViewById(R.id.send_button).setOnClickListener(finishListener);
        findViewById(R.id.gallery_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });

        pager = (ViewPagerFixed) findViewById(R.id.gallery01);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                location = position;
                showNum();
            }
        });
        adapter = new MyPageAdapter(this);
        pager.setAdapter(adapter);
        pager.setPageMargin(10);
        // Starting index from the caller, defaulting to the first image.
        location = getIntent().getIntExtra("ID", 0);
        pager.setCurrentItem(location);
        // Setting the page already showing fires no page-selected callback, so the counter is set
        // directly.
        showNum();
    }

    private void showNum() {
        // For example, the third of five images shows 3/5.
        tv_num_pic.setText((location + 1) + "/" + Bimp.tempSelectBitmap.size());
    }

    /**
     * 删除当前图片，删完最后一张就关闭
     */
    private void delete() {
        // Removes by int index, so location must be within the list.
        Bimp.tempSelectBitmap.remove(location);
        // Bimp.max不能超过已选张数，否则发布页的加载线程停不下来
        if (Bimp.max > Bimp.tempSelectBitmap.size()) {
            // For example, max 4 with three images left after removal sets max to 3.
            Bimp.max = Bimp.tempSelectBitmap.size();
        }
        if (Bimp.tempSelectBitmap.size() == 0) {
            // Returns before touching the adapter, which would otherwise have no pages.
            finish();
            return;
        }
        // Deleting the last page moves back one; for example, removing index 4 of 5 leaves 4
        // images and location 3.
        if (location >= Bimp.tempSelectBitmap.size()) {
            location = Bimp.tempSelectBitmap.size() - 1;
        }
        // Together with POSITION_NONE, this destroys every page and rebuilds it from the shortened
        // list.
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(location);
        showNum();
    }

    class MyPageAdapter extends PagerAdapter {

        private Context mContext;

        MyPageAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return Bimp.tempSelectBitmap.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 删除后所有页重建
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView img = new PhotoView(mContext);
            // An entry without a decoded bitmap shows a placeholder image.
            if (Bimp.tempSelectBitmap.get(position).getBitmap() != null) {
                img.setImageBitmap(Bimp.tempSelectBitmap.get(position).getBitmap());
            } else {
                img.setImageResource(R.drawable.no_pic);
            }
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
