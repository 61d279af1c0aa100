/*
 * Drives the Tesla inspection screen under Robolectric against the stub server and checks what the
 * server stores afterwards. Each test starts the screen through its static onShow from a bare
 * launching activity and builds it from the intent captured for a result. It then waits until the
 * confirm button shows, meaning the stage's items have loaded. The tests tap the item rows, the
 * photo capture and, for loading, the slot popup, then read the stub's JSON state to see the
 * submitted record. The row helpers lay the list out first, because an unlaid RecyclerView has no
 * child views to click.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The Tesla staged inspection: the stage's check items, a photo and an answer each, then submit. */
@RunWith(RobolectricTestRunner.class)
public class TeslaCheckTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    /**
     * The launcher whose started-for-result intent each test reads; onShow is given it as the
     * calling activity.
     */
    private Activity detail;

    @Before
    public void setUp() {
        server.signIn("driver01");
        // Granted before any screen exists, since the tests photograph items through the camera
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        detail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Task 6005 is the stub task every test uses. The request code depends on the stage, as the
     * tests show: "A" gives 10000, "D" 10003, "E" 10004. The vin argument is null or a
     * comma-separated list.
     */
    private TSLSortingActivity open(String type, String vin, int requestCode) throws Exception {
        TSLSortingActivity.onShow(detail, type, 6005, vin);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        TSLSortingActivity screen = Robolectric.buildActivity(TSLSortingActivity.class, started.intent).setup().get();
        // The confirm button turns visible only once loading ends, so the rows can be read right
        // after this returns.
        Background.until(() -> screen.findViewById(R.id.tsl_sorting_confirm).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Measuring and laying out at 480x2400 makes the list bind its rows. getChildAt then matches
     * the adapter position only while every row fits and nothing has scrolled.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2400);
        return list.getChildAt(position);
    }

    private static void answer(RecyclerView items, int position, boolean passed) {
        // The first radio button marks an item as passed and the second as failed.
        row(items, position).findViewById(passed ? R.id.item_child_radiobutton1 : R.id.item_child_radiobutton2).performClick();
    }

    /**
     * Fails with an exception if no submission has been stored yet, since the array is then
     * absent.
     */
    private JsonObject lastRecord() {
        JsonArray records = server.backend().state().getAsJsonArray("tslCheckRecords");
        return records.get(records.size() - 1).getAsJsonObject();
    }

    @Test
    public void theUnloadingCheckIsPhotographedAnsweredAndSubmitted() throws Exception {
        // as JobDetailActivity does before unloading a Tesla task
        TSLSortingActivity screen = open("D", null, 10003);
        RecyclerView items = (RecyclerView) screen.findViewById(R.id.recyclerview);
        assertEquals(3, items.getAdapter().getItemCount());
        assertEquals("1. 卸车前车身外观完好", ((TextView) row(items, 0).findViewById(R.id.item_tsl_title)).getText().toString());
        // Every item gets a photo; item 1 is the only one marked failed, which the test checks
        // later as checkStatus "N".
        for (int i = 0; i < 3; i++) {
            row(items, i).findViewById(R.id.tsl_pic).performClick();
            // Completes the capture with a generated picture, so the item's bitmap is filled in.
            CameraApp.through(screen, CameraApp.picture(0x5a78a0));
            answer(items, i, i != 1);
        }
        assertNotNull(screen.tslSortingBeanList.get(2).getBitmap());
        screen.findViewById(R.id.tsl_sorting_confirm).performClick();

        Background.until(screen::isFinishing);
        assertEquals("提交成功，卸车前点检完成!", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject record = lastRecord();
        assertEquals("D", record.get("type").getAsString());
        assertEquals(6005, record.get("taskId").getAsInt());
        JsonArray answers = record.getAsJsonArray("records");
        assertEquals(3, answers.size());
        assertEquals("N", answers.get(1).getAsJsonObject().get("checkStatus").getAsString());
        for (JsonElement a : answers) {
            assertEquals(true, a.getAsJsonObject().get("hasPhoto").getAsBoolean());
        }
    }

    @Test
    public void anUnansweredItemStopsTheSubmit() throws Exception {
        // Stage "E" with a single vehicle; only the first of its items is answered.
        TSLSortingActivity screen = open("E", "LRW3E7FA1NC500501", 10004);
        RecyclerView items = (RecyclerView) screen.findViewById(R.id.recyclerview);
        answer(items, 0, true);
        screen.findViewById(R.id.tsl_sorting_confirm).performClick();

        // The check stops at the first unanswered item, so nothing reaches the server: no
        // tslCheckRecords key is ever created.
        Background.until(() -> "检查项需要检查是否合格".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(server.backend().state().has("tslCheckRecords"));
    }

    /**
     * The popup's own confirm button shares its id with the screen's button, so it is looked up
     * inside the popup's content view.
     */
    private static void chooseSlot(TSLSortingActivity screen, RecyclerView vins, int position, int slot) {
        row(vins, position).performClick();
        View popup = screen.popupWindowChoose.getContentView();
        popup.findViewById(slot).performClick();
        popup.findViewById(R.id.tsl_sorting_confirm).performClick();
    }

    @Test
    public void theLoadingCheckKeepsEachVehiclesSlotOnTheTruck() throws Exception {
        // Two comma-separated vehicles make the vehicle list show, one row per vehicle.
        TSLSortingActivity screen = open("A", "LRW3E7FA1NC500501,LRWYGCEK3NC500502", 10000);
        RecyclerView items = (RecyclerView) screen.findViewById(R.id.recyclerview);
        RecyclerView vins = (RecyclerView) screen.findViewById(R.id.recyclerviewvin);
        assertEquals(View.VISIBLE, vins.getVisibility());
        // the third item goes to the end of a loading check
        assertEquals("4. 前后保险杠无损伤", ((TextView) row(items, 3).findViewById(R.id.item_tsl_title)).getText().toString());
        for (int i = 0; i < 4; i++) {
            answer(items, i, true);
        }
        screen.findViewById(R.id.tsl_sorting_confirm).performClick();
        // All items are answered, so the submit is now held back by the first vehicle without a
        // slot.
        Background.until(() -> "请选择LRW3E7FA1NC500501停放号位".equals(ShadowToast.getTextOfLatestToast()));

        chooseSlot(screen, vins, 0, R.id.tsl_radil1);
        assertEquals("上板层-1号位", ((TextView) row(vins, 0).findViewById(R.id.tsl_location)).getText().toString());
        chooseSlot(screen, vins, 1, R.id.tsl_radil1);
        // The second vehicle asking for the slot the first already holds is refused, and the popup
        // is closed by hand before choosing again.
        assertEquals("该位置已有车辆停放", ShadowToast.getTextOfLatestToast());
        screen.popupWindowChoose.dismiss();
        chooseSlot(screen, vins, 1, R.id.tsl_radil5);
        screen.findViewById(R.id.tsl_sorting_confirm).performClick();

        Background.until(screen::isFinishing);
        assertEquals("提交成功，装车前点检完成!", ShadowToast.getTextOfLatestToast());
        JsonArray taskVins = null;
        // Finds task 6005 in the stub state; taskVins stays null, and the asserts below throw, if
        // it is missing.
        for (JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 6005) {
                taskVins = e.getAsJsonObject().getAsJsonArray("vins");
            }
        }
        // Each vehicle's chosen slot label is stored in vehicleFrameNo, in the order the vehicles
        // were passed.
        assertEquals("上板层-1号位", taskVins.get(0).getAsJsonObject().get("vehicleFrameNo").getAsString());
        assertEquals("下板层-1号位", taskVins.get(1).getAsJsonObject().get("vehicleFrameNo").getAsString());
    }
}
