/*
 * Tests the screens reached from the profile tab under Robolectric with driver01 signed in to the
 * stub server. Notices, points, performance rankings and inspection history each load through a
 * background request. Each test therefore waits until an adapter is set, or the stub state
 * changes, before asserting. The points test also changes the stub state and replays a downward
 * drag with synthetic touch events to check that a pull-to-refresh fetches the totals again.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The screens the profile tab opens: notices, points, performance. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /**
     * Reads the text shown by the TextView with this id.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aNoticeShowsItsContentAndTheServerMarksItRead() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the notice's content, its time and its id, in that order.
        UserNoticeConActivity.onShow(list, "春节期间请严格遵守限速规定", "2024-12-11 10:00", "N1001");
        Intent intent = shadowOf(list).getNextStartedActivity();
        UserNoticeConActivity screen = Robolectric.buildActivity(UserNoticeConActivity.class, intent).setup().get();

        assertEquals("春节期间请严格遵守限速规定", text(screen, R.id.notice_con));
        assertEquals("2024-12-11 10:00", text(screen, R.id.notice_con_time));
        JsonObject notice = server.backend().state().getAsJsonArray("notices").get(0).getAsJsonObject();
        // Marking the notice as read is a background request, so the test waits until the stub
        // lists driver01 as its only reader.
        Background.until(() -> notice.getAsJsonArray("readers").toString().equals("[\"driver01\"]"));
    }

    /**
     * Sends down, two moves and up at x = 10 over 150 ms. The middle move goes to the halfway
     * point, for example 205 for a pull from 10 to 400, so the list sees a drag in steps rather
     * than a jump.
     */
    private static void pull(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, to, 0));
    }

    @Test
    public void pointsShowTheTotalsAndHistoryAndAPullReloadsThem() throws Exception {
        UserIntegraActivity screen = Robolectric.buildActivity(UserIntegraActivity.class).setup().get();
        ListView history = ((PullToRefreshListView) screen.findViewById(R.id.int_listviewaa)).getRefreshableView();
        Background.until(() -> history.getAdapter() != null);
        assertEquals("35", text(screen, R.id.all_integral));
        assertEquals("15", text(screen, R.id.week_integral));
        // The stub's history for driver01 gives a total of 35, with 15 for the week and 15 for the
        // month.
        assertEquals("15", text(screen, R.id.mo_integral));
        // the list's first row is the pull-to-refresh header
        assertEquals(3, history.getAdapter().getCount() - history.getHeaderViewsCount());

        // One more entry, earned now, that a reload must pick up.
        JsonObject earned = new JsonObject();
        earned.addProperty("loginName", "driver01");
        earned.addProperty("type", "F");
        earned.addProperty("points", 8);
        earned.addProperty("time", System.currentTimeMillis());
        server.backend().state().getAsJsonArray("points").add(earned);
        // The touches go to the pull-to-refresh wrapper, not to the inner ListView.
        pull(screen.findViewById(R.id.int_listviewaa), 10, 400);
        Background.until(() -> history.getAdapter().getCount() - history.getHeaderViewsCount() == 4);
        // After the reload, both totals rise by the new 8 points: 35 + 8 = 43 and 15 + 8 = 23.
        assertEquals("43", text(screen, R.id.all_integral));
        assertEquals("23", text(screen, R.id.week_integral));
    }

    @Test
    public void aRefusedPointsRequestIsReported() throws Exception {
        // Changing the stored password makes the stub refuse the signed-in driver's request, which
        // the screen reports as a toast.
        server.user("driver01").addProperty("pwd", "Changed2025");
        Robolectric.buildActivity(UserIntegraActivity.class).setup();
        Background.until(() -> "数据获取失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void performanceShowsTheRatesAndRankingsAndLinksToUndeclaredVehicles() throws Exception {
        UsersKPIActivity screen = Robolectric.buildActivity(UsersKPIActivity.class).setup().get();
        ListView rates = (ListView) screen.findViewById(R.id.kpi_effective_listview);
        Background.until(() -> rates.getAdapter() != null);
        assertEquals(5, rates.getAdapter().getCount());
        assertEquals("90%", text(screen, R.id.kpi_total));
        assertEquals("第 1 名", text(screen, R.id.kpi_owncompany_ranking));
        assertEquals("第 2 名", text(screen, R.id.kpi_allcompany_ranking));
        assertEquals("87%", text(screen, R.id.kpi_photographingRate));
        assertEquals("100%", text(screen, R.id.effictiv_pencent));
        assertEquals("2", text(screen, R.id.effictiv_comp));
        assertEquals("第 1 名", text(screen, R.id.effictiv_comp_all));

        screen.findViewById(R.id.kpi_area).performClick();
        // The area chooser is a popup. Picking its second entry puts that area's name on the area
        // view.
        ListView areas = (ListView) screen.mPopupwindow.getContentView().findViewById(R.id.rv_items);
        shadowOf(areas).performItemClick(1);
        assertEquals("华东二区", text(screen, R.id.kpi_area));

        // The undeclared-vehicles row opens KpiUndeclaredActivity, which is built from the
        // captured intent.
        screen.findViewById(R.id.kpi_undeclared_lay).performClick();
        Intent undeclared = shadowOf(screen).getNextStartedActivity();
        KpiUndeclaredActivity list = Robolectric.buildActivity(KpiUndeclaredActivity.class, undeclared).setup().get();
        assertEquals(2, ((ListView) list.findViewById(R.id.kpi_undeclared_listview)).getAdapter().getCount());
    }

    @Test
    public void inspectionHistoryListsTheDriversRecordsByCheckType() throws Exception {
        SortingHistroyActivity screen = Robolectric.buildActivity(SortingHistroyActivity.class).setup().get();
        RecyclerView groups = (RecyclerView) screen.findViewById(R.id.sorting_history_recyclerview);
        Background.until(() -> groups.getAdapter() != null);
        // Two check-type groups come back from the stub for this driver.
        assertEquals(2, groups.getAdapter().getItemCount());
        groups.measure(0, 0);
        groups.layout(0, 0, 480, 1600);
        View first = groups.getChildAt(0);
        assertEquals("车辆外观", ((TextView) first.findViewById(R.id.item_sorting_title)).getText().toString());
        // Tapping a group's header shows its nested record list, which holds that group's two
        // records.
        first.findViewById(R.id.item_child_layout).performClick();
        RecyclerView records = (RecyclerView) first.findViewById(R.id.item_sorting_recyclerview);
        assertEquals(View.VISIBLE, records.getVisibility());
        assertEquals(2, records.getAdapter().getItemCount());
    }
}
