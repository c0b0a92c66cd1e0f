/*
 * Keeps a number typed into an EditText to a fixed count of decimal places by attaching a
 * TextWatcher that rewrites the text as it changes; prices allow two places and mileage allows
 * one. Each rewrite calls setText, which fires the same watcher again, so the rules repeat until
 * the text reaches a form that hits the final return.
 */
package com.cynedor.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限制输入框中数字的小数位数
 */
public class LimitNumberUtil {

    /**
     * 价格（万）：最多两位小数
     */
    public static void setPricePoint(EditText editText) {
        limitPoint(editText, 2);
    }

    /**
     * 里程（万公里）：最多一位小数
     */
    public static void setMileagePoint(EditText editText) {
        limitPoint(editText, 1);
    }

    /**
     * A new watcher is added on each call, so calling this twice on one field stacks two watchers.
     */
    private static void limitPoint(final EditText editText, final int digits) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Only one rule applies per change: trim extra decimals, else add a leading zero,
                // else drop a leading zero. Example with digits 2: "12.345" has three characters
                // after the dot at index 2, so it is cut to substring(0, 5), which is "12.34".
                if (text.contains(".") && text.length() - 1 - text.indexOf(".") > digits) {
                    text = text.substring(0, text.indexOf(".") + digits + 1);
                } else if (text.startsWith(".")) {
                    text = "0" + text;
                } else if (text.startsWith("0") && text.length() > 1 && text.charAt(1) != '.') {
                    text = text.substring(1);
                } else {
                    return;
                }
                // Moving the cursor to the end lets typing continue after the rewritten text.
                editText.setText(text);
                editText.setSelection(text.length());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
