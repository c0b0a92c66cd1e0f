/*
 * Fills in and reveals views of a shared title bar layout by fixed ids. Each method finds one
 * view, sets its text, image or width, usually makes it visible, and returns it so the caller can
 * attach listeners or change it further. Overloads taking a View search only inside that view,
 * such as a fragment's root, while Activity overloads search the activity's content. A layout
 * lacking the id gives a NullPointerException, and a view of another type gives a
 * ClassCastException; no method here hides a view.
 */
package com.cynedor.app.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynedor.app.R;

public class TitlebarUtil {

    public static TextView setTitle(View view, int resId) {
        TextView tv_title = (TextView) view.findViewById(R.id.titlebar_tv_middle);
        // The int is taken as a string resource id, so a number that is not a valid resource fails
        // at runtime.
        tv_title.setText(resId);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView setTitle(Activity activity, int resId) {
        TextView tv_title = (TextView) activity
                .findViewById(R.id.titlebar_tv_middle);
        tv_title.setText(resId);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView setTitle(Activity activity, String resString) {
        TextView tv_title = (TextView) activity
                .findViewById(R.id.titlebar_tv_middle);
        // The String overload shows the text as given; null leaves the view empty.
        tv_title.setText(resString);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView setLeftTitle(View view, int resId) {
        TextView tv_title = (TextView) view
                .findViewById(R.id.titlebar_tv_middle_left);
        tv_title.setText(resId);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView setTitleLine(Activity activity, int dp) {
        TextView tv_title_line = (TextView) activity
                .findViewById(R.id.tv_title_line);
        // Only dp == 1 selects line_title_width; any other value, including 0 or 2, selects
        // line_title_width1. The width is in pixels from the dimension resource, and visibility is
        // left unchanged.
        if (dp == 1) {
            tv_title_line.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.line_title_width));
        } else {
            tv_title_line.setWidth(activity.getResources().getDimensionPixelSize(R.dimen.line_title_width1));
        }
        return tv_title_line;
    }

    public static TextView setLeftTitle(Activity activity, int resId) {
        TextView tv_title = (TextView) activity
                .findViewById(R.id.titlebar_tv_middle_left);
        tv_title.setText(resId);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView setLeftTitle(Activity activity, String resString) {
        TextView tv_title = (TextView) activity
                .findViewById(R.id.titlebar_tv_middle_left);
        tv_title.setText(resString);
        tv_title.setVisibility(View.VISIBLE);
        return tv_title;
    }

    public static TextView showRightFirstButton(Activity activity) {
        // The right-first id is cast to TextView, so the layout must hold a TextView there even
        // though the other right-side lookups use ImageButton.
        TextView ib_right_first = (TextView) activity
                .findViewById(R.id.titlebar_ib_right_first);
        ib_right_first.setVisibility(View.VISIBLE);
        return ib_right_first;
    }

    public static ImageButton showRightSecondButton(View view, int resID) {
        ImageButton ib_right_second = (ImageButton) view
                .findViewById(R.id.titlebar_ib_right_second);
        ib_right_second.setImageResource(resID);
        ib_right_second.setVisibility(View.VISIBLE);
        return ib_right_second;
    }

    public static ImageButton showRightSecondButton(Activity activity, int resID) {
        ImageButton ib_right_second = (ImageButton) activity
                .findViewById(R.id.titlebar_ib_right_second);
        ib_right_second.setImageResource(resID);
        ib_right_second.setVisibility(View.VISIBLE);
        return ib_right_second;
    }

    public static ImageButton showLeftFirstButton(Activity activity) {
        ImageButton ib_left_first = (ImageButton) activity
                .findViewById(R.id.titlebar_ib_left_first);
        // This overload always uses the titlebar_back drawable; the overloads taking a resID let
        // the caller choose the icon.
        ib_left_first.setImageResource(R.drawable.titlebar_back);
        ib_left_first.setVisibility(View.VISIBLE);
        return ib_left_first;
    }

    public static ImageButton showLeftFirstButton(View view, int resID) {
        ImageButton ib_left_first = (ImageButton) view
                .findViewById(R.id.titlebar_ib_left_first);
        ib_left_first.setImageResource(resID);
        ib_left_first.setVisibility(View.VISIBLE);
        return ib_left_first;
    }

    public static TextView showLeftTextView(Activity activity, String string) {
        TextView titlebar_tv_left_first = (TextView) activity
                .findViewById(R.id.titlebar_tv_left_first);
        titlebar_tv_left_first.setText(string);
        titlebar_tv_left_first.setVisibility(View.VISIBLE);
        return titlebar_tv_left_first;
    }

    /**
     * Returns the ImageButton as its ImageView supertype, so callers that need ImageButton methods
     * must cast.
     */
    public static ImageView showLeftFirstButton(Activity activity, int resID) {
        ImageButton ib_left_first = (ImageButton) activity
                .findViewById(R.id.titlebar_ib_left_first);
        ib_left_first.setImageResource(resID);
        ib_left_first.setVisibility(View.VISIBLE);
        return ib_left_first;
    }

    public static ImageButton showRightThirdButton(View view, int resID) {
        // Looks up the third right id, even though the local variable is named second.
        ImageButton ib_right_second = (ImageButton) view
                .findViewById(R.id.titlebar_ib_right_third);
        ib_right_second.setImageResource(resID);
        ib_right_second.setVisibility(View.VISIBLE);
        return ib_right_second;
    }

    public static ImageButton showRightThirdButton(Activity activity, int resID) {
        ImageButton ib_right_second = (ImageButton) activity
                .findViewById(R.id.titlebar_ib_right_third);
        ib_right_second.setImageResource(resID);
        ib_right_second.setVisibility(View.VISIBLE);
        return ib_right_second;
    }

    public static TextView setRightTextView(Activity activity, int resId) {
        TextView tv_right = (TextView) activity
                .findViewById(R.id.titlebar_tv_right_first);
        tv_right.setText(resId);
        tv_right.setVisibility(View.VISIBLE);
        return tv_right;
    }

    public static LinearLayout showLeftMiddleTable(Activity activity, String text) {
        // The container is made visible, but the text goes into a separate title_left_table view,
        // which is looked up in the whole activity rather than inside the container.
        LinearLayout leftTable = (LinearLayout) activity.findViewById(R.id.lv_title_left_table);
        leftTable.setVisibility(View.VISIBLE);
        TextView title_left_table = (TextView) activity.findViewById(R.id.title_left_table);
        title_left_table.setText(text);
        return leftTable;
    }

    public static TextView showRightMiddleTable(Activity activity, String text) {
        // Here the same TextView is shown, filled and returned.
        TextView rightTable = (TextView) activity.findViewById(R.id.title_right_table);
        rightTable.setVisibility(View.VISIBLE);
        rightTable.setText(text);
        return rightTable;
    }

}
