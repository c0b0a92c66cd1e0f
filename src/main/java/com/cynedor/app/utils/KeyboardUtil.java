/*
 * Drives a KeyboardView loaded with the keyboard_vin layout and writes its key presses straight
 * into one EditText at the cursor, apart from the system input method. Showing and hiding only
 * toggle the view's visibility. The EditText's content and listeners see the edits as ordinary
 * text changes.
 */
package com.cynedor.app.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cynedor.app.R;

/**
 * VIN/车牌输入用的自定义键盘（数字 + 字母）。
 * 键盘显示在页面底部：页面布局中有 id 为 keyboard_view 的 KeyboardView 时用它，没有时加到页面的最上层。
 */
public class KeyboardUtil {

    private EditText ed;
    private KeyboardView keyboardView;

    public KeyboardUtil(Activity act, Context ctx, EditText edit) {
        this.ed = edit;
        // A keyboard_view already in the activity is reused, and each new instance rebinds
        // keyboard, settings and listener on that view, so the most recently built KeyboardUtil
        // receives the keys.
        keyboardView = (KeyboardView) act.findViewById(R.id.keyboard_view);
        if (keyboardView == null) {
            keyboardView = (KeyboardView) LayoutInflater.from(act).inflate(R.layout.layout_keyboard_view, null);
            ((ViewGroup) act.findViewById(android.R.id.content)).addView(keyboardView,
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        keyboardView.setKeyboard(new Keyboard(ctx, R.xml.keyboard_vin));
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        // listener is a field initializer, which runs before the constructor body, so it is
        // already set here.
        keyboardView.setOnKeyboardActionListener(listener);
    }

    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = ed.getText();
            // getSelectionStart is -1 when the field has no cursor, and then character inserts are
            // skipped.
            int start = ed.getSelectionStart();
            if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // Delete removes only the one character before the cursor and does nothing at
                // position 0 or on empty text.
                if (editable != null && editable.length() > 0 && start > 0) {
                    editable.delete(start - 1, start);
                }
            } else if (start >= 0) {
                // The key code is used as the character itself; for example code 65 inserts "A".
                editable.insert(start, Character.toString((char) primaryCode));
            }
        }

        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        // Only VISIBLE counts as showing; GONE, as set by hideKeyboard, and INVISIBLE both read as
        // hidden.
        return keyboardView.getVisibility() == View.VISIBLE;
    }
}
