/*
 * Drives JobArriveActivity, the photo proof for an arrival, a receipt upload or a handover made
 * outside a geofence. Its four modes are launched through onShow, onShowArrive and onShowSubmit
 * with mode strings "1" to "4". Each test plants a last known GPS fix where needed, calls a
 * launcher from a bare host activity and builds the recorded for-result intent. It then takes
 * photos through CameraApp, adds a remark and submits. The stub server's task, found by its id
 * field, then shows the new status and the stored proof.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo proof of an arrival, handover or receipt outside the geofence, in each mode its callers open. */
@RunWith(RobolectricTestRunner.class)
public class JobArriveTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * Empty host activity that plays the caller of the launchers.
     */
    private Activity detail;

    @Before
    public void setUp() {
        server.signIn("driver01");
        // Granting camera and fine location up front lets the photo and location paths run without
        // prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        detail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The device's own fix, which the screen falls back on when AMap gives none. */
    private static void deviceAt(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        // The fix is stamped with the current time, so it reads as taken now.
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private JobArriveActivity open() {
        // Every mode used here is launched for a result, so the intent is read from the for-result
        // record.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(JobArriveActivity.class, intent).setup().get();
    }

    private JsonObject task(int id) {
        for (com.google.gson.JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            // Tasks are matched on their id field, not their place in the array; an unknown id
            // fails the test.
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no task " + id);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void originArrivalOutsideTheFenceSendsThePhotoAndRemark() throws Exception {
        deviceAt(36.7305, 117.5561);
        // as JobDetailActivity does when the fix is outside the origin's fence
        JobArriveActivity.onShow("1", detail, "ZY2503010001", "L", "3", "济南章丘中转库", "青岛城阳众诚汽车销售服务有限公司",
                "6001", "301", "36.7305", "117.5561", "NL", "2872.4", "117.5337", "36.7118", "0.5");
        JobArriveActivity screen = open();
        assertEquals("ZY2503010001", text(screen, R.id.dtaskcode));
        assertEquals("起运地在途", text(screen, R.id.dtypebtns));
        // The address resolves in the background, so the test waits for it to be non-empty.
        Background.until(() -> screen.mAddress.length() > 0);
        assertEquals("山东省济南市章丘区明水经济开发区工业二路8号济南章丘中转库附近", screen.mAddress);

        screen.findViewById(R.id.imgViews1).performClick();
        // CameraApp.through runs the camera round trip for the slot just clicked.
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        ((EditText) screen.findViewById(R.id.aremarks)).setText("仓库东门，围栏定位偏差");
        screen.findViewById(R.id.ardcanceljob).performClick();

        Background.until(screen::isFinishing);
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isresh", false));
        JsonObject task = task(6001);
        // The upload moves the task from "L" to "SF" and stores one photo with the remark.
        assertEquals("SF", task.get("status").getAsString());
        JsonObject proof = task.getAsJsonObject("originArrival");
        assertEquals(1, proof.get("photos").getAsInt());
        assertEquals("仓库东门，围栏定位偏差", proof.get("remark").getAsString());
        assertEquals("2.872", proof.get("distance").getAsString());
        // The toast only has to mention being outside the electronic fence; the full text is not
        // pinned.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("电子围栏外"));
    }

    @Test
    public void withoutAPhotoTheArrivalIsNotSent() throws Exception {
        deviceAt(36.7305, 117.5561);
        JobArriveActivity.onShow("1", detail, "ZY2503010001", "L", "3", "济南章丘中转库", "青岛城阳众诚汽车销售服务有限公司",
                "6001", "301", "", "", "NL", "0", "117.5337", "36.7118", "0.5");
        JobArriveActivity screen = open();
        screen.findViewById(R.id.ardcanceljob).performClick();
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The task is still "L", so nothing reached the server.
        assertEquals("L", task(6001).get("status").getAsString());
    }

    /** As JobDetailActivity and SecondDetailActivity do outside the destination's fence. */
    private JobArriveActivity destinationArrival(String city) {
        // The device fix matches the coordinates passed to onShowArrive below.
        deviceAt(36.3188, 120.4102);
        JobArriveActivity.onShowArrive("2", detail, "ZY2503010002", "I", "3", "济南章丘中转库", "青岛城阳众诚汽车销售服务有限公司",
                "6002", "36.318800", "120.410200", "青岛市", city);
        return open();
    }

    @Test
    public void destinationArrivalOutsideTheFenceIsRecorded() throws Exception {
        JobArriveActivity screen = destinationArrival("青岛市");
        assertEquals("目的地在途", text(screen, R.id.dtypebtns));
        screen.findViewById(R.id.imgViews1).performClick();
        // Slots 1 and 2 each take a photo, stored as a count of 2.
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        screen.findViewById(R.id.imgViews2).performClick();
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        screen.findViewById(R.id.ardcanceljob).performClick();

        Background.until(screen::isFinishing);
        assertEquals("已到达，电子围栏外", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(screen).getResultCode());
        JsonObject task = task(6002);
        assertEquals("AF", task.get("status").getAsString());
        assertEquals(2, task.getAsJsonObject("destArrival").get("photos").getAsInt());
        JsonObject node = task.getAsJsonArray("nodes").get(task.getAsJsonArray("nodes").size() - 1).getAsJsonObject();
        assertEquals("A", node.get("type").getAsString());
        // The last node added to the task is an arrival, type "A", with isIn 1.
        assertEquals(1, node.get("isIn").getAsInt());
    }

    @Test
    public void anArrivalInAnotherCityIsRefused() throws Exception {
        JobArriveActivity screen = destinationArrival("潍坊市");
        screen.findViewById(R.id.imgViews1).performClick();
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        screen.findViewById(R.id.ardcanceljob).performClick();

        // The refusal toast names both the current city and the destination city; the task stays
        // "I".
        Background.until(() -> "当前所在城市(潍坊市)不是目的地城市(青岛市)".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals("I", task(6002).get("status").getAsString());
    }

    @Test
    public void theHandoverReceiptIsUploadedAndCompletesTheTask() throws Exception {
        // as HistoryDetailActivity, JobDetailActivity and SecondDetailActivity do for a task in "F"
        JobArriveActivity.onShow("3", detail, "ZY2502270003", "F", "2", "济南章丘中转库", "潍坊奎文经销店", "6003", "", "");
        JobArriveActivity screen = open();
        assertEquals("交单中", text(screen, R.id.dtypebtns));
        GridView grid = (GridView) screen.findViewById(R.id.gridviews);
        grid.performItemClick(null, 0, 0);
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        // After one shot the grid adapter holds 2 entries, and the receipt records 1 photo.
        assertEquals(2, grid.getAdapter().getCount());
        ((EditText) screen.findViewById(R.id.aremarks)).setText("经销商已盖章");
        screen.findViewById(R.id.ardcanceljob).performClick();

        Background.until(screen::isFinishing);
        assertEquals("交单成功", ShadowToast.getTextOfLatestToast());
        JsonObject task = task(6003);
        // Uploading the receipt completes the task, moving it from "F" to "D".
        assertEquals("D", task.get("status").getAsString());
        assertEquals(1, task.getAsJsonObject("receipt").get("photos").getAsInt());
        assertEquals("经销商已盖章", task.getAsJsonObject("receipt").get("remark").getAsString());
    }

    @Test
    public void aTrunkLineHandoverDeliversTheVehiclesLeft() throws Exception {
        deviceAt(35.0702, 118.3511);
        // as SecondDetailActivity does outside the fence of a single-point destination
        JobArriveActivity.onShowSubmit("4", detail, "GX2502280004", "AF", "3", "天津港滨海商品车码头", "临沂兰山分拨中心",
                "6004", "35.0702", "118.3511", "LGWEF4A55NF400402,LGWFF4A58NF400403", "1420.5",
                "35.065", "118.338", "0.8", "W", "402", true, false, "1");
        JobArriveActivity screen = open();
        screen.findViewById(R.id.imgViews1).performClick();
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
        screen.findViewById(R.id.ardcanceljob).performClick();

        Background.until(screen::isFinishing);
        assertEquals("交车成功2台，请上传交接单", ShadowToast.getTextOfLatestToast());
        JsonObject task = task(6004);
        // The handover moves the task from "AF" to "F" and marks every listed vehicle "Z".
        assertEquals("F", task.get("status").getAsString());
        for (com.google.gson.JsonElement vin : task.getAsJsonArray("vins")) {
            assertEquals("Z", vin.getAsJsonObject().get("status").getAsString());
        }
        // The "1420.5" argument comes back as "1.421": 1420.5 / 1000 = 1.4205, held to three
        // decimals.
        assertEquals("1.421", task.getAsJsonObject("handover").get("distance").getAsString());
    }
}
