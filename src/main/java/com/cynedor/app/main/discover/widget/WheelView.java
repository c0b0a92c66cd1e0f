/*
 * Vertical text wheel built from one LinearLayout of TextViews inside a ScrollView. setItems pads
 * the list with offset blank rows at each end and sizes the view to 2*offset+1 rows. Scrolling
 * recolours the centre row, and after the finger lifts, scrollCheck polls until scrolling stops,
 * snaps to the nearest row and reports it. Row height is measured once from the first row created,
 * and all position math divides or multiplies by it.
 */
package com.cynedor.app.main.discover.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：竖向滚动的文字列表，停下时对齐到中间一项。
 * 上下各补 offset 个空行，所以回调的 selectedIndex 从 offset 开始（offset 为 1 时第一项是 1）。
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private LinearLayout views;
    private List<String> items = new ArrayList<String>();
    private int offset = 1;
    private int selectedIndex = 1;
    private int itemHeight = 0;
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    /**
     * 手指离开后每 50ms 检查一次，滚动停下时对齐到最近的一项并回调
     */
    private final Runnable scrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            // Still moving, for example during a fling: remember this offset and check again in
            // 50ms.
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            // itemHeight stays 0 until setItems has created a row, which guards the division
            // below.
            if (itemHeight == 0) {
                return;
            }
            // Example with offset 1 and itemHeight 60: y 130 rounds to row 2, so selectedIndex
            // becomes 3, which in the padded list is the third real item, and the view snaps to y
            // 120.
            final int position = Math.round((float) y / itemHeight);
            selectedIndex = position + offset;
            smoothScrollTo(0, position * itemHeight);
            onSeletedCallBack();
        }
    };

    public WheelView(Context context) {
        super(context);
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    /**
     * Takes effect only for later setItems calls, which read offset to add padding and to size the
     * view.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        // 前后补空行，使第一项和最后一项也能滚到中间
        for (int i = 0; i < offset; i++) {
            items.add(0, "");
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            views.addView(createView(item));
        }
        // Scroll y is taken as 0 here, so row offset, the first real item, is highlighted.
        refreshItemView(0);
    }

    /**
     * 选中第 position 项（从 0 计）。布局完成后滚到该项并回调 onSelected，
     * 所以回调里拿到的就是界面上显示的那一项。
     */
    public void setSeletion(int position) {
        final int p = position;
        selectedIndex = p + offset;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, p * itemHeight);
                refreshItemView(p * itemHeight);
                onSeletedCallBack();
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private TextView createView(String item) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tv.setText(item);
        tv.setGravity(Gravity.CENTER);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, padding, padding, padding);
        // Only the first row is measured; all rows are assumed to share its height, and the wheel
        // height is fixed from it once. If the view has no layout params yet, the height is left
        // unset.
        if (itemHeight == 0) {
            tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = tv.getMeasuredHeight();
            // 控件高度只显示 offset * 2 + 1 项
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                lp.height = itemHeight * (offset * 2 + 1);
                setLayoutParams(lp);
            }
        }
        return tv;
    }

    /**
     * 中间一项用深色，其余用浅色
     */
    private void refreshItemView(int y) {
        // Maps scroll y to a child index: with offset 1, itemHeight 60 and y 120, round(2)+1 = 3
        // is the row sitting in the middle.
        int position = itemHeight == 0 ? 0 : Math.round((float) y / itemHeight) + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView itemView = (TextView) views.getChildAt(i);
            itemView.setTextColor(i == position ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Polling starts on finger-up because a fling keeps scrolling afterwards; lastScrollY is
        // seeded so the first check compares against the lift position.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(scrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // 减慢惯性滚动
        super.fling(velocityY / 3);
    }

    private void onSeletedCallBack() {
        // The range check skips the blank padding rows, accepting only indexes from offset up to
        // size minus offset minus one.
        if (onWheelViewListener != null && selectedIndex >= offset && selectedIndex < items.size() - offset) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }
}
