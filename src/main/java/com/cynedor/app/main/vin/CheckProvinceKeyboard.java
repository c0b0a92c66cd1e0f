/*
 * Dialog showing a grid of province abbreviations loaded from a string array resource. A tap
 * passes the tapped string to the callback set through setDialogOperate and leaves the dialog
 * open; the close button is the only dismiss in this class. showDialogButton only styles the
 * window to be full width, anchored at the bottom and dimmed behind. It does not call show, so the
 * caller shows the dialog separately.
 */
package com.cynedor.app.main.vin;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cynedor.app.R;
import com.cynedor.app.main.vin.entity.AbstractDialogOperate;

/**
 * 车牌省份简称键盘
 */
public class CheckProvinceKeyboard extends Dialog {
    private AbstractDialogOperate aDialogOperate;

    public CheckProvinceKeyboard(Context context) {
        super(context, R.style.user_header_dialog);
        setContentView(R.layout.dialog_province_keyboard);
        // This is final so the click listener can index it. ArrayAdapter keeps the array order, so
        // a grid position maps straight to the same array index.
        final String[] provinces = context.getResources().getStringArray(R.array.province_abbreviations);
        GridView grid = (GridView) findViewById(R.id.province_keyboard_grid);
        grid.setAdapter(new ArrayAdapter<String>(context, R.layout.item_province_key, provinces));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 选中的简称交给调用方，关闭由调用方决定
                if (aDialogOperate != null) {
                    aDialogOperate.executePrivinceName(provinces[position]);
                }
            }
        });
        findViewById(R.id.province_keyboard_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null turns tap handling off again.
     */
    public void setDialogOperate(AbstractDialogOperate aDialogOperate) {
        this.aDialogOperate = aDialogOperate;
    }

    /**
     * 键盘贴底显示，dimAmount 为背景变暗的程度
     */
    public void showDialogButton(float dimAmount) {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The value is the dim strength Android applies behind the window, where 0 leaves the
        // background unchanged and 1 darkens it fully.
        window.setDimAmount(dimAmount);
    }
}
