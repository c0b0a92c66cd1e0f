/*
 * Builds and toggles a drop-down brand picker shown under an anchor view, with a dimming overlay
 * frame behind it. The constructor inflates a ListView and then creates the PopupWindow around it.
 * The list's first row is an all-brands header, and the remaining rows come from the brand list.
 * Picking a brand row logs a JAnalytics count event and reports that brand's id and name to the
 * OnMenuClick listener, while the header reports id 0. showMenu opens or closes the window, and
 * each dismissal hides the overlay and resets the brand label's color and arrow icon.
 */
package com.cynedor.app.main.discover.buy.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.cynedor.app.R;
import com.cynedor.app.main.discover.OnMenuClick;
import com.cynedor.app.main.discover.adapter.BrandAdapter;
import com.cynedor.app.main.discover.adapter.BrandFavorAdapter;
import com.cynedor.app.main.discover.entity.BrandEntiity;
import com.cynedor.app.utils.DensityUtil;
import com.cynedor.app.utils.SharedPreferencesUtil;
import com.google.gson.reflect.TypeToken;
import com.ta.utdid2.android.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 品牌菜单弹出列表封装
 */
public class BrandPopWindow {

    public BrandFavorAdapter adapter;
    private BrandAdapter brandAdapter;
    private int selectedPosition=0;
    public Context mContext;
    private PopupWindow popupWindow;
    View dialogView;
    private FrameLayout container;
    private View topView;
    private LinearLayout head_item;
    private LinearLayout empty;
    private ListView listView;
    List<BrandEntiity> brandList;
    Type brandType;
    TextView tv_all_brand;
    /**
     * Receives every pick made in this window, both from the header and from brand rows.
     */
    OnMenuClick clickListener;
    /**
     * Label outside the popup whose text color and arrow icon are reset when the window closes.
     */
    TextView tv_brand_select;

    public BrandPopWindow(Context context, View view, OnMenuClick clickListener, List<BrandEntiity> brandList, FrameLayout layout, TextView tv_brand_select) {
        mContext = context;
        topView = view;
        this.brandList = brandList;
        container = layout;
        this.clickListener = clickListener;
        this.tv_brand_select = tv_brand_select;
        // Starts the overlay fully transparent; showMenu raises it to 120 while the window is
        // open.
        container.getForeground().setAlpha(0);
        brandType = new TypeToken<ArrayList<BrandEntiity>>() {
        }.getType();

        // initListView must run before initPopupWindow because it creates dialogView, which the
        // PopupWindow uses as its content.
        if (brandList != null) {
            initListView(clickListener, brandList);//初始化Listview数据,并加载
            initPopupWindow();//初始化PopupWindow

        } else {
            initPopupWindow();
        }

    }

    //初始化ListView项,并加入数据
    private void initListView(final OnMenuClick clickListener, final List<BrandEntiity> brandList) {

        dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_brand_list, null);
        listView = (ListView) dialogView.findViewById(R.id.listview_brand);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.WHITE);

        brandAdapter = new BrandAdapter(mContext, brandList, false);

        // Added before setAdapter, so the header takes list position 0 and brand rows start at
        // position 1.
        listView.addHeaderView(initHeadView());

        listView.setAdapter(brandAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition=position;
                // Position 0 is the header row; nothing is done for it here, since its TextView
                // has its own click handler.
                if (position==0){
                }else {
                    CountEvent cEvent = new CountEvent("trade_brand_select");
                    // The event's user key is the saved user name, or unLogin when that name is
                    // empty.
                    if(!StringUtils.isEmpty(SharedPreferencesUtil.getUserName(mContext))){
                        cEvent.addKeyValue("user", SharedPreferencesUtil.getUserName(mContext));
                    }else {
                        cEvent.addKeyValue("user", "unLogin");
                    }
                    // Rows are shifted by the header, so position 3 maps to brandList index 2.
                    cEvent.addKeyValue("brand",brandList.get(position-1).getName());
                    JAnalyticsInterface.onEvent(mContext, cEvent);
                    // The brand id is sent twice, once as an int and once as its decimal string.
                    clickListener.onPopupMenuClick(brandList.get(position-1).getId(), brandList.get(position-1).getId() + "", brandList.get(position-1).getName());
                    // Dismissing fires the OnDismissListener set in initPopupWindow, which hides
                    // the overlay and restores the label.
                    popupWindow.dismiss();
                }
            }
        });


    }

    public View initHeadView() {

        View headView = LayoutInflater.from(mContext).inflate(R.layout.headview_brand_all, null);
        tv_all_brand= (TextView) headView.findViewById(R.id.tv_all_brand);
        tv_all_brand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header reports id 0, an empty id string and the label 品牌 instead of a
                // specific brand.
                clickListener.onPopupMenuClick(0, "", "品牌");
                popupWindow.dismiss();
            }
        });
        return headView;
    }

    //初始化PopupWindow
    private void initPopupWindow() {


        // The last argument makes the window focusable, so it takes focus while it is shown.
        popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);


        // A fixed height of 420 dp, converted to pixels, replaces the WRAP_CONTENT height given
        // above.
        popupWindow.setHeight(DensityUtil.dip2px(mContext, 420));
        popupWindow.setOutsideTouchable(true); //设置点击popupWindow外屏幕其它地方消失
        // The background drawable is set together with outside-touchable, so a tap outside the
        // window closes it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));//设置背景颜色

        //关闭时隐藏灰色笼罩层并恢复品牌标签样式
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (container!=null){
                    container.getForeground().setAlpha(0);
                    container.setVisibility(View.GONE);
                    tv_brand_select.setTextColor(Color.parseColor("#323232"));
                    Drawable drawable = mContext.getResources().getDrawable(R.drawable.back_down);
                    // setCompoundDrawables uses the drawable's bounds, so they are taken from its
                    // minimum size before it is attached.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv_brand_select.setCompoundDrawables(null, null,drawable,null);
                }
            }
        });


    }

    /**
     * 展示popwinow
     */

    public void showMenu() {


        // Acts as a toggle, so a call made while the window is open closes it instead.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            container.setVisibility(View.GONE);

        } else {
            container.setVisibility(View.VISIBLE);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);
            // Anchors the window under topView, 2 pixels lower, with no horizontal shift.
            popupWindow.showAsDropDown(topView, 0, 2);
            if (container != null) {
                // An alpha of 120 out of 255 on the overlay's foreground partly darkens the
                // content behind the window.
                container.getForeground().setAlpha(120);
            }
        }

    }

    public boolean isShow() {
        return popupWindow.isShowing();
    }

}
