/*
 * Draws a vertical column of index letters, each in an equal slice of the view's height, and maps
 * a touch's y position to the slice under the finger. When the finger enters a new slice, it calls
 * the listener and shows that letter in the optional TextView; lifting or cancelling hides it. The
 * index choose links the two paths: touch handling sets it, and onDraw paints that letter in the
 * highlight color.
 */
package com.cynedor.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条：竖排显示索引字母，手指按下/滑动到某个字母时回调，并在 TextView 中放大显示该字母
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private List<String> letters = new ArrayList<String>();
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * Index of the highlighted letter, or -1 when none is highlighted; it is reset whenever the
     * letter list is replaced.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    public void setIndexText(ArrayList<String> indexText) {
        // Keeps the given list itself; null would make the isEmpty checks throw.
        letters = indexText;
        choose = -1;
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters.isEmpty()) {
            return;
        }
        int width = getWidth();
        float singleHeight = (float) getHeight() / letters.size();
        paint.setAntiAlias(true);
        paint.setTextSize(DensityUtil.dip2px(getContext(), 12));
        for (int i = 0; i < letters.size(); i++) {
            paint.setColor(i == choose ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
            float x = width / 2 - paint.measureText(letters.get(i)) / 2;
            // Centers each letter horizontally and puts its baseline half a text size below the
            // middle of its slice; for example, 26 letters in 520 px give 20 px slices, with slice
            // 0's middle at 10.
            float y = singleHeight * i + singleHeight / 2 + paint.getTextSize() / 2;
            canvas.drawText(letters.get(i), x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) {
            return false;
        }
        // Example: with 26 letters in 520 px, y = 130 maps to 130 / 520 * 26 = 6.5, truncated to
        // 6. Touches above or below the view give indexes outside the list, and those are ignored.
        int c = (int) (event.getY() / getHeight() * letters.size());
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (c != choose && c >= 0 && c < letters.size()) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters.get(c));
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters.get(c));
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
        }
        invalidate();
        // Consuming every event keeps the rest of the gesture coming here; with an empty list the
        // method returns false instead, so touches pass through.
        return true;
    }
}
