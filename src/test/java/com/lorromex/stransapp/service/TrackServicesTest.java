/*
 * Robolectric tests that run the app's location, upload, arrival and ID-card services against a
 * StubServerRule backend. Each test seeds the local SQLite tables through OperateSQLite or
 * TrackInfoBean.save and fakes the device fix through the shadow LocationManager. It then starts a
 * service with a ServiceController or calls UpdateService.uploadSpeed, and waits in
 * Background.until while background work runs on the main looper. Results are read from two
 * places: the queued GPSBean rows on the device, and the JSON state the stub backend keeps per
 * store and task id. Uploads are only checked after signedIn has put the sign-in's device id into
 * AppContext.clientCid; pointsWaitForASignIn... shows that without it the queued point is not
 * removed.
 */
package com.lorromex.stransapp.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.LocGpsActivity;
import com.lorromex.stransapp.bean.LocBeanFence;
import com.lorromex.stransapp.bean.TrackInfoBean;
import com.lorromex.stransapp.gps.GPSBean;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.Screens;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The location and upload services: the track of the tasks under way, its upload, arrivals. */
@RunWith(RobolectricTestRunner.class)
public class TrackServicesTest {
    /**
     * Milliseconds in a minute (60 × 1000 = 60000), used to shift task times and fix times; 40 *
     * MINUTE is 2,400,000 ms.
     */
    private static final long MINUTE = 60 * 1000;

    /**
     * JUnit makes a new test instance, and so a new StubServerRule, for each test, so no test sees
     * another's backend state.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Application app;
    private OperateSQLite sql;

    /**
     * Runs before every test, so each test starts with driver01 signed in on the stub server and
     * with a SQLite helper bound to the Robolectric application.
     */
    @Before
    public void signIn() {
        server.signIn("driver01");
        app = RuntimeEnvironment.getApplication();
        sql = new OperateSQLite(app);
    }

    /** driver01 signs in on this phone; the device id handed to the main screen is the cid, as it keeps it. */
    private void signedIn() throws Exception {
        // The main screen receives the device id under the extra key "deveceid", spelled as it
        // stands; the tests that upload copy it into AppContext.clientCid first.
        AppContext.clientCid = Screens.signIn(server, "driver01", "Driver2024").getStringExtra("deveceid");
    }

    /** A task under way as the task list stores it, its last point 40 minutes ago (beyond every pace). */
    private void track(int taskId, String status) {
        // Origin and destination each get a position and a fence value (0.5 and 1.0), and
        // warehouse ids 11 and 21. The planned start is 40 minutes back and the end 60 minutes
        // ahead. The first test expects the queued "V" point of an "L" task to carry warehouse 11.
        new TrackInfoBean(taskId, 36.6866, 117.1201, 0.5, 36.0103, 120.1938, 1.0, status, 11, 21,
                System.currentTimeMillis() - 40 * MINUTE, System.currentTimeMillis() + 60 * MINUTE,
                "TK" + taskId, 0, "2", "0", "0").save(app);
    }

    /** The device's own last fix. */
    private void fix(double lat, double lng, long time) {
        // A GPS-provider fix with 10 m accuracy and a caller-chosen time, so a test can give a
        // "later" fix without waiting.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(time);
        // Sets the shadow's last known location for the GPS provider;
        // GaodeService.getLocationOnceSync in the first test reads this value back.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Starts the location service as the task list does. */
    private ServiceController<GaodeService> startGaode() {
        Intent intent = new Intent(app, GaodeService.class);
        // The "tag" extra is the one the task list passes; the tests expect the service to act on
        // create plus the first startCommand.
        intent.putExtra("tag", "save track info bean: 0");
        // Flags 0 and start id 1; the first test sends a second command with start id 2 to the
        // same controller.
        return Robolectric.buildService(GaodeService.class, intent).create().startCommand(0, 1);
    }

    private JsonArray stored(String store, int taskId) {
        // The backend state holds one JSON object per store, keyed by task id as a string. Gson's
        // getAsJsonArray gives null when that task has no entry.
        return server.backend().state().getAsJsonObject(store).getAsJsonArray(String.valueOf(taskId));
    }

    @Test
    public void tasksUnderWayAreTrackedAtTheirPaceAndTheUploadedPointsLeaveTheDevice() throws Exception {
        // An "L" task and an "I" task: the test expects a "V" point for 7001 and a "D" point for
        // 7002, in that order.
        track(7001, "L");
        track(7002, "I");
        long now = System.currentTimeMillis();
        fix(36.6500, 117.0000, now);
        // With the fix set just above, the one-shot lookup gives latitude 36.65.
        AMapLocation once = GaodeService.getLocationOnceSync(app);
        assertEquals(36.65, once.getLatitude(), 1e-9);

        ServiceController<GaodeService> gaode = startGaode();
        // the destination leg waits for AMap's driving route, which fails here: no planned time
        Background.until(() -> sql.selectGPSBean().size() == 2);
        List<GPSBean> queued = sql.selectGPSBean();
        assertEquals(7001, queued.get(0).getTaskid());
        assertEquals("V", queued.get(0).getType());
        assertEquals(11, queued.get(0).getWhid());
        assertEquals("D", queued.get(1).getType());
        // The "D" point's planned arrival is the empty string because the route request has
        // failed, as the comment above says.
        assertEquals("", queued.get(1).getPlan_arrive_time());
        // The first broadcast the app sent carries both tracked tasks in its "list" extra, so the
        // size is 2.
        Intent changed = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.lorromex.stransapp.fragment.changeLogoReceiver", changed.getAction());
        assertEquals(2, ((List<?>) changed.getSerializableExtra("list")).size());

        // a fix a minute later is within the pace: no new point
        fix(36.6510, 117.0010, now + MINUTE);
        gaode.startCommand(0, 2);
        assertEquals(2, sql.selectGPSBean().size());

        signedIn();
        // A signed-in upload returns "Success" and clears the queue. The server stores each point
        // under its task id with the node type, the latitude and the driver's login name.
        assertEquals("Success", UpdateService.uploadSpeed(app));
        assertTrue(sql.selectGPSBean().isEmpty());
        JsonObject point = stored("trackPoints", 7001).get(0).getAsJsonObject();
        assertEquals("V", point.get("nodeType").getAsString());
        assertEquals(queued.get(0).getLatitude(), point.get("latitude").getAsDouble(), 1e-9);
        assertEquals("driver01", point.get("loginName").getAsString());
        assertEquals("D", stored("trackPoints", 7002).get(0).getAsJsonObject().get("nodeType").getAsString());
    }

    @Test
    public void withoutAFixTheGpsProblemIsStoredListedAndUploaded() throws Exception {
        // No fix has been set yet, so the one-shot lookup gives null.
        assertNull(GaodeService.getLocationOnceSync(app));
        track(7003, "L");
        // The first start sees the GPS provider enabled but has no fix; the second start, below,
        // sees the provider disabled. The list check expects one remark for each case.
        startGaode();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        track(7004, "L");
        startGaode();

        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        // onShow is given a plain Activity; the intent it starts is taken from that activity's
        // shadow to build the records screen.
        LocGpsActivity.onShow(settings);
        LocGpsActivity records = Robolectric.buildActivity(LocGpsActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = (ListView) records.findViewById(R.id.loclistview);
        // The records list gets its adapter from background work, so the test waits for it.
        Background.until(() -> list.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates each row afresh; its remark TextView (id
            // reamark, spelled as in the layout) holds the shown text.
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.reamark)).getText().toString());
        }
        assertTrue(shown.containsAll(Arrays.asList("GPS信号弱", "GPS已关闭")));

        signedIn();
        assertEquals("Success", UpdateService.uploadSpeed(app));
        // The point uploaded for the task started with GPS off has remark "G" and no latitude
        // field.
        JsonObject off = stored("trackPoints", 7004).get(0).getAsJsonObject();
        assertEquals("G", off.get("remark").getAsString());
        assertFalse(off.has("latitude"));
    }

    @Test
    public void leavingAFenceWithCarsStillToHandOverIsNotedAndEnteringOneToo() {
        track(7005, "L");
        // The first fence sits on the device's fix and starts with flag "0"; the second sits at
        // the task's destination and starts with "1".
        sql.saveLocBeanFence(new LocBeanFence(7005, "LSVAU2180N2100001", 36.6500, 117.0000, 0.5, "0", 0, "TK7005", "0", "R1"));
        sql.saveLocBeanFence(new LocBeanFence(7005, "LSVAU2180N2100002", 36.0103, 120.1938, 0.5, "0", 0, "TK7005", "1", "R2"));
        fix(36.6500, 117.0000, System.currentTimeMillis());
        startGaode();
        // After one service start the test expects the first fence's flag to be "1" and the
        // second's to be "2".
        assertEquals("1", sql.selectlocBeanFence("7005", "LSVAU2180N2100001").getFence());
        assertEquals("2", sql.selectlocBeanFence("7005", "LSVAU2180N2100002").getFence());
    }

    @Test
    public void theTaskTabsFirstLoadUploadsTheSignedInDriversPoints() throws Exception {
        // A point queued before the main screen opens; the test expects the first load to upload
        // it and keep its dt string unchanged.
        sql.saveGps(new GPSBean(6002, 36.65, 117.0, "2024-05-01 08:00:00", "D", 21, "", ""));
        Robolectric.buildActivity(MainActivity.class, Screens.signIn(server, "driver01", "Driver2024")).setup();
        // The upload ends in a toast, so the test polls the latest toast text rather than the
        // queue.
        Background.until(() -> "上传一次定位成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sql.selectGPSBean().isEmpty());
        JsonObject point = stored("trackPoints", 6002).get(0).getAsJsonObject();
        assertEquals("2024-05-01 08:00:00", point.get("dt").getAsString());
        assertEquals(36.65, point.get("latitude").getAsDouble(), 1e-9);
    }

    /** Whether a request waits for the stand-in server, which the test holds meanwhile. */
    private static boolean requestWaiting() {
        // A thread in BLOCKED state is waiting for a monitor. One whose top frame is getData is
        // taken as a request held up by the test's synchronized block on server.backend().
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = t.getValue();
            if (t.getKey().getState() == Thread.State.BLOCKED && stack.length > 0 && "getData".equals(stack[0].getMethodName())) {
                return true;
            }
        }
        return false;
    }

    private boolean onDevice(String dt) {
        for (GPSBean point : sql.selectGPSBean()) {
            // Points are matched by their dt string, which the tests keep unique.
            if (point.getDt().equals(dt)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPointStoredWhileTheUploadRunsStaysForTheNextUpload() throws Exception {
        signedIn();
        sql.saveGps(new GPSBean(6002, 36.65, 117.0, "2024-05-01 08:00:00", "D", 21, "", ""));
        // The upload runs on its own thread so that the test can hold the backend's monitor and
        // save a second point while the request is stuck.
        Thread upload = new Thread(() -> UpdateService.uploadSpeed(app));
        synchronized (server.backend()) {
            upload.start();
            Background.until(TrackServicesTest::requestWaiting);
            // This point is saved after the upload read the queue. The asserts below expect only
            // the point that was sent to be deleted, and this one to stay.
            sql.saveGps(new GPSBean(6002, 36.66, 117.01, "2024-05-01 08:05:00", "D", 21, "", ""));
        }
        upload.join();
        assertFalse(onDevice("2024-05-01 08:00:00"));
        assertTrue(onDevice("2024-05-01 08:05:00"));

        // the upload service's own round, alike
        AppContext.mCid = AppContext.clientCid;
        ServiceController<UpdataService> service;
        synchronized (server.backend()) {
            // Only create() is called; the test expects the service's upload round to start from
            // there.
            service = Robolectric.buildService(UpdataService.class).create();
            Background.until(TrackServicesTest::requestWaiting);
            sql.saveGps(new GPSBean(6002, 36.67, 117.02, "2024-05-01 08:10:00", "D", 21, "", ""));
        }
        // The 08:05 point goes once the service's request completes; the 08:10 point, saved while
        // the request was held, must stay.
        Background.until(() -> !onDevice("2024-05-01 08:05:00"));
        service.destroy();
        assertTrue(onDevice("2024-05-01 08:10:00"));
        // The server has two points for task 6002: 08:00 from the thread upload and 08:05 from the
        // service.
        assertEquals(2, stored("trackPoints", 6002).size());
    }

    /** driver01 signs in on another phone, with the code sent to his own, as that phone's app asks. */
    private void signInOnAnotherPhone() {
        Base64.Encoder b64 = Base64.getEncoder();
        // The stub backend takes the name and password Base64-encoded, as getData's arguments here
        // show.
        String name = b64.encodeToString("driver01".getBytes()), pwd = b64.encodeToString("Driver2024".getBytes());
        server.backend().getData(name, pwd, "getCode", "{\"phone\":\"13800000001\",\"type\":\"RC\"}");
        // A code login with a different cid; the reply must carry status Y for the device cid kept
        // by this test to become outdated.
        String reply = server.backend().getData(name, pwd, "login2", "{\"cid\":\"another-uuid,860000000000001\",\"codeLogin\":\"1\"}");
        assertTrue(reply, reply.contains("\"status\":\"Y\""));
    }

    @Test
    public void pointsWaitForASignInAndASignInOnAnotherPhoneWipesTheTrack() throws Exception {
        track(7006, "L");
        sql.saveGps(new GPSBean(7006, 36.65, 117.0, "2024-05-01 08:00:00", "V", 11, "", ""));
        // Before signedIn sets a cid, the upload still answers "Success" but leaves the point
        // queued.
        assertEquals("Success", UpdateService.uploadSpeed(app));
        assertEquals(1, sql.selectGPSBean().size());

        signedIn();
        signInOnAnotherPhone();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // With the cid replaced by the other phone's sign-in, the upload answers "Wrong CID". The
        // test expects both local tables empty and nothing stored on the server for 7006.
        assertEquals("Wrong CID", UpdateService.uploadSpeed(app));
        assertTrue(sql.selectGPSBean().isEmpty());
        assertTrue(sql.selectTrackInfoBean().isEmpty());
        assertFalse(server.backend().state().getAsJsonObject("trackPoints").has("7006"));
        // The notice is posted to the main looper, so it is idled before the latest dialog is
        // read.
        shadowOf(screen.getMainLooper()).idle();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您的账号在异地登录", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void anArrivalAtTheOriginIsSentFromTheIntentsExtras() throws Exception {
        Intent intent = new Intent(app, UpdateInStoreService.class);
        intent.putExtra("type", "SS");
        // All extras are strings; the server stores whId, latitude and time as the same strings.
        intent.putExtra("tid", "7007");
        intent.putExtra("lon", "117.1201");
        intent.putExtra("lac", "36.6866");
        intent.putExtra("whid", "11");
        intent.putExtra("dt", "2024-05-01 08:30:00");
        Robolectric.buildService(UpdateInStoreService.class, intent).create().startCommand(0, 1);
        // The arrival is sent in the background, so the test polls until the server has an entry
        // for 7007.
        Background.until(() -> server.backend().state().getAsJsonObject("srcArrivals").has("7007"));
        JsonObject arrival = stored("srcArrivals", 7007).get(0).getAsJsonObject();
        assertEquals("11", arrival.get("whId").getAsString());
        assertEquals("36.6866", arrival.get("latitude").getAsString());
        assertEquals("2024-05-01 08:30:00", arrival.get("time").getAsString());
    }

    @Test
    public void theIdCardServiceTakesTheDriversIdAndStops() {
        Intent intent = new Intent(app, UpDataIdCardService.class);
        intent.putExtra("idcard", "101");
        UpDataIdCardService service = Robolectric.buildService(UpDataIdCardService.class, intent)
                .create().startCommand(0, 1).get();
        // The service handles its one command and stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
