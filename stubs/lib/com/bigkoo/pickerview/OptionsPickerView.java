/*
 * Stand-in for Android-PickerView 3.x's OptionsPickerView (not served on Maven Central): a bottom
 * dialog with a NumberPicker for the first list and, if a second-level list is given, one for the
 * items under the chosen first item. Items implementing IPickerViewData show
 * getPickerViewText(), others toString(). 确定 reports the chosen positions (options3 is always 0:
 * there is no third level). Own code.
 */
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends PickerDialog {
    private final OnOptionsSelectListener listener;
    private List<T> options1Items = Collections.emptyList();
    private List<List<T>> options2Items;
    private int select1, select2;
    private NumberPicker wheel1, wheel2;

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items == null ? Collections.<T>emptyList() : options1Items;
        this.options2Items = options2Items;
    }

    @Override
    View createWheels() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        wheel1 = wheel();
        row.addView(wheel1, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        fill(wheel1, texts(options1Items), select1);
        wheel2 = null;
        if (options2Items != null) {
            wheel2 = wheel();
            row.addView(wheel2, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            fillSecond(select2);
            wheel1.setOnValueChangedListener((picker, oldValue, newValue) -> fillSecond(0));
        }
        return row;
    }

    private void fillSecond(int selected) {
        int first = wheel1.getValue();
        fill(wheel2, texts(first < options2Items.size() ? options2Items.get(first) : null), selected);
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    void submit(View submitButton) {
        if (listener != null && !options1Items.isEmpty()) {
            listener.onOptionsSelect(wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, submitButton);
        }
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final OptionsPickerView picker;

        public Builder(Context context, OnOptionsSelectListener listener) {
            picker = new OptionsPickerView(context, listener);
        }

        public Builder setTitleText(String title) {
            picker.title = title == null ? "" : title;
            return this;
        }

        public Builder setContentTextSize(int sp) {
            picker.textSize = sp;
            return this;
        }

        /** Accepted and ignored: NumberPicker has no divider colour setting. */
        public Builder setDividerColor(int color) {
            return this;
        }

        /** Positions selected when the dialog opens (out-of-range values are clamped). */
        public Builder setSelectOptions(int option1, int option2) {
            picker.select1 = option1;
            picker.select2 = option2;
            return this;
        }

        public Builder setBgColor(int color) {
            picker.bgColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            picker.titleBgColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            picker.titleColor = color;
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

        public Builder setTextColorCenter(int color) {
            picker.textColor = color;
            return this;
        }

        /** Accepted and ignored: the wheels show no labels. */
        public Builder isCenterLabel(boolean centerLabel) {
            return this;
        }

        /** Colour of the dimmed area around the dialog. */
        public Builder setBackgroundId(int color) {
            picker.dimColor = color;
            return this;
        }

        public OptionsPickerView build() {
            return picker;
        }
    }
}
