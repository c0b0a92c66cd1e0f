/*
 * Bottom action popup offering edit, delete and cancel over a translucent backdrop. The
 * constructor inflates the content, gives all three rows one click listener, and makes the window
 * full-width, focusable and animated. A touch released above the content area closes it.
 */
package com.cynedor.app.main.discover.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynedor.app.R;

public class EditSeekDialog extends PopupWindow {
    private View mMenuView;
    private TextView edit;
    private TextView delete;
    private TextView cancel;

    /**
     * The single itemOnClick receives clicks from all three rows, so it must tell them apart by
     * the clicked view.
     */
    public EditSeekDialog(Context context, View.OnClickListener itemOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.dialog_edit_seek_car, null);
        edit = (TextView) mMenuView.findViewById(R.id.dialog_edit_seek_car);
        delete = (TextView) mMenuView.findViewById(R.id.dialog_delete_seek);
        cancel = (TextView) mMenuView.findViewById(R.id.dialog_seek_cancel);
        edit.setOnClickListener(itemOnClick);
        delete.setOnClickListener(itemOnClick);
        cancel.setOnClickListener(itemOnClick);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the window takes key input such as back while it is open.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.PopupAnimation);
        // Translucent black fills the window behind the content.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        this.setBackgroundDrawable(dw);

        // Dismiss when the touch is released above the dialog content
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Both values are in mMenuView coordinates: getTop is the content block's offset
                // within the root, and getY is measured from the root, so y < height means the
                // finger lifted on the empty area above the content. Returning true consumes every
                // touch on the root view.
                int height = mMenuView.findViewById(R.id.linear_dialog_edit).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }
}
