/*
 * Exercises the grab tab with Robolectric against a stub server, covering a successful grab, local
 * and refused time checks, a plan taken by someone else, a driver who may not grab, and the city
 * filter panel. openTab signs a driver in, hosts GrabFragment in a plain activity and fills the
 * shared host and plans fields, so it must run before anything reads them. Each test then waits
 * for the plans adapter, taps rows and popups, and checks toasts, the list and the stub backend's
 * JSON state. deadline recomputes the popup's expected deadline from the backend plan record.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.fragment.GrabFragment;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.lorromex.stransapp.activitygrab.GrabScreens.day;
import static com.lorromex.stransapp.activitygrab.GrabScreens.find;
import static com.lorromex.stransapp.activitygrab.GrabScreens.host;
import static com.lorromex.stransapp.activitygrab.GrabScreens.pickDate;
import static com.lorromex.stransapp.activitygrab.GrabScreens.popup;
import static com.lorromex.stransapp.activitygrab.GrabScreens.row;
import static com.lorromex.stransapp.activitygrab.GrabScreens.signIn;
import static com.lorromex.stransapp.activitygrab.GrabScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The 抢单 tab: dispatch plans a grab driver takes with his loading and arrival times. */
@RunWith(RobolectricTestRunner.class)
public class GrabPlansTest {
    /**
     * JUnit builds a new test instance for every test method, and with it a new rule; its JSON
     * state holds the arrays read below ("planGrabs", "dispatchPlans").
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Both fields stay null until openTab runs.
     */
    private FragmentActivity host;
    private RecyclerView plans;

    /**
     * Signing in comes before hosting, because the tab starts loading as soon as it is added and
     * so must see the driver stored in AppContext.user.
     */
    private GrabFragment openTab(String loginName) throws Exception {
        signIn(server, loginName);
        GrabFragment tab = new GrabFragment();
        host = host(tab);
        plans = (RecyclerView) host.findViewById(R.id.fragment_grab_recyclerview);
        return tab;
    }

    /**
     * Gson hands back the member array itself, so appending to it (as aPlanTakenMeanwhile does)
     * changes what the stub backend holds.
     */
    private JsonArray grabs() {
        return server.backend().state().getAsJsonArray("planGrabs");
    }

    /** The deadline the popup shows: the plan's latest loading time, or tonight 23:59:59 if earlier. */
    private String deadline(int planId) {
        // Calendar keeps today's date and the current milliseconds, so this is today at 23:59:59
        // plus up to a second.
        Calendar tonight = Calendar.getInstance();
        tonight.set(Calendar.HOUR_OF_DAY, 23);
        tonight.set(Calendar.MINUTE, 59);
        tonight.set(Calendar.SECOND, 59);
        // The plan's latestTime is read as epoch milliseconds.
        long latest = find(server, "dispatchPlans", "id", planId).get("latestTime").getAsLong();
        // The earlier instant wins: if latestTime is tomorrow at 10:00, the text is today's date
        // followed by 23:59:59. Formatting uses the default time zone; Locale.CHINA only governs
        // the symbols.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(Math.min(latest, tonight.getTimeInMillis())));
    }

    @Test
    public void grabbingAPlanWithItsTimesTakesItAndTheGrabHistoryShowsIt() throws Exception {
        // driver02 is the login whose tab lists plans; driver01 is refused in
        // aDriverWhoDoesNotGrabGetsNoPlans.
        openTab("driver02");
        Background.until(() -> plans.getAdapter() != null);
        // Three open plans before the grab, two after it.
        assertEquals(3, plans.getAdapter().getItemCount());
        View first = row(plans, 0);
        assertEquals("PD202406001", text(first, R.id.paidan_code));
        assertEquals("2", text(first, R.id.paidan_acount));
        assertEquals("精确调度", text(first, R.id.paidan_type));
        // Each plan row holds its own nested list of locations; this reads the source address of
        // the first one.
        assertEquals("上海市嘉定区安亭镇墨玉路88号", text(row((RecyclerView) first.findViewById(R.id.paidan_recyclerview), 0), R.id.iten_paidan_srcloc));

        // The grab button opens a popup with the deadline and two date fields.
        first.findViewById(R.id.grab).performClick();
        View pop = popup();
        assertEquals("最晚装车时间：" + deadline(501), text(pop, R.id.pop_last_time));
        // Loading at the current time and arrival tonight at 23:59 keep the loading time within
        // the deadline. pickDate returns each field's shown text, which is what the stored
        // transportTime must contain.
        String start = pickDate(pop.findViewById(R.id.pop_bidding_acount_time), Calendar.getInstance());
        String end = pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(0, 23, 59));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        // A success reloads the list without plan 501, so it drops from 3 to 2 and PD202406002
        // moves to the top.
        Background.until(() -> plans.getAdapter().getItemCount() == 2);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertNull(popup());
        assertEquals("PD202406002", text(row(plans, 0), R.id.paidan_code));
        // The newest grab record is the last element of planGrabs.
        JsonObject grab = grabs().get(grabs().size() - 1).getAsJsonObject();
        assertEquals(501, grab.get("planId").getAsInt());
        assertEquals("driver02", grab.get("loginName").getAsString());
        // The two shown times are stored joined by "&".
        assertEquals(start + "&" + end, grab.get("transportTime").getAsString());

        // Robolectric only records the started intent, so the history screen is built from that
        // intent by hand.
        host.findViewById(R.id.right_btn).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        GrabHistroyActivity history = Robolectric.buildActivity(GrabHistroyActivity.class, intent).setup().get();
        RecyclerView grabbed = (RecyclerView) history.findViewById(R.id.grab_histroy_recyclerview);
        Background.until(() -> grabbed.getAdapter() != null);
        // The history lists three grabs with plan PD202406001 first, and its rows hide the grab
        // button.
        assertEquals(3, grabbed.getAdapter().getItemCount());
        assertEquals("PD202406001", text(row(grabbed, 0), R.id.paidan_code));
        assertEquals(View.GONE, row(grabbed, 0).findViewById(R.id.grab).getVisibility());
    }

    @Test
    public void bothTimesAreNeededAndALoadingTimePastTheDeadlineIsRefused() throws Exception {
        openTab("driver02");
        Background.until(() -> plans.getAdapter() != null);
        row(plans, 0).findViewById(R.id.grab).performClick();
        View pop = popup();
        // Submitting with neither time set is refused at once, which is why the toast is checked
        // without waiting.
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        assertEquals("请填写时间", ShadowToast.getTextOfLatestToast());

        // Loading two days ahead at 08:00 always lies past the deadline, which is at most tonight
        // 23:59:59. The refusal message ends with the same deadline text the popup shows.
        pickDate(pop.findViewById(R.id.pop_bidding_acount_time), day(2, 8, 0));
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(3, 18, 0));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        Background.until(() -> ("装车时间不能晚于最晚装车时间" + deadline(501)).equals(ShadowToast.getTextOfLatestToast()));
        // The grab list is expected to stay at two entries, so the refused attempt stored nothing.
        assertEquals(2, grabs().size());
        // The popup stays open so the driver can correct the times.
        assertNotNull(popup());
    }

    @Test
    public void aPlanTakenMeanwhileIsReportedAndLeavesTheList() throws Exception {
        openTab("driver02");
        Background.until(() -> plans.getAdapter() != null);
        // Another driver's grab of plan 501 is written straight into the backend state after the
        // list has loaded, so the tab still offers the plan.
        JsonObject other = new JsonObject();
        other.addProperty("planId", 501);
        other.addProperty("loginName", "driver11");
        other.addProperty("transportTime", "");
        other.addProperty("time", System.currentTimeMillis());
        grabs().add(other);

        row(plans, 0).findViewById(R.id.grab).performClick();
        View pop = popup();
        pickDate(pop.findViewById(R.id.pop_bidding_acount_time), Calendar.getInstance());
        pickDate(pop.findViewById(R.id.pop_bidding_arrive_time), day(0, 23, 59));
        pop.findViewById(R.id.pop_bidding_acount_btn).performClick();
        // The list reloads without the plan (3 to 2) even though this driver did not get it.
        Background.until(() -> plans.getAdapter().getItemCount() == 2);
        assertEquals("该计划已被抢完", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDriverWhoDoesNotGrabGetsNoPlans() throws Exception {
        openTab("driver01");
        // Without grab rights only the toast appears, and no adapter is ever set.
        Background.until(() -> "您不是抢单司机".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(plans.getAdapter());
    }

    @Test
    public void theConditionPanelsCityPickersOfferTheCitiesOfTheOpenOrders() throws Exception {
        openTab("driver02");
        Background.until(() -> plans.getAdapter() != null);
        // The condition button swaps the plan list for the filter panel.
        host.findViewById(R.id.fragment_grab_condition).performClick();
        assertEquals(View.VISIBLE, host.findViewById(R.id.fragment_grab_line_condition).getVisibility());
        assertEquals(View.GONE, plans.getVisibility());

        // The first tap on a city field loads the cities (then the plans again); the next opens the picker.
        RecyclerView.Adapter before = plans.getAdapter();
        TextView arrival = (TextView) host.findViewById(R.id.grab_choose_end);
        arrival.performClick();
        // A new adapter instance shows that the plans were loaded again after the cities.
        Background.until(() -> plans.getAdapter() != before);
        arrival.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first wheel in the dialog's view tree holds the provinces, six of them in this
        // order.
        NumberPicker provinces = firstWheel(picker.getWindow().getDecorView());
        assertEquals(Arrays.asList("北京", "上海", "山东", "湖北", "广东", "四川"), Arrays.asList(provinces.getDisplayedValues()));
        // Confirming with the wheels untouched fills the arrival field with 成都.
        labelled(picker.getWindow().getDecorView(), "确定").performClick();
        assertEquals("成都", arrival.getText().toString());

        // Reset restores the field's prompt text.
        host.findViewById(R.id.grab_choose_reset).performClick();
        assertEquals("请选择到达城市", arrival.getText().toString());
        RecyclerView.Adapter shown = plans.getAdapter();
        // Confirm reloads the plans even with no city chosen; close brings the list back.
        host.findViewById(R.id.grab_choose_confrim).performClick();
        Background.until(() -> plans.getAdapter() != shown);
        host.findViewById(R.id.fragment_grab_line_close).performClick();
        assertEquals(View.VISIBLE, plans.getVisibility());
    }

    /**
     * Depth-first search that returns the first TextView (buttons included, as Button extends
     * TextView) whose text equals the label, or null when none matches.
     */
    private static View labelled(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = labelled(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search returning the first NumberPicker in child order, or null. The type check
     * comes first because NumberPicker is itself a ViewGroup and would otherwise be searched
     * inside.
     */
    private static NumberPicker firstWheel(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker wheel = firstWheel(((ViewGroup) view).getChildAt(i));
                if (wheel != null) {
                    return wheel;
                }
            }
        }
        return null;
    }
}
