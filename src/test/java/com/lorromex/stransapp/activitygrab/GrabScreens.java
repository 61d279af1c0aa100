package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the grab tests share: signing a driver in, hosting a tab, reading rows and popups. */
final class GrabScreens {
    private GrabScreens() {
    }

    /** Signs the driver in on the device and keeps his record as the login does (AppContext.user). */
    static void signIn(StubServerRule server, String loginName) {
        // Each user whose loginName matches is written to AppContext.user, the last one winning;
        // with no match the previous user stays.
        server.signIn(loginName);
        for (JsonElement u : server.backend().state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                AppContext.user = User.getData(u.toString());
            }
        }
    }

    /** A tab of the main screen, shown in a plain host activity. */
    static FragmentActivity host(Fragment tab) {
        // A plain host, so the tab runs without the main screen around it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow, so the tab's views exist when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return host;
    }

    /** The row views of a list, laid out on a tall screen. */
    static View row(RecyclerView list, int position) {
        // RecyclerView only creates rows that fit; without a measure and layout findViewByPosition
        // returns null. At 6000 pixels tall the short lists here fit whole; a row past that would
        // still come back null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The popup shown last (quote or confirm popup). */
    static View popup() {
        // Only a popup still showing counts, so a dismissed one gives null, which tests use to
        // check that it closed.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** Taps a date field, turns the wheels of the date picker it opens to the given time and confirms. */
    static String pickDate(View field, Calendar at) {
        field.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(shadowOf(picker).getView(), wheels);
        // Assumes the picker's wheels come in the order year, month, day, hour, minute. Calendar
        // counts months from 0, hence the +1.
        int[] values = {at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH),
                at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)};
        for (int i = 0; i < values.length; i++) {
            wheels.get(i).setValue(values[i]);
        }
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click update the field before its text is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) field).getText().toString();
    }

    /** Now moved by the given days, at the given time of day. */
    static Calendar day(int days, int hour, int minute) {
        Calendar at = Calendar.getInstance();
        // add rolls over month and year ends; seconds and milliseconds keep their current values.
        at.add(Calendar.DAY_OF_MONTH, days);
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        return at;
    }

    private static void collect(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels);
            }
        }
    }

    /**
     * Returns the first match, or null. Every element must carry the key, or getAsInt throws.
     */
    static JsonObject find(StubServerRule server, String array, String key, int value) {
        for (JsonElement e : server.backend().state().getAsJsonArray(array)) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
