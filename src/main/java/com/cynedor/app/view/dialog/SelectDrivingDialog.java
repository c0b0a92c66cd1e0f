/*
 * A popup that inflates the driving-licence and nameplate photo menu and routes every tap on its
 * option buttons and two title views to one click listener from the caller. The caller tells the
 * taps apart by view id. A touch that ends above the inner menu container dismisses the popup.
 * changeTipe can be called at any time after construction to switch the hint line and to highlight
 * one of the two titles.
 */
package com.cynedor.app.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynedor.app.R;

public class SelectDrivingDialog extends PopupWindow {
    private TextView scanBt, pickPhotoBt, cancelBt,namePlatePick,namePlateTake,dialog_nameplate_title1,dialog_driving_title,dialog_photo_time_tipe;
    private View mMenuView;

    public SelectDrivingDialog(Context context, View.OnClickListener itemOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with a null root, so its root layout params are ignored, and the
        // width and height set below on the popup apply instead.
        mMenuView = inflater.inflate(R.layout.dialog_driving_license, null);
        scanBt = (TextView) mMenuView.findViewById(R.id.dialog_driving_take_photo);
        pickPhotoBt = (TextView) mMenuView.findViewById(R.id.dialog_driving_pick_photo);
        cancelBt = (TextView) mMenuView.findViewById(R.id.dialog_driving_cancel);
        namePlatePick= (TextView) mMenuView.findViewById(R.id.dialog_nameplate_pick_photo);
        namePlateTake= (TextView) mMenuView.findViewById(R.id.dialog_nameplate_take_photo);
        dialog_nameplate_title1 = (TextView) mMenuView.findViewById(R.id.dialog_nameplate_title1);
        dialog_driving_title = (TextView) mMenuView.findViewById(R.id.dialog_driving_title);
        dialog_photo_time_tipe= (TextView) mMenuView.findViewById(R.id.dialog_photo_time_tipe);
        // 设置按钮监听
        namePlatePick.setOnClickListener(itemOnClick);
        namePlateTake.setOnClickListener(itemOnClick);
        scanBt.setOnClickListener(itemOnClick);
        pickPhotoBt.setOnClickListener(itemOnClick);
        cancelBt.setOnClickListener(itemOnClick);
        // The two titles share the same listener, so the caller can switch between nameplate and
        // licence mode by calling changeTipe from its click handler.
        dialog_nameplate_title1.setOnClickListener(itemOnClick);
        dialog_driving_title.setOnClickListener(itemOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured from the top of mMenuView, and event.getY is relative to the
                // same view, so both values share one coordinate space. For example, with the
                // container's top at 400, a touch ending at y 250 dismisses the popup and one
                // ending at 500 does not.
                int height = mMenuView.findViewById(R.id.linear_dialog_driving)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch event is consumed, including ACTION_DOWN; without that, the matching
                // ACTION_UP would not reach this listener.
                return true;
            }
        });

    }
    /**
     * Tag 1 selects nameplate mode and tag 2 selects licence mode. The inactive title gets alpha
     * 0x50 white and the active one gets opaque white. Any other tag leaves the text and colours
     * as they are.
     */
    public void changeTipe(int tag){
        if(tag==1){
            dialog_photo_time_tipe.setText("铭牌或车架号人工识别 (8：30~20：00)");
            dialog_nameplate_title1.setTextColor(Color.parseColor("#FFFFFF"));
            dialog_driving_title.setTextColor(Color.parseColor("#50FFFFFF"));

        }else if(tag==2){
            dialog_photo_time_tipe.setText("行驶证智能识别 (24小时)");
            dialog_nameplate_title1.setTextColor(Color.parseColor("#50FFFFFF"));
            dialog_driving_title.setTextColor(Color.parseColor("#FFFFFF"));

        }
    }
}
