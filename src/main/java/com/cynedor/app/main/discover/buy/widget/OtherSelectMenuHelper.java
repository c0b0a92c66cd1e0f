/*
 * Builds a drop-down filter panel with three single-choice tag groups (price range, car age and a
 * third nine-entry list). It stores the chosen position in each group as an int index and reports
 * the indices through OnConditionMenuClick. The constructor inflates and wires the panel in
 * initListView, then wraps it in a PopupWindow in initPopupWindow. Tag taps only restyle their row
 * and store an index; nothing is reported until reset or commit, which log an analytics event,
 * call onPopupMenuClick and dismiss. Every dismissal runs one listener, which hides the dim
 * overlay and restores the trigger label.
 */
package com.cynedor.app.main.discover.buy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnConditionMenuClick;
import com.cynedor.app.main.discover.adapter.TagAdapter;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.fyales.tagcloud.library.TagBaseAdapter;
import com.fyales.tagcloud.library.TagCloudLayout;
import com.ta.utdid2.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves one panel for its lifetime, and the selected indices survive dismissal, so
 * reopening with showMenu shows the last choice.
 */
public class OtherSelectMenuHelper {


    private Context mContext;

    private PopupWindow popupWindow;

    private ListView listView;

    /**
     * Root of the inflated panel; it must exist before initPopupWindow runs, because the
     * PopupWindow is built around it.
     */
    View dialogView;

    private View topView;
    /**
     * Dim overlay behind the popup: its foreground alpha is 0 while hidden and 120 while shown,
     * and its visibility follows the popup.
     */
    private FrameLayout container;
    /**
     * Trigger label; this class only changes its text color and right-hand drawable, when the
     * popup is dismissed.
     */
    TextView tv_other_select;

    private TagCloudLayout tag_appearance_color;
    private TagCloudLayout tag_interior_color;
    private TagBaseAdapter mAdapterAppear;
    private TagBaseAdapter mInteriorAdapter;

    private List<String> data;

    private List<String> appearanceList;//外观
    private TextView tv_reset;
    private TextView tv_commit;

    private List<String> interiorList;//内饰

    private TagCloudLayout tag_price;
    private TagCloudLayout tag_year_car;
    private TagCloudLayout tag_miles;
    private TagAdapter mPriceAdapter;
    private TagAdapter mCarYearAdapter;
    private TagAdapter mMilesAdapter;
    /**
     * These label lists double as lookup tables: price, year and mark index into them when the
     * analytics event is built.
     */
    private List<String> priceList;
    private List<String> carYearList;
    private List<String> milesList;

    private int i = 0;

    private int city_id = 245;
    private int body_color = 0;
    private int inner_color = 0;
    /**
     * Selected positions in priceList, carYearList and milesList; 0 is the first entry, which
     * reset restores. onPopupMenuClick receives these indices, not the label text.
     */
    private int price = 0;
    private int year = 0;
    private int mark = 0;


    public OtherSelectMenuHelper(Context mContext, View topView, final OnConditionMenuClick onConditionMenuClick, FrameLayout
            container, TextView tv_other_select) {
        this.mContext = mContext;
        this.topView = topView;
        this.tv_other_select = tv_other_select;
        this.container = container;
        // Starts the overlay fully transparent; this requires container to carry a foreground
        // drawable.
        container.getForeground().setAlpha(0);

        // Must run before initPopupWindow, because the popup wraps the dialogView created here.
        initListView(onConditionMenuClick);
        initPopupWindow();
    }


    /**
     * Inflates the panel with no parent and finds the three tag groups and both buttons before the
     * data methods run, since those methods bind adapters to the found views. Only after that are
     * the reset and commit handlers attached.
     */
    private void initListView(final OnConditionMenuClick onConditionMenuClick) {
        dialogView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_other_select, null);
        tag_price = (TagCloudLayout) dialogView.findViewById(R.id.tag_price);
        tag_year_car = (TagCloudLayout) dialogView.findViewById(R.id.tag_year_car);
        tag_miles = (TagCloudLayout) dialogView.findViewById(R.id.tag_miles);
        tv_reset = (TextView) dialogView.findViewById(R.id.tv_reset);
        tv_commit = (TextView) dialogView.findViewById(R.id.tv_commit);
        priveData();
        yearData();
        standardData();

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three loops styles child 0 as selected and every other child as
                // unselected, matching the init*View methods. The matching index is then zeroed.
                for (int i = 0; i < tag_price.getChildCount(); i++) {
                    TextView tv = (TextView) tag_price.getChildAt(i);
                    if (i == 0) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                price = 0;

                for (int i = 0; i < tag_year_car.getChildCount(); i++) {
                    TextView tv = (TextView) tag_year_car.getChildAt(i);
                    if (i == 0) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                year = 0;

                for (int i = 0; i < tag_miles.getChildCount(); i++) {
                    TextView tv = (TextView) tag_miles.getChildAt(i);
                    if (i == 0) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                mark = 0;
                // Reset still reports a result: it logs the same event as commit with all three
                // labels at index 0, and calls back with five zeros.
                CountEvent cEvent = new CountEvent("trade_filtrate");
                // The user key falls back to a fixed placeholder when the stored user name is
                // empty.
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                // Labels are looked up by index; for example, price 2 logs priceList.get(2), the
                // third price label. The indices come only from tag positions, so they stay within
                // each list.
                cEvent.addKeyValue("price", priceList.get(price));
                cEvent.addKeyValue("year", carYearList.get(year));
                cEvent.addKeyValue("mark", milesList.get(mark));
                JAnalyticsInterface.onEvent(mContext, cEvent);
                // The first two arguments are always 0 here; the last three are the selected
                // price, year and mark indices.
                onConditionMenuClick.onPopupMenuClick(0, 0, price, year, mark);
                // Dismissing runs the OnDismissListener from initPopupWindow, which hides the
                // overlay and resets the label.
                popupWindow.dismiss();
            }
        });

        // Commit sends the current selection without touching the tag styling, so the same choice
        // is still shown the next time the panel opens.
        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountEvent cEvent = new CountEvent("trade_filtrate");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))) {
                    cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                } else {
                    cEvent.addKeyValue("user", "unLogin");
                }
                cEvent.addKeyValue("price", priceList.get(price));
                cEvent.addKeyValue("year", carYearList.get(year));
                cEvent.addKeyValue("mark", milesList.get(mark));
                JAnalyticsInterface.onEvent(mContext, cEvent);
                onConditionMenuClick.onPopupMenuClick(0, 0, price, year, mark);
                popupWindow.dismiss();
            }
        });

    }

    private void initPopupWindow() {
        // The fourth argument makes the window focusable. Width fills the parent, and the height
        // is then fixed at 414 dp converted to pixels, overriding WRAP_CONTENT.
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setHeight(DensityUtil.dip2px(mContext, 414));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Covers every dismissal path: reset, commit, an outside tap and the showMenu
                // toggle. It clears the dimming and restores the label's color and arrow.
                if (container != null) {
                    container.setVisibility(View.GONE);
                    container.getForeground().setAlpha(0);
                    tv_other_select.setTextColor(Color.parseColor("#323232"));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.back_down);
                    // setCompoundDrawables draws with the drawable's current bounds, so without
                    // this setBounds call the arrow would have empty bounds.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_other_select.setCompoundDrawables(null, null, drawable, null);
                }
            }
        });
    }

    /**
     * Fills the price labels, binds them through TagAdapter, styles the default choice, then
     * installs the tap handler. initPriceView relies on setAdapter having already created the
     * child views; if there are none, its loop does nothing.
     */
    private void priveData() {
        priceList = new ArrayList<String>();
        priceList.add("不限");
        priceList.add("10万以下");
        priceList.add("10万-20万");
        priceList.add("20万－40万");
        priceList.add("40万－70万");
        priceList.add("70万以上");

        mPriceAdapter = new TagAdapter(mContext, priceList);
        tag_price.setAdapter(mPriceAdapter);
        initPriceView();

        tag_price.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                // Single choice: tapping position 3 styles child 3 as selected and children 0–2
                // and 4–5 as unselected, then sets price to 3.
                for (int i = 0; i < tag_price.getChildCount(); i++) {
                    TextView tv = (TextView) tag_price.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                price = position;
            }
        });
    }

    /**
     * Marks child 0 as the default choice, matching the initial price of 0.
     */
    private void initPriceView() {
        for (int i = 0; i < tag_price.getChildCount(); i++) {
            TextView tv = (TextView) tag_price.getChildAt(i);
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#3d5b96"));
                tv.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                tv.setTextColor(Color.parseColor("#B2B2B2"));
                tv.setBackgroundResource(R.drawable.shape_tag_noselect);
            }
        }
    }

    /**
     * Same pattern as priveData for car age; year indexes carYearList, which has six entries, so
     * year ranges from 0 to 5.
     */
    private void yearData() {
        carYearList = new ArrayList<String>();
        carYearList.add("不限");
        carYearList.add("1年以内");
        carYearList.add("1-3年");
        carYearList.add("3-5年");
        carYearList.add("5-8年");
        carYearList.add("8年以上");

        mCarYearAdapter = new TagAdapter(mContext, carYearList);
        tag_year_car.setAdapter(mCarYearAdapter);
        initYearView();

        tag_year_car.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                for (int i = 0; i < tag_year_car.getChildCount(); i++) {
                    TextView tv = (TextView) tag_year_car.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                // Only stored here; the value is not reported until reset or commit.
                year = position;
            }
        });
    }

    /**
     * Default styling for the year group, consistent with the initial year of 0.
     */
    private void initYearView() {
        for (int i = 0; i < tag_year_car.getChildCount(); i++) {
            TextView tv = (TextView) tag_year_car.getChildAt(i);
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#3d5b96"));
                tv.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                tv.setTextColor(Color.parseColor("#B2B2B2"));
                tv.setBackgroundResource(R.drawable.shape_tag_noselect);
            }
        }
    }

    /**
     * Same pattern for the third group, which has nine entries instead of six, so mark ranges from
     * 0 to 8.
     */
    private void standardData() {
        milesList = new ArrayList<String>();
        milesList.add("不限");
        milesList.add("国五");
        milesList.add("国四");
        milesList.add("国三");
        milesList.add("国二");
        milesList.add("国一");
        milesList.add("欧五");
        milesList.add("欧四");
        milesList.add("欧三");

        mMilesAdapter = new TagAdapter(mContext, milesList);
        tag_miles.setAdapter(mMilesAdapter);
        initStandardView();

        tag_miles.setItemClickListener(new TagCloudLayout.TagItemClickListener() {
            @Override
            public void itemClick(int position) {
                for (int i = 0; i < tag_miles.getChildCount(); i++) {
                    TextView tv = (TextView) tag_miles.getChildAt(i);
                    if (i == position) {
                        tv.setTextColor(Color.parseColor("#3d5b96"));
                        tv.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        tv.setTextColor(Color.parseColor("#B2B2B2"));
                        tv.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                // Only stored here; the value is not reported until reset or commit.
                mark = position;
            }
        });
    }

    /**
     * Default styling for the third group, consistent with the initial mark of 0.
     */
    private void initStandardView() {
        for (int i = 0; i < tag_miles.getChildCount(); i++) {
            TextView tv = (TextView) tag_miles.getChildAt(i);
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#3d5b96"));
                tv.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                tv.setTextColor(Color.parseColor("#B2B2B2"));
                tv.setBackgroundResource(R.drawable.shape_tag_noselect);
            }
        }
    }

    /**
     * Toggles on the current state. If the popup is showing, it dismisses it, and the dismiss
     * listener also resets the label. Otherwise it shows the overlay, drops the popup 2 px below
     * topView's bottom-left corner, and dims the overlay to alpha 120 of 255.
     */
    public void showMenu() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            popupWindow.showAsDropDown(topView, 0, 2);
            if (container != null) {
                container.getForeground().setAlpha(120);
            }
        }
    }

    /**
     * Lets callers check the state first, since showMenu flips whatever state it finds.
     */
    public boolean isShow() {
        return popupWindow.isShowing();
    }

    /**
     * Overlay view added straight to the window manager by night(); the reference is kept so that
     * a later call can remove the view.
     */
    TextView textView;
    WindowManager mWindowManager;

    // Adds a dimming overlay while the popup is showing, removes the previously added one otherwise
    public void night() {
        mWindowManager = (WindowManager) mContext.getSystemService(Context
                .WINDOW_SERVICE);
        // A full-screen translucent application window that neither takes focus nor receives
        // touches, so input still reaches the views beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        // Anchors the overlay to the bottom edge with a 10 px vertical offset.
        lp.gravity = Gravity.BOTTOM;
        lp.y = 10;
        if (popupWindow.isShowing()) {
            // An overlay that is still attached is removed before a new one is added, so repeated
            // calls while the popup shows leave one overlay, not a stack.
            if (textView != null && textView.getParent() != null) {
                mWindowManager.removeView(textView);
            }
            textView = new TextView(mContext);
            // Black at alpha 0x99, that is 153 of 255.
            textView.setBackgroundColor(0x99000000);
            mWindowManager.addView(textView, lp);
        } else if (textView != null && textView.getParent() != null) {
            textView.setVisibility(View.VISIBLE);
            mWindowManager.removeView(textView);
        }
    }

}
