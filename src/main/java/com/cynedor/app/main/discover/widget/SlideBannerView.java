/*
 * Drives an image banner: startBanner fills mBannerList, installs a fresh
 * BannerPicturePagerAdapter on the MultiTouchViewPager and attaches a page listener that writes a
 * counter such as "2/5" into mPointersLayout. Each page is an ImageView loaded with Picasso and
 * tagged with its Photos item. A tap reports that item together with previousEnabledPosition, the
 * last selected index, to OnItemClickListener. onDestroy detaches the page listener and drops the
 * callback.
 */
package com.cynedor.app.main.discover.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.entity.Photos;
import com.cynedor.app.utils.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：幻灯片轮播
 */
public class SlideBannerView
{
	private static final String TAG = "SlideBannerView";

	private View mBannerRootLayout;

	private MultiTouchViewPager mBannerViewpager;

	private TextView mPointersLayout;

	private List<Photos> mBannerList = new ArrayList<Photos>();

	private OnItemClickListener mOnItemClickListener;

	private boolean mIsTouchDown;

	public SlideBannerView(View bannerView)
	{
		mBannerRootLayout = bannerView;
		mBannerViewpager = (MultiTouchViewPager) mBannerRootLayout.findViewById(R.id.banner_viewpager);
		mPointersLayout = (TextView) mBannerRootLayout.findViewById(R.id.banner_pointers);
	}

	public void startBanner(List<Photos> list, OnItemClickListener listener)
	{
		if (list != null && list.size() != 0)
		{
			// 只有list数据不为0，才更新数据源。否则保持原有数据的显示
			mBannerList.clear();
			mBannerList.addAll(list);
			mOnItemClickListener = listener;
			// A new adapter is set on every accepted call so the pager rebuilds all pages from the
			// refilled list.
			mBannerViewpager.setAdapter(new BannerPicturePagerAdapter());
			// 每次都先remove,再add,防止重复
			mBannerViewpager.removeOnPageChangeListener(mBannerPageChangeListener);
			mBannerViewpager.addOnPageChangeListener(mBannerPageChangeListener);
			// Keeps every page alive offscreen; with 5 photos, all 5 ImageViews stay instantiated
			// instead of being destroyed and reloaded while swiping.
			mBannerViewpager.setOffscreenPageLimit(list.size());
			if (list.size() > 0)
			{
				mPointersLayout.setVisibility(View.VISIBLE);
				// The counter restarts at 1 for the new adapter's first page, and the reset index
				// means a tap before any swipe reports 0.
				previousEnabledPosition = 0;
				mPointersLayout.setText("1/"+ list.size());
			}
		}
	}

	/**
	 * Afterwards, taps on any remaining page do nothing, because the click handler checks
	 * mOnItemClickListener for null.
	 */
	public void onDestroy()
	{
		mBannerViewpager.removeOnPageChangeListener(mBannerPageChangeListener);
		mBannerViewpager.removeAllViews();
		mOnItemClickListener = null;
	}

	private int previousEnabledPosition = 0;

	private ViewPager.OnPageChangeListener mBannerPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			// The modulo maps the pager position into the list; for page index 2 of 5 photos, the
			// counter shows 3/5.
			int newPosition = position % mBannerList.size();
			mPointersLayout.setText((newPosition + 1) + "/" + mBannerList.size() );
			// Saved for the click handler, which reports this index rather than the tapped page's
			// own position.
			previousEnabledPosition = newPosition;
		}

		public void onPageScrollStateChanged(int state)
		{
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}
	};



	class BannerPicturePagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			return (mBannerList.size() == 1 ? 1 : mBannerList.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// A page is identified by the ImageView that instantiateItem returns and adds to the
			// container.
			return view == obj;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object obj)
		{
			container.removeView((View) obj);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			ImageView iv = new ImageView(mBannerRootLayout.getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			final Photos item = mBannerList.get(position % mBannerList.size());
			// Items without a URL get public_no_pic as their error image; items with a URL get
			// public_fail_pic if loading fails.
			if (Util.isStringNotNull(item.getUrl())){
				Picasso.with(mBannerRootLayout.getContext()).load(item.getUrl()).placeholder(R.drawable.public_loading_pic).error(R.drawable.public_fail_pic).resizeDimen(R.dimen.car_pic_width, R.dimen.car_pic_height).centerCrop().into(iv);
			}else{
				Picasso.with(mBannerRootLayout.getContext()).load("fail").placeholder(R.drawable.public_loading_pic).error(R.drawable.public_no_pic).resizeDimen(R.dimen.car_pic_width, R.dimen.car_pic_height).centerCrop().into(iv);
			}

			// The item is stored under the banner_rootlayout id key so the shared click listener
			// can read it back from whichever view was tapped.
			iv.setTag(R.id.banner_rootlayout, item);
			iv.setOnClickListener(mOnClickListener);
			container.addView(iv);
			return iv;
		}

		/**
		 * One listener instance is shared by all pages of this adapter.
		 */
		private View.OnClickListener mOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Photos bean = (Photos)v.getTag(R.id.banner_rootlayout);
				if (bean != null && mOnItemClickListener != null)
				{
					mOnItemClickListener.onItemClick(bean, previousEnabledPosition);
				}
			}
		};
	}

	/**
	 * Receives the tapped Photos item and the index last recorded by onPageSelected.
	 */
	public interface OnItemClickListener
	{
		public void onItemClick(Photos bean, int position);
	}
}
