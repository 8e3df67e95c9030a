/*
 * Builds three equal-width NumberPickers for year, month and day in code, with an OK button under
 * them. A shared listener on the year and month pickers resets the day's maximum to PersianDate's
 * month length whenever either changes. OK dismisses the dialog first and then passes the three
 * values to the subclass.
 */
package com.evberex.evberex.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.evberex.evberex.lib.calendar.PersianDate;

/**
 * Picks a Persian date, month 1-based. Only real dates can be chosen: the day's range follows the
 * month and the year. onDateSet is called once on confirming; cancelling calls nothing.
 */
public abstract class DatePickerDialog extends Dialog {
    private NumberPicker yearPicker, monthPicker, dayPicker;

    public DatePickerDialog(Activity activity, String title, int year, int month, int day) {
        super(activity);
        setTitle(title);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout pickers = new LinearLayout(activity);
        // The year runs from 1300 up to the given year, so no later year can be chosen.
        yearPicker = addPicker(activity, pickers, 1300, year, year);
        monthPicker = addPicker(activity, pickers, 1, 12, month);
        // 31 is only a start; the listener below narrows it for the chosen month.
        dayPicker = addPicker(activity, pickers, 1, 31, day);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // NumberPicker lowers its value when the maximum drops below it: if the month
                // length is 30 and day 31 was selected, the day becomes 30.
                dayPicker.setMaxValue(PersianDate.getMonthLength(yearPicker.getValue(), monthPicker.getValue()));
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        // Applies the month length to the initial date; the listener ignores its arguments, so
        // null is fine.
        listener.onValueChange(null, 0, 0);
        root.addView(pickers);
        Button okButton = new Button(activity);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                onDateSet(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
            }
        });
        root.addView(okButton);
        setContentView(root);
    }

    private NumberPicker addPicker(Activity activity, LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Width 0 with weight 1 gives each picker an equal share of the row.
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public abstract void onDateSet(int year, int month, int day);
}
