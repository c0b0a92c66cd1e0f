/*
 * Image-preview pager that adds nothing of its own: both constructors just forward to
 * MultiTouchViewPager, so all touch handling, including the swallowed pointer exceptions, comes
 * from there.
 */
package com.cynedor.app.main.discover.imageUtils;

import android.content.Context;
import android.util.AttributeSet;

import com.cynedor.app.main.discover.widget.MultiTouchViewPager;

/**
 * 预览图片用的ViewPager：与MultiTouchViewPager是同一个控件(吞掉双指缩放时的IllegalArgumentException)。
 */
public class ViewPagerFixed extends MultiTouchViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
