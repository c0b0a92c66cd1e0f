/*
 * Month-and-year picker dialog built from two NumberPickers. onCreateView seeds both pickers from
 * selectedDate and caps the year at maxDate's year, or at the later of the selected and current
 * year when no max is set. The month maximum is set again each time the year changes.
 * setSelectedDate only affects the pickers if it is called before onCreateView runs. The OK button
 * builds a Date for the first of the chosen month and hands it to the listener; neither button
 * dismisses the dialog itself.
 */
package com.cynedor.app.main.discover.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.cynedor.app.R;

import java.util.Calendar;
import java.util.Date;

/**
 * 年月选择对话框（上牌时间）。确定时回调所选年月的1号，不能选到最大日期之后的月份。
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDatePickerClickListener {
        void onCancelClick();

        void onAcceptClick(Date date);
    }

    private static final int MIN_YEAR = 1990;

    private Date selectedDate = new Date();
    private Date maxDate;
    private OnDatePickerClickListener onDatePickerClickListener;
    private NumberPicker np_year, np_month;

    public void setSelectedDate(Date date) {
        selectedDate = date;
    }

    public void setMaxDate(Date date) {
        maxDate = date;
    }

    public void setOnDatePickerClickListener(OnDatePickerClickListener listener) {
        onDatePickerClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_date_picker, container, false);
        np_year = (NumberPicker) view.findViewById(R.id.np_year);
        np_month = (NumberPicker) view.findViewById(R.id.np_month);
        Calendar c = Calendar.getInstance();
        c.setTime(selectedDate);
        int year = c.get(Calendar.YEAR);
        // Calendar months run 0 to 11 while the picker shows 1 to 12, hence the +1 here and the -1
        // on accept.
        int month = c.get(Calendar.MONTH) + 1;
        np_year.setMinValue(MIN_YEAR);
        np_year.setMaxValue(maxDate == null ? Math.max(year, Calendar.getInstance().get(Calendar.YEAR)) : getYear(maxDate));
        np_year.setWrapSelectorWheel(false);
        np_year.setValue(year);
        np_month.setMinValue(1);
        np_month.setWrapSelectorWheel(false);
        // The month range is set before setValue so the picker already has its final maximum; for
        // example, if maxDate lies in month 6 of the year being shown, months run 1 to 6.
        updateMaxMonth();
        np_month.setValue(month);
        np_year.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMaxMonth();
            }
        });
        view.findViewById(R.id.tv_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDatePickerClickListener != null) {
                    onDatePickerClickListener.onCancelClick();
                }
            }
        });
        view.findViewById(R.id.tv_date_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // clear() wipes the current time fields, so the result is exactly midnight on day
                // 1 rather than keeping the hour and minute of now.
                c.clear();
                c.set(np_year.getValue(), np_month.getValue() - 1, 1);
                selectedDate = c.getTime();
                if (onDatePickerClickListener != null) {
                    onDatePickerClickListener.onAcceptClick(selectedDate);
                }
            }
        });
        return view;
    }

    /**
     * 选到最大日期所在年份时，月份最多到该月
     */
    private void updateMaxMonth() {
        if (maxDate != null && np_year.getValue() == getYear(maxDate)) {
            Calendar c = Calendar.getInstance();
            c.setTime(maxDate);
            np_month.setMaxValue(c.get(Calendar.MONTH) + 1);
        } else {
            np_month.setMaxValue(12);
        }
    }

    private int getYear(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR);
    }
}
