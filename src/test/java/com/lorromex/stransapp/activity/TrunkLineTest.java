/*
 * Robolectric tests that drive the trunk-line task detail screen against a stub server, checking
 * both what the screen shows and how the server's task and vehicle records change. Each test signs
 * in, may first edit the server's task JSON, then opens the task from the main list, sets the
 * device position, taps the screen's buttons and waits for the asynchronous result. The helpers
 * cover the shared steps: opening the detail from a list row, waiting for a status label, feeding
 * a VIN back through the barcode scanner's result and counting listed vehicles. Server data has to
 * be changed before open() runs, because the screen loads the task when it starts.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.lorromex.stransapp.testutil.Tasks.answer;
import static com.lorromex.stransapp.testutil.Tasks.confirm;
import static com.lorromex.stransapp.testutil.Tasks.deviceAt;
import static com.lorromex.stransapp.testutil.Tasks.lastNode;
import static com.lorromex.stransapp.testutil.Tasks.mainScreen;
import static com.lorromex.stransapp.testutil.Tasks.popup;
import static com.lorromex.stransapp.testutil.Tasks.request;
import static com.lorromex.stransapp.testutil.Tasks.status;
import static com.lorromex.stransapp.testutil.Tasks.tap;
import static com.lorromex.stransapp.testutil.Tasks.tapTask;
import static com.lorromex.stransapp.testutil.Tasks.task;
import static com.lorromex.stransapp.testutil.Tasks.text;
import static com.lorromex.stransapp.testutil.Tasks.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 干线任务: a trunk-line task's own workflow, whose vehicles are scanned at the origin under the customer's VIN rule. */
@RunWith(RobolectricTestRunner.class)
public class TrunkLineTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own stub server; the
     * tests read and change its task JSON directly.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        // Every test runs as driver01, and loaded() assigns the task to that same login.
        server.signIn("driver01");
    }

    /** The trunk-line detail opened from the task list's row, once it shows the task. */
    private static SecondDetailActivity open(MainActivity main, String code) throws Exception {
        // tapTask hands back the intent that the row click started, and the test then builds that
        // activity itself.
        Intent intent = tapTask(main, code);
        assertEquals(SecondDetailActivity.class.getName(), intent.getComponent().getClassName());
        SecondDetailActivity detail = Robolectric.buildActivity(SecondDetailActivity.class, intent).setup().get();
        // Loading happens in the background, so this waits until the task code matches and the
        // status label is filled before any caller asserts on the screen.
        Background.until(() -> code.equals(text(detail, R.id.second_taskcode)) && text(detail, R.id.second_type).length() > 0);
        return detail;
    }

    private static void shows(SecondDetailActivity detail, String status) throws Exception {
        // Status changes arrive only after a server round trip, so this polls instead of asserting
        // once.
        Background.until(() -> status.equals(text(detail, R.id.second_type)));
    }

    /** Scans a VIN with the action bar's 扫码 (the scanner answers it as read). */
    private static void scan(SecondDetailActivity detail, String vin) throws Exception {
        detail.findViewById(R.id.right_btn).performClick();
        // The scan button starts the scanner for a result, and request() returns that pending
        // call.
        ShadowActivity.IntentForResult open = request(detail);
        assertEquals(BarcodeActivity.class.getName(), open.intent.getComponent().getClassName());
        // The VIN goes back under the "result" extra, as a successful read from the scanner would
        // deliver it.
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, new Intent().putExtra("result", vin));
    }

    private static int listed(SecondDetailActivity detail) {
        // The number of adapter rows is the number of vehicles the task screen lists.
        return ((ListView) detail.findViewById(R.id.second_list)).getAdapter().getCount();
    }

    @Test
    public void acceptingArrivingAndScanningTheVehiclesUnderTheVinRule() throws Exception {
        SecondDetailActivity detail = open(mainScreen(server), "GX2503030204");
        assertEquals("等待接单", text(detail, R.id.second_type));
        assertEquals("长城汽车", text(detail, R.id.second_custemer));
        assertEquals("G18荣乌高速-G2京沪高速", text(detail, R.id.second_roadnumber));
        assertEquals("3", text(detail, R.id.second_acount_car));
        assertEquals("接受任务", text(detail, R.id.second_long_button));
        // A position is set before each step button is pressed, and each press expects a new
        // status both on the screen and on the server.
        deviceAt(39.08, 117.20);
        tap(detail.findViewById(R.id.second_long_button));
        shows(detail, "起运地在途");
        assertEquals("L", status(server, 6204));
        assertEquals("起运地到达", text(detail, R.id.second_long_button));

        deviceAt(38.9895, 117.7205);
        tap(detail.findViewById(R.id.second_long_button));
        shows(detail, "验车中");
        assertEquals("SF", status(server, 6204));
        // The scan button is expected to be visible once the task reaches inspection.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.right_btn).getVisibility());

        // the customer's vehicles start with LGW (VINRULE, asked when the task was first shown)
        scan(detail, "LFV2A21K1N3000201");
        Background.until(() -> "请扫描LGW 开头的条码".equals(ShadowToast.getTextOfLatestToast()));
        for (String vin : new String[]{"LGWEF4A51NF440401", "LGWEF4A53NF440402", "LGWFF4A55NF440403"}) {
            scan(detail, vin);
        }
        // Scanning an already listed VIN again is refused with a toast, and the list stays at
        // three.
        scan(detail, "LGWEF4A53NF440402");
        assertEquals("该VIN已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(3, listed(detail));

        // Submitting the scanned vehicles gives a toast with the count received this time and the
        // running total, 3 of 3 here.
        tap(detail.findViewById(R.id.second_accepter));
        Background.until(() -> "扫码收车成功3台，已收3/3台".equals(ShadowToast.getTextOfLatestToast()));
        shows(detail, "装车中");
        assertEquals("CL", vehicle(server, 6204, "LGWFF4A55NF440403"));
        assertEquals("出发", text(detail, R.id.second_long_button));
    }

    /** Puts the trunk line loaded with the three vehicles, as the scanning leaves it. */
    private void loaded() {
        // Edits task 6204 in place on the server: it is assigned to driver01, given status TL and
        // three CL vehicles are appended. Each shipTaskId is 96000 plus the array size before that
        // vehicle is added, so an empty array gives 96000, 96001 and 96002.
        JsonObject t = task(server, 6204);
        t.addProperty("loginName", "driver01");
        t.addProperty("status", "TL");
        JsonArray vins = t.getAsJsonArray("vins");
        for (String vin : new String[]{"LGWEF4A51NF440401", "LGWEF4A53NF440402", "LGWFF4A55NF440403"}) {
            JsonObject v = new JsonObject();
            v.addProperty("vin", vin);
            v.addProperty("status", "CL");
            v.addProperty("brand", "长城汽车");
            v.addProperty("ccode", "GWM");
            v.addProperty("shipTaskId", 96000 + vins.size());
            v.addProperty("extractStatus", "1");
            vins.add(v);
        }
    }

    @Test
    public void settingOutAndArrivingThroughThePhotoProof() throws Exception {
        // This must run before open(), so the screen loads the task already in its loaded state.
        loaded();
        SecondDetailActivity detail = open(mainScreen(server), "GX2503030204");
        assertEquals(3, listed(detail));
        deviceAt(38.9895, 117.7205);
        tap(detail.findViewById(R.id.second_long_button));
        // Departure is checked on the server record: the task and each vehicle become I, and the
        // last node recorded has type S.
        Background.until(() -> "I".equals(status(server, 6204)));
        assertEquals("I", vehicle(server, 6204, "LGWEF4A51NF440401"));
        assertEquals("S", lastNode(server, 6204).get("type").getAsString());
        shows(detail, "目的地在途");

        // the destination city is not confirmed here, so the arrival takes the photo proof
        deviceAt(35.0652, 118.3385);
        tap(detail.findViewById(R.id.second_long_button));
        // The arrival tap opens JobArriveActivity for a result with ischangcheng set, and the test
        // builds that screen from the captured intent.
        ShadowActivity.IntentForResult proof = request(detail);
        assertTrue(proof.intent.getBooleanExtra("ischangcheng", false));
        JobArriveActivity arrive = Robolectric.buildActivity(JobArriveActivity.class, proof.intent).setup().get();
        arrive.findViewById(R.id.imgViews1).performClick();
        CameraApp.through(arrive, CameraApp.picture(0x5a78a0));
        // Submitting the photo finishes the arrival screen; the server already shows AF before its
        // result is passed back to the task screen.
        arrive.findViewById(R.id.ardcanceljob).performClick();
        Background.until(arrive::isFinishing);
        assertEquals("AF", status(server, 6204));
        // Only after the arrival result is returned to the detail screen do the vehicles show
        // status G.
        answer(detail, arrive, proof.intent);
        assertEquals("G", vehicle(server, 6204, "LGWEF4A53NF440402"));
    }

    @Test
    public void settingOutWithAVehicleLeftBehindSendsTheRemark() throws Exception {
        loaded();
        JsonArray vins = task(server, 6204).getAsJsonArray("vins");
        // Dropping the last of the three vehicles leaves one unreceived, which makes departure ask
        // for confirmation first.
        vins.remove(vins.size() - 1);
        SecondDetailActivity detail = open(mainScreen(server), "GX2503030204");
        deviceAt(38.9895, 117.7205);
        tap(detail.findViewById(R.id.second_long_button));
        confirm("当前任务有商品车未收车,是否出发");
        // After the confirmation, a popup with a text field asks for a remark; this waits until
        // that field exists.
        Background.until(() -> popup() != null && popup().findViewById(R.id.imputs) != null);
        ((EditText) popup().findViewById(R.id.imputs)).setText("一台缺钥匙，留库");
        popup().findViewById(R.id.imput_pop_ok).performClick();
        Background.until(() -> "I".equals(status(server, 6204)));
        // The typed remark goes with the departure and is stored on the task's last node.
        assertEquals("一台缺钥匙，留库", lastNode(server, 6204).get("remark").getAsString());
    }

    @Test
    public void handingOverWithoutAFixSaysSoAndClosesTheProgress() throws Exception {
        SecondDetailActivity detail = open(mainScreen(server), "GX2502280004");
        // No position is set in this test, so handing over fails with a toast, the progress dialog
        // is closed and the task stays at AF.
        tap(detail.findViewById(R.id.second_long_button));
        Background.until(() -> "未拿到经纬度信息".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("AF", status(server, 6004));
    }

    @Test
    public void handingOverAtTheNearestBranchWarehouseRecordsIt() throws Exception {
        SecondDetailActivity detail = open(mainScreen(server), "GX2502280004");
        assertEquals("交车中", text(detail, R.id.second_type));
        assertEquals("交车", text(detail, R.id.second_long_button));
        // This position lies close to a branch warehouse, which the handover is expected to record
        // as the task's destination warehouse code.
        deviceAt(35.0662, 118.3395);
        tap(detail.findViewById(R.id.second_long_button));
        // The field is absent until the handover is saved, so the condition checks for it before
        // reading to avoid a null get.
        Background.until(() -> "LYLS01-A".equals(task(server, 6004).has("destBranchWhCode")
                ? task(server, 6004).get("destBranchWhCode").getAsString() : null));
        assertEquals("F", status(server, 6004));
        assertEquals("Z", vehicle(server, 6004, "LGWFF4A58NF400403"));
        JsonObject handover = task(server, 6004).getAsJsonObject("handover");
        assertEquals("0", handover.get("isIn").getAsString());
        assertEquals("交车成功2台，请上传交接单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theVinListScreenKeepsTheCustomersVehiclesAndHandsThemToTheTask() throws Exception {
        // Setting status SF before opening puts the screen straight into inspection, where
        // received vehicles can be submitted.
        task(server, 6204).addProperty("status", "SF");
        SecondDetailActivity detail = open(mainScreen(server), "GX2503030204");
        // ScanActivity has no caller in the app; the task's result handling (request 1) takes its list
        detail.startActivityForResult(new Intent(detail, ScanActivity.class), 1);
        ShadowActivity.IntentForResult open = request(detail);
        ScanActivity scans = Robolectric.buildActivity(ScanActivity.class, open.intent).setup().get();
        String[] codes = {"LFV2A21K1N3000201", "LGWEF4A5NF44040", "LGWEF4A51NF440401", "LGWEF4A51NF440401", "LGWEF4A53NF440402"};
        // Expected toasts match codes by index: a VIN that does not start with LGW is refused, a
        // 15-character code fails the 17-character check, a repeated VIN is refused, and null
        // means no toast is checked, leaving two accepted VINs.
        String[] told = {"请扫描LGW开头的条码", "请扫描17位VIN码", null, "该VIN已存在", null};
        for (int i = 0; i < codes.length; i++) {
            scans.findViewById(R.id.scan).performClick();
            ShadowActivity.IntentForResult scanner = request(scans);
            shadowOf(scans).receiveResult(scanner.intent, Activity.RESULT_OK, new Intent().putExtra("result", codes[i]));
            // Accepted scans are not checked against a toast, since the latest toast could still
            // be an earlier one.
            if (told[i] != null) {
                assertEquals(told[i], ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(2, ((ListView) scans.findViewById(R.id.scan_listview)).getAdapter().getCount());
        scans.findViewById(R.id.finish).performClick();
        // The list screen's result is passed back as request 1, and the task screen takes over its
        // two VINs.
        answer(detail, scans, open.intent);
        assertEquals(2, listed(detail));

        deviceAt(38.9895, 117.7205);
        tap(detail.findViewById(R.id.second_accepter));
        // Only 2 of the 3 vehicles are received, so the task stays at SF while the received
        // vehicle becomes CL.
        Background.until(() -> "扫码收车成功2台，已收2/3台".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("SF", status(server, 6204));
        assertEquals("CL", vehicle(server, 6204, "LGWEF4A53NF440402"));
    }
}
