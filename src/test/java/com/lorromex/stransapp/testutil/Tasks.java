package com.lorromex.stransapp.testutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.gps.GPSTransform;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/** What the task tests share: the main screen's task tab, the task detail, the device's position, popups. */
public final class Tasks {
    private Tasks() {
    }

    /**
     * The main screen of driver01, an ordinary driver who allowed the app the camera and the
     * location, as the app opens it, once its first tab (任务列表) has loaded.
     */
    public static MainActivity mainScreen(StubServerRule server) throws Exception {
        // Granted before the main screen opens, so it sees them from the start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Screens.main(server, "driver01");
        ListView list = taskList(main);
        // The first tab loads from the stub server in the background, so this waits for at least
        // one task row.
        Background.until(() -> rows(list) > 0);
        return main;
    }

    /** The list of a tab's pull-to-refresh list (R.id.listview of the task tab). */
    public static ListView taskList(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.listview)).getRefreshableView();
    }

    /** The items of a list, without its header rows. */
    public static int rows(ListView list) {
        // No adapter yet counts as empty. For example, five adapter entries with one header row
        // give 4.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The list position (header rows counted) of the row whose task code is code; -1 for none. */
    public static int position(ListView list, String code) {
        // Starts past the header rows, so the positions returned count them. The code may sit in
        // taskcode or dtaskcode.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (code.equals(text(row(list, i), R.id.taskcode)) || code.equals(text(row(list, i), R.id.dtaskcode))) {
                return i;
            }
        }
        return -1;
    }

    /** The text of a view of the task's row; null while the list has no such row. */
    public static String rowText(ListView list, String code, int id) {
        // The adapter is checked here because position assumes one.
        int position = list.getAdapter() == null ? -1 : position(list, code);
        return position < 0 ? null : text(row(list, position), id);
    }

    public static View row(ListView list, int position) {
        // A fresh view from the adapter each time (no recycled view), so rows off screen can be
        // read too.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the task's row of the task tab and opens the screen it starts (as the host would). */
    public static Intent tapTask(Activity main, String code) throws Exception {
        ListView list = taskList(main);
        int position = position(list, code);
        if (position < 0) {
            throw new AssertionError("no row " + code);
        }
        // The position counts header rows, as position returns it.
        shadowOf(list).performItemClick(position);
        // The row asks for the detail's result, and the intent is returned without opening the
        // detail.
        return request(main).intent;
    }

    /**
     * The caller's next request for a result, waited for; plain starts and permission requests
     * (which Robolectric lists with them) are passed over.
     */
    public static ShadowActivity.IntentForResult request(Activity caller) throws Exception {
        Screens.awaitRequest(caller);
        // Taken off the list, so the next call waits for a later request.
        return shadowOf(caller).getNextStartedActivityForResult();
    }

    /** The task detail opened from the task tab, once it shows the task. */
    public static JobDetailActivity openDetail(Activity main, String code) throws Exception {
        Intent intent = tapTask(main, code);
        // Opened by hand, because Robolectric only records starts.
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, intent).setup().get();
        detailShown(detail);
        return detail;
    }

    /** Waits until the task detail shows its task (after a load or a reload). */
    public static void detailShown(JobDetailActivity detail) throws Exception {
        ListView stops = (ListView) detail.findViewById(R.id.listview);
        // Waits for both the shown body and the stop list's adapter.
        Background.until(() -> detail.findViewById(R.id.theAllLinea).getVisibility() == View.VISIBLE && stops.getAdapter() != null);
    }

    /** Hands a started screen's result back to the screen that started it. */
    public static void answer(Activity caller, Activity started, Intent startIntent) {
        shadowOf(caller).receiveResult(startIntent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /**
     * Puts the device at a WGS-84 point. The app takes the device's own fix for AMap's (GCJ-02)
     * and converts it back, so the fix given is the point moved by that conversion's offset.
     */
    public static void deviceAt(double lat, double lon) {
        // back = p − offset, so fix = 2p − back = p + offset. For example, if back lies 0.002°
        // south of p, the fix lies 0.002° north. The app's conversion then brings the fix back to
        // about p.
        HashMap<String, Double> back = GPSTransform.GCJ02ToWGS84(lat, lon);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // The offset is taken at p, not at the fix, so the round trip is close but not exact.
        fix.setLatitude(2 * lat - back.get("lat"));
        fix.setLongitude(2 * lon - back.get("lon"));
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled as well as given a fix, so the app sees it switched on.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Taps a button that ignores a second tap within a second (Utils.isFastDoubleClick): the
     * driver's taps are further apart than the test's, whose clock stands still.
     */
    public static void tap(View button) throws Exception {
        // Reached by reflection: renaming Utils.lastClick breaks every tap.
        java.lang.reflect.Field last = com.lorromex.stransapp.utils.Utils.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        // Set 2000 ms back, twice the one-second window, so this tap is never taken for a double
        // tap.
        last.setLong(null, android.os.SystemClock.uptimeMillis() - 2000);
        button.performClick();
    }

    /** The popup shown last, while it shows; null otherwise. */
    public static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A dismissed popup can still be the latest one, so isShowing screens it out.
        return window != null && window.isShowing() ? window.getContentView() : null;
    }

    /** Confirms the prompt shown last, after checking what it asks. */
    public static void confirm(String question) throws Exception {
        // popup() is called afresh each time, since a newer popup may replace the one that was
        // checked.
        Background.until(() -> popup() != null && popup().findViewById(R.id.prompt_pop_body) != null
                && question.equals(text(popup(), R.id.prompt_pop_body)));
        popup().findViewById(R.id.prompt_pop_ok).performClick();
    }

    public static String text(Activity screen, int id) {
        // Searches the whole window through its decor view, not only the content.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of a view of parent; "" when parent has no such view. */
    public static String text(View parent, int id) {
        TextView view = (TextView) parent.findViewById(id);
        // A missing view gives "" rather than null; a view that is not a TextView fails the cast.
        return view == null ? "" : view.getText().toString();
    }

    /** The stored task with this id. */
    public static JsonObject task(StubServerRule server, int id) {
        for (JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }

    public static String status(StubServerRule server, int id) {
        return task(server, id).get("status").getAsString();
    }

    /** The stored state of a vehicle of a task. */
    public static String vehicle(StubServerRule server, int id, String vin) {
        for (JsonElement e : task(server, id).getAsJsonArray("vins")) {
            if (e.getAsJsonObject().get("vin").getAsString().equals(vin)) {
                return e.getAsJsonObject().get("status").getAsString();
            }
        }
        throw new AssertionError("no vehicle " + vin);
    }

    /** The last step recorded on a task. */
    public static JsonObject lastNode(StubServerRule server, int id) {
        com.google.gson.JsonArray nodes = task(server, id).getAsJsonArray("nodes");
        // The last entry counts as the latest step; an empty nodes array throws.
        return nodes.get(nodes.size() - 1).getAsJsonObject();
    }
}
