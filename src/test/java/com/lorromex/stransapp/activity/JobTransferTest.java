/*
 * Robolectric tests for the screen that asks to hand some of a task's vehicles to another driver
 * and truck, run against a stub server. Before each test the driver signs in, a GPS fix is faked,
 * and task 6002's vehicles are read from the stub backend's JSON into ChildBean rows. The screen
 * is then launched through its static onShow, the way a caller would start it. Tests tick vehicle
 * rows, fill the form with fill, and submit. They then read the backend state to see which
 * vehicles left the task and what transfer record the server stored.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying to hand some of a task's vehicles to another driver and truck. */
@RunWith(RobolectricTestRunner.class)
public class JobTransferTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own rule
     * object; the assertions read its backend state after the screen has posted.
     */
    @Rule
    public StubServerRule server = new StubServerRule();
    private JobTransFerActivity screen;
    private ListView vehicles;

    /**
     * Searches the backend's live "tasks" array on every call, so after a submit it returns the
     * task as the server has changed it. It fails with AssertionError if no task with id 6002 is
     * present.
     */
    private JsonObject task() {
        for (JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 6002) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError();
    }

    @Before
    public void open() {
        server.signIn("driver01");
        Context app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a last known GPS fix is set, so the screen has coordinates
        // to send; the first test checks that the stored transfer has a non-empty latitude.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.7752);
        fix.setLongitude(119.2088);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // the task's vehicles as JobDetailActivity holds them from its detail
        List<ChildBean> list = new ArrayList<>();
        for (JsonElement e : task().getAsJsonArray("vins")) {
            JsonObject v = e.getAsJsonObject();
            // Only customer name, address, phone, brand, model, vin and status come from the stub;
            // every other constructor argument is a fixed filler value.
            list.add(new ChildBean("", "", "", "", "", "", "", "", v.get("customerName").getAsString(), v.get("address").getAsString(),
                    v.get("phone").getAsString(), 0, v.get("brand").getAsString(), v.get("model").getAsString(), v.get("vin").getAsString(),
                    false, v.get("status").getAsString(), "", null, "", 0, 0, 0, "", "", "", 1, "", 0, "N", "N", 0, "N"));
        }
        // onShow needs a launching activity; the intent it starts for a result is then used to
        // build the real screen.
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        // "ZY2503010002" is the task number that comes back at the start of the success toast.
        JobTransFerActivity.onShow(detail, list, "6002", 10, "ZY2503010002");
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        screen = Robolectric.buildActivity(JobTransFerActivity.class, intent).setup().get();
        vehicles = (ListView) screen.findViewById(R.id.tranlistviews);
        // Lays out the list's rows so that getChildAt returns row views with their checkboxes.
        shadowOf(vehicles).populateItems();
    }

    /**
     * Opens the reason popup and picks its first item, which the first test later finds as the
     * button label "驳运车故障" and as reason "0" on the server.
     */
    private void fill(String truck) {
        screen.findViewById(R.id.reason_btn).performClick();
        ListView reasons = (ListView) screen.mPopupwindow.getContentView().findViewById(R.id.rv_items);
        shadowOf(reasons).performItemClick(0);
        ((EditText) screen.findViewById(R.id.detailaddress)).setText("济青高速寒亭服务区");
        ((EditText) screen.findViewById(R.id.sijiname)).setText("赵刚");
        ((EditText) screen.findViewById(R.id.sijiphones)).setText("13800000009");
        ((EditText) screen.findViewById(R.id.sijicarno)).setText(truck);
    }

    @Test
    public void theChosenVehiclesLeaveTheTaskForTheTransfer() throws Exception {
        assertEquals(3, vehicles.getAdapter().getCount());
        // Of the three rows, 0 and 2 are ticked, so the middle vehicle, LFV2A21K3N3000202, must be
        // the only one left on the task and the transfer must carry 2 vins.
        vehicles.getChildAt(0).findViewById(R.id.checokbox).performClick();
        vehicles.getChildAt(2).findViewById(R.id.checokbox).performClick();
        fill("鲁G55667");
        assertEquals("申请转运原因:驳运车故障", ((android.widget.Button) screen.findViewById(R.id.reason_btn)).getText().toString());
        screen.findViewById(R.id.comfirmtransfer).performClick();

        // The submit completes off the main thread, so the test waits until the screen finishes
        // itself before checking the toast and the result.
        Background.until(screen::isFinishing);
        assertEquals("ZY2503010002\n申请已提交，等待管理人员转运审核", ShadowToast.getTextOfLatestToast());
        // The screen returns result code 100 with "isresh" set to true, which the caller uses to
        // refresh.
        assertEquals(100, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isresh", false));
        JsonArray left = task().getAsJsonArray("vins");
        assertEquals(1, left.size());
        assertEquals("LFV2A21K3N3000202", left.get(0).getAsJsonObject().get("vin").getAsString());
        JsonObject transfer = server.backend().state().getAsJsonArray("transfers").get(0).getAsJsonObject();
        assertEquals("0", transfer.get("reason").getAsString());
        assertEquals("赵刚", transfer.get("driverName").getAsString());
        assertEquals("鲁G55667", transfer.get("truck").getAsString());
        assertEquals(2, transfer.getAsJsonArray("vins").size());
        assertFalse(transfer.get("latitude").getAsString().isEmpty());
    }

    @Test
    public void aTransferWithoutVehiclesIsNotSent() {
        // No checkbox is ticked, so the screen refuses with a toast and stays open; the test does
        // not wait, because no reply from the server is involved.
        fill("鲁G55667");
        screen.findViewById(R.id.comfirmtransfer).performClick();
        assertEquals("请选择转运车辆", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theServerRefusesTheDriversOwnTruck() throws Exception {
        // mCheckBox is clicked before the form is filled, and the truck is 鲁A12345, which the
        // server refuses as the driver's own truck.
        screen.mCheckBox.performClick();
        fill("鲁A12345");
        screen.findViewById(R.id.comfirmtransfer).performClick();

        Background.until(() -> "转交板车不能是本车".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After the refusal the task still has all 3 vehicles.
        assertEquals(3, task().getAsJsonArray("vins").size());
        // The backend may hold no "transfers" array at all, so has() is checked before size().
        assertFalse(server.backend().state().has("transfers") && server.backend().state().getAsJsonArray("transfers").size() > 0);
    }
}
