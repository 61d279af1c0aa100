/*
 * Builds the rows of a three-day capacity report form. Adapter positions 0, 1 and 2 stand for
 * today, tomorrow and the day after, each with a pair of radio buttons and start and end time
 * fields. In detail mode the radios are made unclickable and checked according to whether the bean
 * holds a time for that day; in edit mode a missing time checks the first radio. Radio changes and
 * taps on the time fields are forwarded, with the row position, to the TimePickOnClicklistener
 * supplied by ReportingCapacityAdd2Activity, which handles picking and storing the times.
 */
package com.lorromex.stransapp.adapter;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.ReportingCapacityAdd2Activity;
import com.lorromex.stransapp.activitygrab.bean.ReportTimeBean;

import java.util.List;

public class ReportingAdd2Adapter extends BaseQuickAdapter<ReportTimeBean, BaseViewHolder> {
    /**
     * May be null; every forward below checks it first.
     */
    ReportingCapacityAdd2Activity.TimePickOnClicklistener timePickOnClicklistener;
    /**
     * True for a read-only view of an existing report.
     */
    boolean detail;

    public ReportingAdd2Adapter(List<ReportTimeBean> data, ReportingCapacityAdd2Activity.TimePickOnClicklistener timePickOnClicklistener, boolean detail) {
        super(R.layout.item_reporting_add2, data);
        this.timePickOnClicklistener = timePickOnClicklistener;
        this.detail = detail;
    }

    @Override
    protected void convert(final BaseViewHolder helper, final ReportTimeBean item) {
        RadioGroup radioGroup = helper.getView(R.id.radio_group);
        RadioButton radioButton1 = helper.getView(R.id.radio1);
        RadioButton radioButton2 = helper.getView(R.id.radio2);
        final TextView startTime = helper.getView(R.id.start_time);
        final TextView endTime = helper.getView(R.id.end_time);
        if (detail) {
            radioButton1.setClickable(false);
            radioButton2.setClickable(false);
            radioGroup.setClickable(false);
            // Positions beyond 2 match no case, so only the first three rows get radio state here.
            switch (helper.getAdapterPosition()) {
                case 0:
                    if (item.getTodayStartTime() != null) {
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    } else {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    }
                    break;
                case 1:
                    if (item.getTomorrowStartTime() != null) {
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    } else {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    }
                    break;
                case 2:
                    // The third day is tested on its end time, while the first two days are tested
                    // on their start time.
                    if (item.getThedayaftertomorrowEndTime() != null) {
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    } else {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    }
                    break;
            }
        } else {
            radioButton1.setClickable(true);
            radioButton2.setClickable(true);
            radioGroup.setClickable(true);
        }

        // This second pass sets the first radio's day label and fills the times; in detail mode it
        // repeats the check states already chosen above for a missing time.
        switch (helper.getAdapterPosition()) {
            case 0:
                radioButton1.setText("今天");
                if (item.getTodayStartTime() != null) {
                    startTime.setText(item.getTodayStartTime());
                    endTime.setText(item.getTodayEndTime());
                } else {
                    // Clearing with null keeps a recycled row from showing another day's times.
                    startTime.setText(null);
                    endTime.setText(null);
                    if (detail) {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    } else {
                        // In edit mode, a day without times defaults to the first radio being
                        // checked.
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    }
                }
                break;
            case 1:
                radioButton1.setText("明天");
                if (item.getTomorrowStartTime() != null) {
                    startTime.setText(item.getTomorrowStartTime());
                    endTime.setText(item.getTomorrowEndTine());
                } else {
                    startTime.setText(null);
                    endTime.setText(null);
                    if (detail) {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    } else {
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    }
                }
                break;
            case 2:
                radioButton1.setText("后天");
                if (item.getThedayaftertomorrowEndTime() != null) {
                    startTime.setText(item.getThedayaftertomorrowStartTime());
                    endTime.setText(item.getThedayaftertomorrowEndTime());
                } else {
                    startTime.setText(null);
                    endTime.setText(null);
                    if (detail) {
                        radioButton1.setChecked(false);
                        radioButton2.setChecked(true);
                    } else {
                        radioButton1.setChecked(true);
                        radioButton2.setChecked(false);
                    }
                }
                break;
        }

        // The boolean tells the activity which radio in the row is now checked: true for radio2,
        // false for radio1.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radio2:
                        if (timePickOnClicklistener != null) {
                            timePickOnClicklistener.radioCheck(helper.getAdapterPosition(), true);
                        }

                        break;
                    case R.id.radio1:
                        if (timePickOnClicklistener != null) {
                            timePickOnClicklistener.radioCheck(helper.getAdapterPosition(), false);
                        }
                        break;
                }
            }
        });
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePickOnClicklistener != null) {
                    // The TextView itself is passed along so the picker can write the chosen time
                    // straight into it; true marks the start field and false the end field.
                    timePickOnClicklistener.timePick(helper.getAdapterPosition(), true, startTime);
                }
            }
        });

        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timePickOnClicklistener != null) {
                    timePickOnClicklistener.timePick(helper.getAdapterPosition(), false, endTime);
                }
            }
        });
    }
}
