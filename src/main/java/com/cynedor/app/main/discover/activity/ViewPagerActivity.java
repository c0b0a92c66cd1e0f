/*
 * Shows a swipeable gallery of the Photos list passed in the images extra, opening at the position
 * extra. A 1-based "current/total" counter follows the page on screen.
 */
package com.cynedor.app.main.discover.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.base.BaseActivity;
import com.cynedor.app.main.discover.adapter.ImageAdapter;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.main.discover.widget.MultiTouchViewPager;

import java.util.List;

public class ViewPagerActivity extends BaseActivity {

	TextView  indicator;
	List<Photos> images ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		MultiTouchViewPager viewPager = (MultiTouchViewPager) findViewById(R.id.view_pager);
		indicator = (TextView)findViewById(R.id.indicator);
		images = (List<Photos>)getIntent().getSerializableExtra("images");
		int position = getIntent().getIntExtra("position", 0);
		viewPager.setAdapter(new ImageAdapter(images, this));
		viewPager.setCurrentItem(position);

		// The counter is set here by hand because the listener is added after setCurrentItem;
		// position 2 of 5 shows "3/5". A missing images extra makes size() throw.
		indicator.setText(position+ 1  + "/" +images.size());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				indicator.setText(position+ 1  + "/" +images.size());

			}

		});

	}

}
