/*
 * Builds and drives a filter popup with five single-choice tag groups (exterior color, interior
 * color, price, vehicle age, mileage) that drops down below a header view and dims an overlay
 * container behind it. The constructor inflates the dialog, fills each tag group from a fixed
 * label list and wires its tap handler, then wraps the dialog in a PopupWindow. Each tap handler
 * recolors its group and stores the tapped position in one of five int fields. Reset and commit
 * read those fields, log the matching labels as an analytics count event, pass the indices to the
 * OnConditionMenuClick callback and dismiss.
 */
package com.cynedor.app.main.discover.widget;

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

public class ConditionMenuHelper {

    private ListView listView;
    private PopupWindow popupWindow;
    private List<String> data;
    private Context mContext;
    private View topView;

    /**
     * Label lists for the five groups. Each selection field below is an index into one of them,
     * and index 0, the first entry, is the default that every group starts from and returns to on
     * reset.
     */
    private List<String> appearanceList;
    private List<String> interiorList;
    private List<String> priceList;
    private List<String> carYearList;
    private List<String> milesList;

    private TagCloudLayout tag_appearance_color;
    private TagCloudLayout tag_interior_color;
    private TagCloudLayout tag_price;
    private TagCloudLayout tag_year_car;
    private TagCloudLayout tag_miles;

    private TextView tv_reset;
    private TextView tv_commit;

    private TagBaseAdapter mAdapterAppear;

    private TagBaseAdapter mInteriorAdapter;

    private TagAdapter mPriceAdapter;

    private TagAdapter mCarYearAdapter;
    private TagAdapter mMilesAdapter;

    private int i = 0;

    /**
     * Overlay layout shown behind the popup. Its foreground drawable's alpha does the dimming: 0
     * while hidden, 120 while the popup shows.
     */
    private FrameLayout container;
    View dialogView;
    TextView textView;
    /**
     * Only night() uses mWindowManager and textView, to add and remove a full-screen overlay view;
     * a non-null textView means that overlay is currently attached.
     */
    WindowManager mWindowManager;
    private int city_id = 245;
    /**
     * Selected index per group, written by the tag tap handlers and read by reset and commit. Each
     * must stay below its list's size, because commit calls list.get on it; tap positions come
     * from layouts built from the same lists, so they stay in range.
     */
    private int body_color = 0;
    private int inner_color = 0;
    private int price = 0;
    private int year = 0;
    private int mile = 0;
    TextView tv_other_select;

    public ConditionMenuHelper(Context context, View topView,
                               final OnConditionMenuClick clickListener, FrameLayout containerView, TextView tv_other_select) {

        mContext = context;
        this.topView = topView;
        this.tv_other_select = tv_other_select;
        container = containerView;
        // The container must already carry a foreground drawable, since it is dereferenced here;
        // alpha 0 leaves it undimmed until showMenu raises it.
        container.getForeground().setAlpha(0);
        // Order matters: initListView inflates dialogView, which initPopupWindow then uses as the
        // popup content, so swapping the calls would give the popup a null view.
        initListView(clickListener);
        initPopupWindow();
    }

    /**
     * Inflates the filter layout, finds the five tag groups and the two buttons, fills each group
     * and wires reset and commit. Both buttons end the same way: they log the current labels, call
     * clickListener.onPopupMenuClick with the five indices and dismiss the popup.
     */
    private void initListView(final OnConditionMenuClick clickListener) {
        dialogView = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_condition_select, null);

        tag_appearance_color = (TagCloudLayout) dialogView
                .findViewById(R.id.tag_appearance_color);

        tag_interior_color = (TagCloudLayout) dialogView
                .findViewById(R.id.tag_interior_color);

        tag_price = (TagCloudLayout) dialogView.findViewById(R.id.tag_price);
        tag_year_car = (TagCloudLayout) dialogView.findViewById(R.id.tag_year_car);
        tag_miles = (TagCloudLayout) dialogView.findViewById(R.id.tag_miles);
        tv_reset = (TextView) dialogView.findViewById(R.id.tv_reset);
        tv_commit = (TextView) dialogView.findViewById(R.id.tv_commit);

        // Each call builds its label list, binds it to its tag layout, paints the default state
        // and installs the tap handler. The lists must exist before reset or commit can run,
        // because both index into them.
        appearanceData();

        interiorData();

        priveData();

        yearData();

        milesData();

        tv_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset puts every group back on index 0: the first tag gets the selected text
                // color and the rest the dimmed one. The two color groups change only text color,
                // while price, age and mileage also switch between the selected and unselected
                // background shapes.
                for (int i = 0; i < tag_appearance_color.getChildCount(); i++) {
                    TextView textView = (TextView) tag_appearance_color.getChildAt(i);
                    if (i == 0) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                    }
                }
                body_color =0;
                for (int i = 0; i < tag_interior_color.getChildCount(); i++) {
                    TextView textView = (TextView) tag_interior_color.getChildAt(i);
                    if (i == 0) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                    }
                }
                inner_color = 0;
                for (int i = 0; i < tag_price.getChildCount(); i++) {
                    TextView textView = (TextView) tag_price.getChildAt(i);
                    if (i == 0) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                        textView.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                price = 0;

                for (int i = 0; i < tag_year_car.getChildCount(); i++) {
                    TextView textView = (TextView) tag_year_car.getChildAt(i);
                    if (i == 0) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                        textView.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                year = 0;

                for (int i = 0; i < tag_miles.getChildCount(); i++) {
                    TextView textView = (TextView) tag_miles.getChildAt(i);
                    if (i == 0) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                        textView.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }
                }
                mile = 0;
                // Reset still reports to analytics and to the callback, so the caller receives all
                // zeros, the same as choosing the first entry in every group.
                CountEvent cEvent = new CountEvent("onsell_filtrate");
                // The stored user name tags the event; an empty name falls back to the fixed
                // "unLogin" marker.
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                    cEvent.addKeyValue("user",SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user","unLogin");
                }
                // Labels, not indices, are logged. For example, with price == 2 the event carries
                // priceList.get(2), the third price label.
                cEvent.addKeyValue("body_color", appearanceList.get(body_color));
                cEvent.addKeyValue("inner_color", interiorList.get(inner_color));
                cEvent.addKeyValue("price", priceList.get(price));
                cEvent.addKeyValue("year", carYearList.get(year));
                cEvent.addKeyValue("mile", milesList.get(mile));
                JAnalyticsInterface.onEvent(mContext, cEvent);
                clickListener
                        .onPopupMenuClick(body_color, inner_color, price, year, mile);
                popupWindow.dismiss();
            }
        });

        tv_commit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Commit sends whatever indices the tap handlers last stored, and groups never
                // tapped keep 0. For example, tapping the fourth age tag sets year to 3, and the
                // callback receives 3 as its fourth argument.
                CountEvent cEvent = new CountEvent("onsell_filtrate");
                if (!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                    cEvent.addKeyValue("user",SharedPreferencesUtil.getUserName(mContext));
                }else{
                    cEvent.addKeyValue("user","unLogin");
                }
                cEvent.addKeyValue("body_color", appearanceList.get(body_color));
                cEvent.addKeyValue("inner_color", interiorList.get(inner_color));
                cEvent.addKeyValue("price", priceList.get(price));
                cEvent.addKeyValue("year", carYearList.get(year));
                cEvent.addKeyValue("mile", milesList.get(mile));
                JAnalyticsInterface.onEvent(mContext, cEvent);
                clickListener
                        .onPopupMenuClick(body_color, inner_color, price, year, mile);
                popupWindow.dismiss();
            }
        });
    }

    private void appearanceData() {
        appearanceList = new ArrayList<>();
        appearanceList.add("不限");
        appearanceList.add("黑");
        appearanceList.add("白");
        appearanceList.add("银");
        appearanceList.add("其他");

        // TagBaseAdapter creates one child view per label, in list order, so a child's index in
        // the layout equals the label's index in appearanceList.
        mAdapterAppear = new TagBaseAdapter(mContext, appearanceList);
        tag_appearance_color.setAdapter(mAdapterAppear);
        // The painting loop works on the layout's current children, so it can only take effect
        // once setAdapter has added them.
        initappearanceColor();
        tag_appearance_color
                .setItemClickListener(new TagCloudLayout.TagItemClickListener() {

                    @Override
                    public void itemClick(int position) {


                        // On a tap, only the tapped position gets the selected text color and
                        // every other tag is dimmed, so one tag in the group looks selected at a
                        // time.
                        for (int i = 0; i < tag_appearance_color.getChildCount(); i++) {
                            TextView textView = (TextView) tag_appearance_color
                                    .getChildAt(i);

                            if (i == position) {
                                textView.setTextColor(Color.parseColor("#3d5b96"));

                            } else {
                                textView.setTextColor(Color.parseColor("#B2B2B2"));
                            }

                        }
                        // Stored here for reset and commit, which are the only readers.
                        body_color = position;

                    }
                });
    }

    /**
     * Default look for the exterior color group: the first tag is highlighted and every tag gets
     * the empty background shape. The color groups keep that background, because their tap
     * handlers never change it.
     */
    private void initappearanceColor() {
        for (int i = 0; i < tag_appearance_color.getChildCount(); i++) {
            TextView textView = (TextView) tag_appearance_color.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#3d5b96"));
            } else {
                textView.setTextColor(Color.parseColor("#B2B2B2"));
            }
            textView.setBackgroundResource(R.drawable.shape_tag_emptybg);

        }

    }

    /**
     * Interior color group, built the same way as the exterior one, with its own five labels and
     * its index kept in inner_color.
     */
    private void interiorData() {
        interiorList = new ArrayList<>();
        interiorList.add("不限");
        interiorList.add("黑");
        interiorList.add("米");
        interiorList.add("灰");
        interiorList.add("其他");

        mInteriorAdapter = new TagBaseAdapter(mContext, interiorList);
        tag_interior_color.setAdapter(mInteriorAdapter);
        initinteriorColor();
        tag_interior_color
                .setItemClickListener(new TagCloudLayout.TagItemClickListener() {

                    @Override
                    public void itemClick(int position) {

                        for (int i = 0; i < tag_interior_color.getChildCount(); i++) {
                            TextView textView = (TextView) tag_interior_color
                                    .getChildAt(i);
                            if (i == position) {
                                textView.setTextColor(Color.parseColor("#3d5b96"));

                            } else {
                                textView.setTextColor(Color.parseColor("#B2B2B2"));
                            }

                        }
                        inner_color = position;
                    }
                });
    }

    /**
     * Same default painting as initappearanceColor, applied to the interior color tags.
     */
    private void initinteriorColor() {
        for (int i = 0; i < tag_interior_color.getChildCount(); i++) {
            TextView textView = (TextView) tag_interior_color.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#3d5b96"));
            } else {
                textView.setTextColor(Color.parseColor("#B2B2B2"));
            }
            textView.setBackgroundResource(R.drawable.shape_tag_emptybg);

        }
    }

    private void initPopupWindow() {
        // The popup shows dialogView at full width, and the fourth constructor argument makes it
        // focusable. The height is then replaced by a fixed 420 converted through
        // DensityUtil.dip2px.
        popupWindow = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setHeight(DensityUtil.dip2px(mContext, (float) 420));

        popupWindow.setOutsideTouchable(true);

        // A background drawable is set so that, together with setOutsideTouchable, a touch outside
        // the content can dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from reset, commit, showMenu or an outside
                // touch, so it is the one place that hides the overlay, clears its dimming and
                // restores the trigger label's color and down-arrow icon.
                if (container != null) {

                    container.setVisibility(View.GONE);
                    container.getForeground().setAlpha(0);
                    tv_other_select.setTextColor(Color.parseColor("#323232"));
                    Drawable drawable = mContext.getResources()
                            .getDrawable(R.drawable.back_down);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are first set from its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tv_other_select.setCompoundDrawables(null, null, drawable, null);
                }



            }
        });

    }

    /**
     * Price group using TagAdapter. Unlike the color groups, selection here is shown by both text
     * color and a selected or unselected background shape, and the tapped position is stored in
     * price.
     */
    private void priveData() {

        priceList = new ArrayList<>();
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
                for (int i = 0; i < tag_price.getChildCount(); i++) {
                    TextView textView = (TextView) tag_price.getChildAt(i);
                    if (i == position) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                        textView.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }

                }
                price = position;

            }
        });

    }

    /**
     * Default price state: the first tag has the selected color and shape, and every other tag is
     * dimmed with the unselected shape. Reset repeats this same painting.
     */
    private void initPriceView() {
        for (int i = 0; i < tag_price.getChildCount(); i++) {
            TextView textView = (TextView) tag_price.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#3d5b96"));
                textView.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                textView.setTextColor(Color.parseColor("#B2B2B2"));
                textView.setBackgroundResource(R.drawable.shape_tag_noselect);
            }

        }
    }

    /**
     * Vehicle age group with six labels, handled exactly like price, with its index kept in year.
     */
    private void yearData() {
        carYearList = new ArrayList<>();
        carYearList.add("不限");
        carYearList.add("1年以内");
        carYearList.add("1-3年");
        carYearList.add("3-5年");
        carYearList.add("5-8年");
        carYearList.add("8年以上");
        mCarYearAdapter = new TagAdapter(mContext, carYearList);
        tag_year_car.setAdapter(mCarYearAdapter);
        initYearView();
        tag_year_car
                .setItemClickListener(new TagCloudLayout.TagItemClickListener() {

                    @Override
                    public void itemClick(int position) {

                        for (int i = 0; i < tag_year_car.getChildCount(); i++) {
                            TextView textView = (TextView) tag_year_car
                                    .getChildAt(i);
                            if (i == position) {
                                textView.setTextColor(Color.parseColor("#3d5b96"));
                                textView.setBackgroundResource(R.drawable.shape_tag_selected);
                            } else {
                                textView.setTextColor(Color.parseColor("#B2B2B2"));
                                textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                            }

                        }
                        year = position;

                    }
                });

    }

    /**
     * Same default painting as initPriceView, applied to the age tags.
     */
    private void initYearView() {
        for (int i = 0; i < tag_year_car.getChildCount(); i++) {
            TextView textView = (TextView) tag_year_car.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#3d5b96"));
                textView.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                textView.setTextColor(Color.parseColor("#B2B2B2"));
                textView.setBackgroundResource(R.drawable.shape_tag_noselect);
            }
        }
    }

    /**
     * Mileage group with six labels, following the same pattern, with its index kept in mile.
     */
    private void milesData() {
        milesList = new ArrayList<>();
        milesList.add("不限");
        milesList.add("1万公里内");
        milesList.add("1-3万公里");
        milesList.add("3-6万公里");
        milesList.add("6-10万公里");
        milesList.add("10万公里以上");
        mMilesAdapter = new TagAdapter(mContext, milesList);
        tag_miles.setAdapter(mMilesAdapter);
        initMilesView();
        tag_miles.setItemClickListener(new TagCloudLayout.TagItemClickListener() {

            @Override
            public void itemClick(int position) {
                for (int i = 0; i < tag_miles.getChildCount(); i++) {
                    TextView textView = (TextView) tag_miles
                            .getChildAt(i);
                    if (i == position) {
                        textView.setTextColor(Color.parseColor("#3d5b96"));
                        textView.setBackgroundResource(R.drawable.shape_tag_selected);
                    } else {
                        textView.setTextColor(Color.parseColor("#B2B2B2"));
                        textView.setBackgroundResource(R.drawable.shape_tag_noselect);
                    }

                }
                mile = position;
            }
        });
    }

    /**
     * Same default painting as initPriceView, applied to the mileage tags.
     */
    private void initMilesView() {
        for (int i = 0; i < tag_miles.getChildCount(); i++) {
            TextView textView = (TextView) tag_miles.getChildAt(i);
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#3d5b96"));
                textView.setBackgroundResource(R.drawable.shape_tag_selected);
            } else {
                textView.setTextColor(Color.parseColor("#B2B2B2"));
                textView.setBackgroundResource(R.drawable.shape_tag_noselect);
            }
        }
    }

    /**
     * Toggles the popup. If it is showing, it is dismissed, and the dismiss listener also hides
     * and undims the overlay. Otherwise the overlay is shown, the popup opens below topView
     * shifted 2 pixels down, and the overlay is dimmed to alpha 120 out of 255.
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
     * True while the popup is on screen, so a caller can tell whether a toggle will open or close
     * it.
     */
    public boolean isShow() {
        return popupWindow.isShowing();
    }

    // Adds a translucent dark overlay window while the popup is showing
    public void night() {
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        // The overlay fills the window and is neither focusable nor touch-modal, so focus and
        // touches outside it pass through. While the popup shows it is added once, because an
        // attached textView is never added again.
        lp.gravity = Gravity.BOTTOM;
        lp.y = 10;
        if (popupWindow.isShowing()) {
            if (textView == null) {
                textView = new TextView(mContext);
                textView.setBackgroundColor(0x99000000);
                mWindowManager.addView(textView, lp);
            }
        } else if (textView != null) {
            // Once the popup is gone, an attached overlay is removed and the reference cleared, so
            // a later call while showing adds a fresh one.
            textView.setVisibility(View.VISIBLE);
            mWindowManager.removeView(textView);
            textView = null;

        }


    }
}
