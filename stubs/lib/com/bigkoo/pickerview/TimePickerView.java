/*
 * Stand-in for Android-PickerView 3.x's TimePickerView (not served on Maven Central): a bottom
 * dialog with one NumberPicker per field that setType shows (year, month, day, hour, minute,
 * second). 确定 reports the picked Date; fields not shown keep the values of setDate's calendar.
 * Own code.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends PickerDialog {
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final OnTimeSelectListener listener;
    private boolean[] type = {true, true, true, true, true, true};
    private Calendar date = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[6];

    private TimePickerView(Context context, OnTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setDate(Calendar date) {
        this.date = date == null ? Calendar.getInstance() : (Calendar) date.clone();
    }

    @Override
    View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = i < type.length && type[i] ? wheel() : null;
            if (wheels[i] != null) row.addView(wheels[i]);
        }
        int year = date.get(Calendar.YEAR);
        range(YEAR, Math.min(1900, year), Math.max(2100, year), year);
        range(MONTH, 1, 12, date.get(Calendar.MONTH) + 1);
        range(DAY, 1, date.getActualMaximum(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_MONTH));
        range(HOUR, 0, 23, date.get(Calendar.HOUR_OF_DAY));
        range(MINUTE, 0, 59, date.get(Calendar.MINUTE));
        range(SECOND, 0, 59, date.get(Calendar.SECOND));
        NumberPicker.OnValueChangeListener daysFollow = (picker, oldValue, newValue) -> {
            if (wheels[DAY] != null) wheels[DAY].setMaxValue(picked().getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        if (wheels[YEAR] != null) wheels[YEAR].setOnValueChangedListener(daysFollow);
        if (wheels[MONTH] != null) wheels[MONTH].setOnValueChangedListener(daysFollow);
        return row;
    }

    private void range(int field, int min, int max, int value) {
        NumberPicker wheel = wheels[field];
        if (wheel == null) return;
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }

    private int value(int field, int fallback) {
        return wheels[field] != null ? wheels[field].getValue() : fallback;
    }

    /** The date the wheels show; the day is cut to the length of the picked month. */
    private Calendar picked() {
        Calendar c = (Calendar) date.clone();
        int day = value(DAY, c.get(Calendar.DAY_OF_MONTH));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, value(YEAR, c.get(Calendar.YEAR)));
        c.set(Calendar.MONTH, value(MONTH, c.get(Calendar.MONTH) + 1) - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, value(HOUR, c.get(Calendar.HOUR_OF_DAY)));
        c.set(Calendar.MINUTE, value(MINUTE, c.get(Calendar.MINUTE)));
        c.set(Calendar.SECOND, value(SECOND, c.get(Calendar.SECOND)));
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Override
    void submit(View submitButton) {
        if (listener != null) listener.onTimeSelect(picked().getTime(), submitButton);
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final TimePickerView picker;

        public Builder(Context context, OnTimeSelectListener listener) {
            picker = new TimePickerView(context, listener);
        }

        /** Which of year, month, day, hour, minute, second get a wheel. */
        public Builder setType(boolean[] type) {
            picker.type = type.clone();
            return this;
        }

        /** Colour of the dimmed area around the dialog. */
        public Builder setBackgroundId(int color) {
            picker.dimColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            picker.titleBgColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            picker.cancelColor = color;
            return this;
        }

        public Builder setSubmitColor(int color) {
            picker.submitColor = color;
            return this;
        }

        /** Accepted and ignored: NumberPicker has no divider colour setting. */
        public Builder setDividerColor(int color) {
            return this;
        }

        public Builder setContentSize(int sp) {
            picker.textSize = sp;
            return this;
        }

        /** Accepted and ignored: NumberPicker has no line spacing setting. */
        public Builder setLineSpacingMultiplier(float multiplier) {
            return this;
        }

        public TimePickerView build() {
            return picker;
        }
    }
}
