/*
 * Each adapter position maps to a page by taking it modulo the page count, and the outer listener
 * and the dots get that page index. Infinite mode repeats the pages 1000 times and starts from a
 * copy of the first page near the middle, so a list of 4 pages has a count of 4000 and starts at
 * position 2000.
 */
package cn.lightsky.infiniteindicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import cn.lightsky.infiniteindicator.page.Page;

/**
 * Stands in for infiniteindicator's InfiniteIndicator (the library can't be had here): a banner
 * ViewPager of image pages, each shown by the ImageLoader and telling its page's
 * OnPageClickListener when tapped, with a row of dots for the current page. start() turns the page
 * every 3 seconds; with setInfinite(true) paging wraps around in both directions.
 */
public class InfiniteIndicator extends RelativeLayout {

    public enum IndicatorPosition {
        Center_Bottom
    }

    private static final long INTERVAL = 3000;
    /** Pages are repeated this many times while infinite. */
    private static final int REPEAT = 1000;

    private final ViewPager pager;
    private final LinearLayout dots;
    private final List<Page> pages = new ArrayList<Page>();
    private ImageLoader imageLoader;
    private ViewPager.OnPageChangeListener listener;
    private boolean infinite;

    private final PagerAdapter adapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return infinite ? pages.size() * REPEAT : pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int index = position % pages.size();
            final Page page = pages.get(index);
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageLoader != null) {
                imageLoader.load(getContext(), view, page.res);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (page.onPageClickListener != null) {
                        page.onPageClickListener.onPageClick(index, page);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (pages.size() > 1) {
                int next = pager.getCurrentItem() + 1;
                pager.setCurrentItem(next < adapter.getCount() ? next : 0, true);
            }
            postDelayed(this, INTERVAL);
        }
    };

    public InfiniteIndicator(Context context) {
        this(context, null);
    }

    public InfiniteIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(context);
        dots.setOrientation(LinearLayout.HORIZONTAL);
        addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setPosition(IndicatorPosition.Center_Bottom);
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (listener != null && !pages.isEmpty()) {
                    listener.onPageScrolled(position % pages.size(), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                showDots();
                if (listener != null && !pages.isEmpty()) {
                    listener.onPageSelected(position % pages.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Shows these pages in place of the ones shown before. */
    public void addPages(List<Page> newPages) {
        pages.clear();
        pages.addAll(newPages);
        adapter.notifyDataSetChanged();
        dots.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pages.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            dots.addView(dot, lp);
        }
        showDots();
    }

    public void setPosition(IndicatorPosition position) {
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        dots.setLayoutParams(lp);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the first page. */
    public void initFirstPage() {
        pager.setCurrentItem(middle(), false);
        showDots();
    }

    public void setInfinite(boolean infinite) {
        if (this.infinite == infinite) {
            return;
        }
        int index = pages.isEmpty() ? 0 : pager.getCurrentItem() % pages.size();
        this.infinite = infinite;
        adapter.notifyDataSetChanged();
        pager.setCurrentItem(middle() + index, false);
    }

    /** Turns the page every 3 seconds until stop(). */
    public void start() {
        removeCallbacks(turn);
        postDelayed(turn, INTERVAL);
    }

    public void stop() {
        removeCallbacks(turn);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    /** The first page's position: 0, or a copy of it in the middle while infinite. */
    private int middle() {
        if (!infinite || pages.isEmpty()) {
            return 0;
        }
        int half = adapter.getCount() / 2;
        return half - half % pages.size();
    }

    private void showDots() {
        int current = pages.isEmpty() ? -1 : pager.getCurrentItem() % pages.size();
        for (int i = 0; i < dots.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == current ? Color.WHITE : Color.GRAY);
            dots.getChildAt(i).setBackground(d);
        }
    }
}
