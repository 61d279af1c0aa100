/*
 * Drives a grab driver's capacity-report tab, its map place picker, its report history and the
 * capacity-offer edit form under Robolectric. Each run works against the JSON backend state held
 * by a StubServerRule. Before each test, driver02 is signed in, that user's record is copied into
 * AppContext.user, and the device gets a GPS last fix; the user is cleared again afterwards.
 * openTab waits until the tab has filled its start time, and pickPlace carries a map search result
 * back to the tab. The tests then drive the form and read the stored transMeans or capacities
 * arrays to see what was sent or refused.
 */
package com.lorromex.stransapp.activitygrab;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.bean.ReportingCapacityBean;
import com.lorromex.stransapp.bean.User;
import com.lorromex.stransapp.fragment.ReportingCapacityFragment;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 运力上报 tab of a grab driver, its map place picker, the report history and the capacity form. */
@RunWith(RobolectricTestRunner.class)
public class ReportingCapacityTest {
    /**
     * The rule's backend keeps users, transMeans and capacities as JSON, and tests read and change
     * that JSON directly.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Kept in a field so that a test can switch the GPS provider off after setup has enabled it.
     */
    private LocationManager locationManager;

    /**
     * Runs before each test, so every test starts signed in with both location permissions granted
     * and a GPS fix available.
     */
    @Before
    public void signInAsGrabDriverWithAFix() {
        // The loop below finds driver02 among the backend's users and parses that record into
        // AppContext.user; if nothing matches, the field keeps whatever it held before.
        server.signIn("driver02");
        for (JsonElement u : server.backend().state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("loginName").getAsString().equals("driver02")) {
                AppContext.user = User.getData(u.toString());
            }
        }
        // Both location permissions are granted on the application's shadow, as a runtime grant
        // would do.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // AMap's location client gets no fix here, so LocationUtil takes the device's own last fix
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With GPS enabled, this fix is what the location manager reports; the GPS-off test
        // disables the provider again before opening the tab.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.6512);
        fix.setLongitude(117.1201);
        // The first test formats this same millisecond value as yyyy-MM-dd HH:mm:ss and expects to
        // see it in the tab's start-time field.
        fix.setTime(1765500000000L);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    @After
    public void signOut() {
        // AppContext.user is static, so it is cleared here to keep one test's user from reaching
        // the next test.
        AppContext.user = null;
    }

    /**
     * Casts the found view to TextView, so an id naming some other kind of view fails with
     * ClassCastException, and an id not found fails with NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events, which is enough for forms that read their fields
     * when confirm is pressed.
     */
    private static void type(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    /**
     * Pre-order, depth-first walk that adds every view of the given type, the root included, in
     * child order; it returns the same list it was given.
     */
    private static <T extends View> List<T> views(View root, Class<T> type, List<T> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }

    /** Opens the time wheels of a field, turns them to hour:00:00 and confirms. */
    private static void pickTime(View field, int hour) {
        // The click opens the time dialog, and the latest dialog is taken to be that one.
        field.performClick();
        View wheels = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first three pickers found, in layout order, are set as hour, minute and second; for
        // example, pickTime(field, 18) makes the field read 18:00:00.
        List<NumberPicker> hms = views(wheels, NumberPicker.class, new ArrayList<>());
        hms.get(0).setValue(hour);
        hms.get(1).setValue(0);
        hms.get(2).setValue(0);
        // Every view whose text is 确定 is clicked, so the dialog is confirmed through its button
        // and not by dismissal.
        for (TextView button : views(wheels, TextView.class, new ArrayList<>())) {
            if (button.getText().toString().equals("确定")) {
                button.performClick();
            }
        }
    }

    private static View row(RecyclerView days, int day) {
        // Measuring and laying out at 480x1600 creates the children; getChildAt then indexes
        // laid-out rows, which match adapter positions only while the list is unscrolled.
        days.measure(0, 0);
        days.layout(0, 0, 480, 1600);
        return days.getChildAt(day);
    }

    private ReportingCapacityFragment openTab() throws Exception {
        // commitNow attaches the fragment synchronously, so getView is non-null as soon as the
        // transaction returns.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportingCapacityFragment tab = new ReportingCapacityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // openTab returns only once the start-time field has text, which is the field filled from
        // the device's fix.
        Background.until(() -> !text(tab.getView(), R.id.reporting_start_time).isEmpty());
        return tab;
    }

    /** The place picked on the map as MainActivity hands LocationActivity's result on to the tab. */
    private static void pickPlace(ReportingCapacityFragment tab, String name, double lat, double lon) throws Exception {
        // Tapping the stay-location field has to start the map for result with request code 10,
        // and the same code is used to hand the result back.
        tab.getView().findViewById(R.id.reporting_stay_loc).performClick();
        ShadowActivity.IntentForResult started = shadowOf(tab.getActivity()).getNextStartedActivityForResult();
        assertEquals(10, started.requestCode);
        // The map screen is built from the exact intent the tab started, extras included.
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
        RecyclerView places = (RecyclerView) map.findViewById(R.id.recyclerview);
        // AMap's search servers can't be reached: the search fails and the list stays empty
        ((TextView) map.findViewById(R.id.et_address)).setText(name);
        map.findViewById(R.id.tv_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A failed search leaves the list with no adapter at all, rather than an empty one.
        assertNull(places.getAdapter());
        // what AMap answers a search that reaches it: the places found, twice the same one
        ArrayList<PoiItem> pois = new ArrayList<>();
        // Three results, two of which share one snippet; the item count of 2 checked below shows
        // that the duplicate is dropped.
        for (String snippet : new String[]{name, name, name + "南广场"}) {
            // The ids run B0FFF0, B0FFF1 and B0FFF2 from pois.size(), and all three results share
            // the one given point.
            PoiItem poi = new PoiItem("B0FFF" + pois.size(), new LatLonPoint(lat, lon), snippet, snippet);
            poi.setAdName("历城区");
            pois.add(poi);
        }
        // The search callback is called directly with result code 1000, AMap's success code, as if
        // a search had reached the servers.
        map.onPoiSearched(PoiResult.createPagedResult(null, null, null, null, 5, 1, pois), 1000);
        assertEquals(2, places.getAdapter().getItemCount());
        // Tapping the first place finishes the map screen with RESULT_OK and an intent that
        // carries the picked place.
        row(places, 0).performClick();
        assertTrue(map.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        // The tab's onActivityResult is called by hand, since no host forwards the result here.
        tab.onActivityResult(10, Activity.RESULT_OK, shadowOf(map).getResultIntent());
    }

    @Test
    public void theTabReportsThePickedPlaceAndLoadingTimes() throws Exception {
        ReportingCapacityFragment tab = openTab();
        View screen = tab.getView();
        assertEquals("鲁B67890", text(screen, R.id.add2_plateNumber));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1765500000000L)), text(screen, R.id.reporting_start_time));

        pickPlace(tab, "济南东站货运停车场", 36.6931, 117.1488);
        // The shown place is the district name followed by the place name: 历城区 + 济南东站货运停车场.
        assertEquals("历城区济南东站货运停车场", text(screen, R.id.reporting_stay_loc));
        RecyclerView days = (RecyclerView) screen.findViewById(R.id.recyclerviews);
        pickTime(row(days, 0).findViewById(R.id.start_time), 8);
        pickTime(row(days, 0).findViewById(R.id.end_time), 18);
        assertEquals("18:00:00", text(row(days, 0), R.id.end_time));
        // Choosing radio2 on tomorrow's row makes the stored tomPlanLoadingTime an empty string
        // instead of a time window.
        row(days, 1).findViewById(R.id.radio2).performClick();
        pickTime(row(days, 2).findViewById(R.id.start_time), 6);
        pickTime(row(days, 2).findViewById(R.id.end_time), 12);
        screen.findViewById(R.id.reporting_car_confrim).performClick();

        // The report is sent in the background; the stored state is read only after the success
        // toast appears.
        Background.until(() -> "运力上报成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray reports = server.backend().state().getAsJsonArray("transMeans");
        // The new report is taken to be the last entry of transMeans.
        JsonObject report = reports.get(reports.size() - 1).getAsJsonObject();
        // The trailing space in the pattern lets a date prefix join a time directly, for example
        // today + "08:00:00".
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd ");
        Calendar date = Calendar.getInstance();
        String today = day.format(date.getTime());
        date.add(Calendar.DAY_OF_MONTH, 2);
        String afterTomorrow = day.format(date.getTime());
        assertEquals("driver02", report.get("loginName").getAsString());
        assertEquals("鲁B67890", report.get("plateNumber").getAsString());
        assertEquals("历城区济南东站货运停车场", report.get("parkingPoint").getAsString());
        assertEquals(117.1488, report.get("longitude").getAsDouble(), 1e-9);
        assertEquals(36.6931, report.get("latitude").getAsDouble(), 1e-9);
        // Each window is stored as start&end, each a full date-time: today from 08:00:00 to
        // 18:00:00 gives "<today> 08:00:00&<today> 18:00:00".
        assertEquals(today + "08:00:00&" + today + "18:00:00", report.get("todayPlanLoadingTime").getAsString());
        assertEquals("", report.get("tomPlanLoadingTime").getAsString());
        assertEquals(afterTomorrow + "06:00:00&" + afterTomorrow + "12:00:00", report.get("aftertomPlanLoadingTime").getAsString());
        // the form starts over
        assertEquals("", text(screen, R.id.reporting_stay_loc));
        assertEquals("", text(row(days, 0), R.id.start_time));
    }

    @Test
    public void aReportWithoutPlaceOrTimesIsRefusedAndTheServerRefusesAWindowEndingBeforeItStarts() throws Exception {
        ReportingCapacityFragment tab = openTab();
        View screen = tab.getView();
        View confirm = screen.findViewById(R.id.reporting_car_confrim);
        // The checks run in a fixed order, place first, then today's window, then tomorrow's; only
        // the first unmet check is reported as a toast.
        confirm.performClick();
        assertEquals("请选择驻车点", ShadowToast.getTextOfLatestToast());

        pickPlace(tab, "济南西物流园", 36.6735, 116.8952);
        confirm.performClick();
        assertEquals("请填写今天装车时间段", ShadowToast.getTextOfLatestToast());

        RecyclerView days = (RecyclerView) screen.findViewById(R.id.recyclerviews);
        // A window from 18:00 to 08:00 passes the phone's checks, and only the server refuses it.
        pickTime(row(days, 0).findViewById(R.id.start_time), 18);
        pickTime(row(days, 0).findViewById(R.id.end_time), 8);
        confirm.performClick();
        assertEquals("请填写明天装车时间段", ShadowToast.getTextOfLatestToast());
        // Choosing radio2 for tomorrow and for the day after answers both of those days, so the
        // report goes on to the server.
        row(days, 1).findViewById(R.id.radio2).performClick();
        row(days, 2).findViewById(R.id.radio2).performClick();
        confirm.performClick();
        Background.until(() -> "今天装车时间段的结束时间早于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        // The count stays at the seeded 2, so the refused report was not stored, and the picked
        // place is still on the form.
        assertEquals(2, server.backend().state().getAsJsonArray("transMeans").size());
        assertEquals("历城区济南西物流园", text(screen, R.id.reporting_stay_loc));
    }

    @Test
    public void withGpsOffTheTabOpensTheLocationSettingsAndHasNoPlaceToCentreTheMapOn() throws Exception {
        // With GPS off when the fragment is created, the tab at once starts the location-source
        // settings screen for result.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ReportingCapacityFragment tab = new ReportingCapacityFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host).getNextStartedActivityForResult().intent.getAction());
        // Tapping the place field then starts nothing, because no location has been found to
        // centre the map on.
        tab.getView().findViewById(R.id.reporting_stay_loc).performClick();
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void historyFromTheTabShowsTheLatestStoredReport() throws Exception {
        ReportingCapacityFragment tab = openTab();
        // right_test_btn2 starts the history screen with a plain start, not a start for result.
        tab.getView().findViewById(R.id.right_test_btn2).performClick();
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        ReportingCapacityHistroyActivity history = Robolectric.buildActivity(ReportingCapacityHistroyActivity.class, intent).setup().get();
        // line_data becomes visible once the latest report has been loaded and bound.
        Background.until(() -> history.findViewById(R.id.line_data).getVisibility() == View.VISIBLE);

        assertEquals("槐荫区济南西物流园北门", text(history, R.id.report_lacotion));
        // The report time is shown to the minute; the expected text is the seeded millisecond
        // value in local time.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1765326600000L)), text(history, R.id.report_time));
        RecyclerView days = (RecyclerView) history.findViewById(R.id.reporting_capacity_recycler);
        assertEquals("07:30:00", text(row(days, 0), R.id.start_time));
        // radio1 is checked where a window is stored, and radio2 for a day without one.
        assertTrue(((RadioButton) row(days, 0).findViewById(R.id.radio1)).isChecked());
        assertTrue(((RadioButton) row(days, 1).findViewById(R.id.radio2)).isChecked());
        assertEquals("08:00:00", text(row(days, 2), R.id.start_time));
    }

    @Test
    public void historyWithNoStoredReportSaysSo() throws Exception {
        // JsonObject.add replaces the existing transMeans member with an empty array, so the
        // history finds no report.
        server.backend().state().add("transMeans", new JsonArray());
        // The history screen is started with no intent from the tab and still queries the backend.
        ReportingCapacityHistroyActivity history = Robolectric.buildActivity(ReportingCapacityHistroyActivity.class).setup().get();
        Background.until(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, history.findViewById(R.id.line_data).getVisibility());
    }

    /**
     * Parses every stored capacity offer and keeps the one with the given id; if several match,
     * the last one wins, and if none does, null goes into the extra.
     */
    private ReportingcapacityAddActivity editOffer(int id) {
        ReportingCapacityBean offer = null;
        for (ReportingCapacityBean b : ReportingCapacityBean.getData(server.backend().state().getAsJsonArray("capacities").toString())) {
            offer = b.getId() == id ? b : offer;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportingcapacityAddActivity.class).putExtra("capationList", offer);
        return Robolectric.buildActivity(ReportingcapacityAddActivity.class, intent).setup().get();
    }

    /**
     * Looks up an offer by id in the raw JSON, returning null when it is absent.
     */
    private static JsonObject offer(JsonArray offers, int id) {
        for (JsonElement e : offers) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void editingAStoredCapacityOfferSendsTheUpdate() throws Exception {
        ReportingcapacityAddActivity form = editOffer(2);
        // The form shows stored validity dates as yyyy-MM-dd, while the store keeps them as
        // yyyyMMddHHmmss; 2027-12-31 is sent back below as 20271231000000.
        assertEquals("2025-12-10", text(form, R.id.reporting_start_time));
        assertEquals("2027-12-31", text(form, R.id.reporting_end_time));
        assertEquals("广州市", text(form, R.id.reporting_end_city));
        assertEquals("5800", text(form, R.id.reporting_car_price));

        type(form, R.id.reporting_car_price, "6200");
        type(form, R.id.reporting_car_number, "5");
        form.findViewById(R.id.reporting_car_confrim).performClick();
        // The update is sent in the background, so the test waits for the form to finish before
        // reading the result.
        Background.until(form::isFinishing);

        // Result code 1 with needRefresh true tells the opener to reload its list.
        assertEquals(1, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("needRefresh", false));
        JsonObject stored = offer(server.backend().state().getAsJsonArray("capacities"), 2);
        assertEquals(6200, stored.get("price").getAsInt());
        assertEquals(5, stored.get("emptyNum").getAsInt());
        assertEquals("20271231000000", stored.get("validEndTime").getAsString());
        // Editing marks the offer Update and leaves the offer count at 3, so no new offer is
        // added.
        assertEquals("Update", stored.get("operationType").getAsString());
        assertEquals(3, server.backend().state().getAsJsonArray("capacities").size());
    }

    @Test
    public void anOfferWithoutPriceOrWithNoFreeSlotIsRefused() throws Exception {
        ReportingcapacityAddActivity form = editOffer(3);
        // An empty price is refused on the phone before anything is sent.
        type(form, R.id.reporting_car_price, "");
        form.findViewById(R.id.reporting_car_confrim).performClick();
        assertEquals("请填写运费", ShadowToast.getTextOfLatestToast());

        type(form, R.id.reporting_car_price, "3300");
        // Zero free slots passes the phone's checks, but the server refuses it: the toast comes
        // after background work, the form stays open, and the stored emptyNum stays 2.
        type(form, R.id.reporting_car_number, "0");
        form.findViewById(R.id.reporting_car_confrim).performClick();
        Background.until(() -> "车位数和运费须大于0".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isFinishing());
        assertEquals(2, offer(server.backend().state().getAsJsonArray("capacities"), 3).get("emptyNum").getAsInt());
    }
}
