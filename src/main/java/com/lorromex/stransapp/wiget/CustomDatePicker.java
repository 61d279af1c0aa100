/*
 * Shows a dialog of number wheels for year, month, day and, optionally, hour and minute, and hands
 * the confirmed time to a ResultHandler as "yyyy-MM-dd HH:mm". The start and end bounds are parsed
 * once in the constructor. showSpecificTime and setIsLoop must be called before show, which reads
 * them when it builds the wheels. Month and day wheels have fixed ranges, so an impossible or
 * out-of-range choice is corrected only when the user confirms.
 */
package com.lorromex.stransapp.wiget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date (and optionally time) chooser between a start and an end time, answering
 * "yyyy-MM-dd HH:mm".
 */
public class CustomDatePicker {
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Context context;
    private final ResultHandler handler;
    private final Calendar start = Calendar.getInstance();
    private final Calendar end = Calendar.getInstance();
    private final boolean outsideCancelable;
    private boolean specificTime = true;
    private boolean loop = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startTime, String endTime, boolean outsideCancelable) {
        this.context = context;
        this.handler = handler;
        this.outsideCancelable = outsideCancelable;
        start.setTime(parse(startTime));
        end.setTime(parse(endTime));
    }

    /**
     * Tries the full pattern, then the date alone; a string that neither reads gives the current
     * time, so a bad bound or start value becomes now.
     */
    private static Date parse(String time) {
        for (String pattern : new String[]{FORMAT, "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
            } catch (ParseException ignored) {
            }
        }
        return new Date();
    }

    /** Whether hours and minutes are chosen too. */
    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    /** Whether the wheels wrap around. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    private NumberPicker wheel(LinearLayout row, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Keeps the shown value in range; e.g. a now year past the end year shows the end year.
        picker.setValue(Math.max(min, Math.min(max, value)));
        picker.setWrapSelectorWheel(loop);
        // Zero width with weight 1 gives each visible wheel an equal share of the row.
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Shows the chooser at now; the chosen time is kept between start and end. */
    public void show(String now) {
        Calendar at = Calendar.getInstance();
        at.setTime(parse(now));
        LinearLayout row = new LinearLayout(context);
        final NumberPicker year = wheel(row, start.get(Calendar.YEAR), end.get(Calendar.YEAR), at.get(Calendar.YEAR));
        final NumberPicker month = wheel(row, 1, 12, at.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(row, 1, 31, at.get(Calendar.DAY_OF_MONTH));
        final NumberPicker hour = wheel(row, 0, 23, at.get(Calendar.HOUR_OF_DAY));
        final NumberPicker minute = wheel(row, 0, 59, at.get(Calendar.MINUTE));
        // The hidden wheels are still built so the confirm handler can read them; their values are
        // ignored in that case.
        hour.setVisibility(specificTime ? View.VISIBLE : View.GONE);
        minute.setVisibility(specificTime ? View.VISIBLE : View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(row)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar chosen = Calendar.getInstance();
                        // Clears fields such as seconds and milliseconds, so they don't carry over
                        // from the current time.
                        chosen.clear();
                        chosen.set(year.getValue(), month.getValue() - 1, 1, specificTime ? hour.getValue() : 0,
                                specificTime ? minute.getValue() : 0);
                        // The month is set with day 1, then the day is capped at that month's
                        // length: 31 in February 2023 becomes 28.
                        chosen.set(Calendar.DAY_OF_MONTH, Math.min(day.getValue(), chosen.getActualMaximum(Calendar.DAY_OF_MONTH)));
                        // An out-of-range time snaps to the bound; without time wheels, choosing
                        // the start day gives 00:00, which snaps to a start of 08:00 on that day.
                        if (chosen.before(start)) {
                            chosen = start;
                        } else if (chosen.after(end)) {
                            chosen = end;
                        }
                        handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(chosen.getTime()));
                    }
                }).setNegativeButton("取消", null).create();
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        dialog.show();
    }

    public interface ResultHandler {
        void handle(String time);
    }
}
