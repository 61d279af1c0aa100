/*
 * Drives the task detail screen, JobDetailActivity, and the screens it starts, under Robolectric
 * against the stub backend, signed in as driver01. Most tests open a task's detail from the main
 * screen through the Tasks helpers, set the device position with deviceAt before steps that record
 * or check a place, tap buttons, and hand results of started screens back with receiveResult or
 * answer. They then check toasts and screen texts and the backend's JSON: a task's status, its
 * vehicles' statuses and the last node recorded. The private helpers build the first stop's row
 * and its vehicle rows straight from the adapters, and measure and lay out RecyclerViews by hand
 * so nested rows exist.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.ChildBean;
import com.lorromex.stransapp.bean.CollectConfrimBean;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.StubServerRule;
import com.lorromex.stransapp.wiget.ChildListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.lorromex.stransapp.testutil.Tasks.answer;
import static com.lorromex.stransapp.testutil.Tasks.confirm;
import static com.lorromex.stransapp.testutil.Tasks.detailShown;
import static com.lorromex.stransapp.testutil.Tasks.deviceAt;
import static com.lorromex.stransapp.testutil.Tasks.lastNode;
import static com.lorromex.stransapp.testutil.Tasks.mainScreen;
import static com.lorromex.stransapp.testutil.Tasks.request;
import static com.lorromex.stransapp.testutil.Tasks.openDetail;
import static com.lorromex.stransapp.testutil.Tasks.popup;
import static com.lorromex.stransapp.testutil.Tasks.status;
import static com.lorromex.stransapp.testutil.Tasks.tap;
import static com.lorromex.stransapp.testutil.Tasks.task;
import static com.lorromex.stransapp.testutil.Tasks.text;
import static com.lorromex.stransapp.testutil.Tasks.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task detail opened from the task list: the task and its vehicles, accepting, refusing, collecting, setting out, arriving, handing over. */
@RunWith(RobolectricTestRunner.class)
public class TaskWorkflowTest {
    /**
     * Each test gets its own stub backend; tests edit its state() to set up a case and read it
     * back to check what the screens sent.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /** The row of the task's first stop. */
    private static View stop(JobDetailActivity detail) {
        // The row is built from the adapter with no view to reuse, so every call binds a fresh
        // view to the current data; a row taken earlier is not updated, which is why tests call
        // stop again after each change.
        ListView stops = (ListView) detail.findViewById(R.id.listview);
        return stops.getAdapter().getView(0, null, stops);
    }

    /** The vehicle list of the task's first stop. */
    private static ListAdapter vehicles(JobDetailActivity detail) {
        // The vehicles are a ChildListView inside the stop row, so each call goes through a
        // freshly built stop row.
        return ((ChildListView) stop(detail).findViewById(R.id.listView_child)).getAdapter();
    }

    private static View vehicleRow(JobDetailActivity detail, int position) {
        // A throwaway ListView serves only as the parent for inflating; with no view to reuse,
        // each call binds a new row.
        return vehicles(detail).getView(position, null, new ListView(detail));
    }

    /** Waits for the task detail to show the status. */
    private static void shows(JobDetailActivity detail, String status) throws Exception {
        // Compares the status button's text, so a status change in the backend counts only once
        // the screen shows it.
        Background.until(() -> status.equals(text(detail, R.id.dtypebtns)));
        detailShown(detail);
    }

    /** Waits until the task list has stored the task's track, which arrivals are measured against. */
    private static void tracked(int taskId, int src, int dest) throws Exception {
        // Looks in the app's local SQLite store for the track of task taskId from stop src to stop
        // dest, and waits until the task list has written it.
        OperateSQLite db = new OperateSQLite(RuntimeEnvironment.getApplication());
        Background.until(() -> db.selectTrackInfoBean(taskId, src, dest) != null);
    }

    @Test
    public void theDetailShowsTheTaskItsVehiclesAndWarnings() throws Exception {
        // A delay status of D is set before the main screen loads the task, so the detail shows
        // the delay warning.
        task(server, 6201).addProperty("delayStatus", "D");
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503030201");
        assertEquals("ZY2503030201", text(detail, R.id.dtaskcode));
        assertEquals("等待接单", text(detail, R.id.dtypebtns));
        assertEquals("3", text(detail, R.id.dcaracount));
        assertEquals("济南章丘中转库", text(detail, R.id.dbeginloc));
        assertEquals("青岛城阳众诚汽车销售服务有限公司", text(detail, R.id.dendloc));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ismergnecy).getVisibility());
        assertEquals("已延误", text(detail, R.id.detail_warning_type));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_warning_type).getVisibility());
        assertEquals("接受任务", text(detail, R.id.dgetjob));
        assertEquals("拒绝任务", text(detail, R.id.dcanceljob));
        View stop = stop(detail);
        assertEquals("济南章丘中转库", text(stop, R.id.name));
        assertEquals("(未到达)", text(stop, R.id.isarrive));
        // The vehicle count matches the 3 in the car-count field.
        assertEquals(3, vehicles(detail).getCount());
        View first = vehicleRow(detail, 0);
        assertEquals("LFV2A21K8N3020101", text(first, R.id.vin));
        assertEquals("探岳", text(first, R.id.vmname));
        assertEquals("星空蓝", text(first, R.id.vcname));
        assertEquals("青岛城阳众诚汽车销售服务有限公司", text(first, R.id.customername));
    }

    @Test
    public void acceptingATaskSetsItOnItsWayToTheOrigin() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503030201");
        // The position is set before the tap, since accepting records it in the node stored for
        // task 6201.
        deviceAt(36.683, 117.063);
        tap(detail.findViewById(R.id.dgetjob));
        Background.until(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        shows(detail, "起运地在途");
        // Both the task and its first vehicle move from waiting to L; the recorded node has type P
        // and the latitude set above, within 0.001.
        assertEquals("L", status(server, 6201));
        assertEquals("L", vehicle(server, 6201, "LFV2A21K8N3020101"));
        JsonObject accepted = lastNode(server, 6201);
        assertEquals("P", accepted.get("type").getAsString());
        assertEquals(36.683, accepted.get("latitude").getAsDouble(), 0.001);
        // Once the task is accepted the accept button is hidden, and the stop's action turns into
        // arriving at the origin.
        assertEquals(View.GONE, detail.findViewById(R.id.dgetjob).getVisibility());
        assertEquals("起运地到达", text(stop(detail), R.id.load_vehicle));
    }

    @Test
    public void refusingATaskNeedsAReasonAndLeavesItToTheManagers() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503030201");
        // Refusing starts the refusal screen for a result; request(detail) hands back that intent,
        // and the screen is built from it.
        tap(detail.findViewById(R.id.dcanceljob));
        ShadowActivity.IntentForResult open = request(detail);
        JobDetailRefuseActivity refuse = Robolectric.buildActivity(JobDetailRefuseActivity.class, open.intent).setup().get();
        assertEquals("ZY2503030201", text(refuse, R.id.dtaskcode));
        // The screen checks that a reason is picked, then that the other reason has a remark; each
        // refusal is a toast and the screen stays.
        tap(refuse.findViewById(R.id.refuse_submit));
        assertEquals("请选择拒绝原因", ShadowToast.getTextOfLatestToast());
        ((RadioButton) refuse.findViewById(R.id.refuse_reason_other)).setChecked(true);
        tap(refuse.findViewById(R.id.refuse_submit));
        assertEquals("请填写拒绝原因", ShadowToast.getTextOfLatestToast());
        ((EditText) refuse.findViewById(R.id.refuse_remark)).setText("家中有事，今日无法出车");
        tap(refuse.findViewById(R.id.refuse_submit));

        Background.until(refuse::isFinishing);
        assertEquals("ZY2503030201\n申请已提交，等待管理人员任务拒绝审核", ShadowToast.getTextOfLatestToast());
        // The refusal is stored with its reason and remark, and the task moves to R.
        assertEquals("R", status(server, 6201));
        JsonObject refusal = server.backend().state().getAsJsonArray("refusals").get(0).getAsJsonObject();
        assertEquals("其他", refusal.get("reason").getAsString());
        assertEquals("家中有事，今日无法出车", refusal.get("remark").getAsString());
        // answer passes the refusal screen's result back to the detail, which reloads to the
        // waiting-for-refusal status with accepting hidden.
        answer(detail, refuse, open.intent);
        shows(detail, "等待拒绝");
        assertEquals(View.GONE, detail.findViewById(R.id.dgetjob).getVisibility());
    }

    @Test
    public void aTeslaTaskIsAcceptedOnceTheDriverIsTrained() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "TS2503030203");
        deviceAt(30.8813, 121.77);
        tap(detail.findViewById(R.id.dgetjob));
        // Accepting this task first starts the training video player for a result, with request
        // code 10005 and a video path under the training folder.
        ShadowActivity.IntentForResult training = request(detail);
        assertEquals(TSLVidoPlayerActivity.class.getName(), training.intent.getComponent().getClassName());
        assertEquals(10005, training.requestCode);
        assertTrue(training.intent.getStringExtra("vidioPath").endsWith("/transAppPc/training/PxVideo.mp4"));

        // without the training done the server does not let the task be accepted
        shadowOf(detail).receiveResult(training.intent, Activity.RESULT_OK, new Intent());
        Background.until(() -> "请先完成特斯拉培训".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("W", status(server, 6203));

        // the exam passed, as the player reports it (TSLCULTIVATE type U)
        JsonObject done = new JsonObject();
        // The record goes straight into the backend's trainings, as if the player had sent it.
        done.addProperty("loginName", "driver01");
        done.addProperty("taskId", 6203);
        done.addProperty("customerType", "TSL");
        done.addProperty("type", "U");
        done.addProperty("time", "2025-03-03 09:00:00");
        server.backend().state().getAsJsonArray("trainings").add(done);
        // Handing back the same result again retries the accept, which now moves task 6203 to L;
        // receiveResult finds the request code by the training intent.
        shadowOf(detail).receiveResult(training.intent, Activity.RESULT_OK, new Intent());
        shows(detail, "起运地在途");
        assertEquals("L", status(server, 6203));
    }

    @Test
    public void arrivingInsideTheOriginsFenceIsRecordedAtOnce() throws Exception {
        MainActivity main = mainScreen(server);
        // Runs after the main screen opens and before the detail, because the arrival is measured
        // against the track that the task list stores.
        tracked(6001, 301, 401);
        JobDetailActivity detail = openDetail(main, "ZY2503010001");
        // This position is inside the origin's fence, so the origin arrival is stored with isIn
        // "0" and the node has type W.
        deviceAt(36.7120, 117.5330);
        tap(stop(detail).findViewById(R.id.load_vehicle));
        shows(detail, "验车中");
        JsonObject arrival = task(server, 6001).getAsJsonObject("originArrival");
        assertEquals("0", arrival.get("isIn").getAsString());
        assertEquals("W", lastNode(server, 6001).get("type").getAsString());
        // After arriving, the stop's action becomes collecting.
        assertEquals("收车", text(stop(detail), R.id.load_vehicle));
    }

    @Test
    public void aDestinationArrivalWhoseCityCannotBeConfirmedGoesThroughThePhotoProof() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503010002");
        // Task 6002 is on its way to the destination, so the two buttons read arrive and transfer.
        assertEquals("到达", text(detail, R.id.dgetjob));
        assertEquals("转运", text(detail, R.id.dcanceljob));
        deviceAt(36.3075, 120.3969);
        tap(detail.findViewById(R.id.dgetjob));
        // AMap's reverse geocoding cannot be reached, so the city is not confirmed
        ShadowActivity.IntentForResult proof = request(detail);
        // The photo-proof screen is started with type 2 and task id 6002, both as strings.
        assertEquals(JobArriveActivity.class.getName(), proof.intent.getComponent().getClassName());
        assertEquals("2", proof.intent.getStringExtra("type"));
        assertEquals("6002", proof.intent.getStringExtra("id"));

        JobArriveActivity arrive = Robolectric.buildActivity(JobArriveActivity.class, proof.intent).setup().get();
        // One photo is taken and the button with id ardcanceljob sends it; the screen finishes
        // once the server accepts.
        arrive.findViewById(R.id.imgViews1).performClick();
        CameraApp.through(arrive, CameraApp.picture(0x5a78a0));
        arrive.findViewById(R.id.ardcanceljob).performClick();
        Background.until(arrive::isFinishing);
        // The proof screen's result goes back to the detail, which then shows handing over; the
        // task is AF and the vehicle G.
        answer(detail, arrive, proof.intent);
        shows(detail, "交车中");
        assertEquals("AF", status(server, 6002));
        assertEquals("G", vehicle(server, 6002, "LFV2A21K1N3000201"));
    }

    /** Ticks the vehicle at position of the first stop, as its check box does. */
    private static void tick(JobDetailActivity detail, int position) {
        ((CheckBox) vehicleRow(detail, position).findViewById(R.id.thecheckbox)).setChecked(true);
    }

    @Test
    public void collectingTheTickedVehiclesAtTheOrigin() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "RW2503030205");
        // Tapping the stop's collect action puts the detail into selecting: its main button reads
        // confirm and each vehicle row shows its check box.
        tap(stop(detail).findViewById(R.id.load_vehicle));
        assertEquals("确认", text(detail, R.id.dgetjob));
        assertEquals(View.VISIBLE, vehicleRow(detail, 0).findViewById(R.id.thecheckbox).getVisibility());
        // Vehicles 0 and 2 are ticked; setChecked fires the box's change listener, which is how a
        // tick reaches the screen.
        tick(detail, 0);
        tick(detail, 2);
        deviceAt(31.2992, 121.1650);
        tap(detail.findViewById(R.id.dgetjob));
        // confirm answers the confirmation dialog whose message is given.
        confirm("确认收车");
        // The two ticked vehicles become CL, the unticked one stays L, the task goes to SF, and
        // the node is type G with isIn 0.
        Background.until(() -> "收车成功2台，请尽快出发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CL", vehicle(server, 6205, "LSVAU2180N2120501"));
        assertEquals("L", vehicle(server, 6205, "LSVAU2180N2120502"));
        assertEquals("CL", vehicle(server, 6205, "LSVAU2180N2120503"));
        assertEquals("SF", status(server, 6205));
        JsonObject collected = lastNode(server, 6205);
        assertEquals("G", collected.get("type").getAsString());
        assertEquals(0, collected.get("isIn").getAsInt());
        detailShown(detail);
        // Rows are rebuilt from the reloaded data, so the first vehicle shows as collected only
        // after the reload.
        Background.until(() -> "已收车".equals(text(vehicleRow(detail, 0), R.id.thecarstate)));
    }

    /** The vehicles on the driver's truck, as the server counts them for the load limit. */
    private int onTruck() {
        int n = 0;
        for (JsonElement e : server.backend().state().getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("loginName").getAsString().equals("driver01") && !java.util.Arrays.asList("D", "C", "FJ", "T").contains(t.get("status").getAsString())) {
                for (JsonElement v : t.getAsJsonArray("vins")) {
                    n += java.util.Arrays.asList("CL", "I", "G").contains(v.getAsJsonObject().get("status").getAsString()) ? 1 : 0;
                }
            }
        }
        return n;
    }

    @Test
    public void aFullTruckIsToldSoAndCollectsNoMore() throws Exception {
        // The truck's limit is set to exactly what is loaded now, so any further vehicle goes over
        // it: with 3 loaded, the dialog reads 3 loaded and a limit of 3, and the refusal toast
        // repeats both numbers.
        int loaded = onTruck();
        for (JsonElement e : server.backend().state().getAsJsonArray("trucks")) {
            if (e.getAsJsonObject().get("plateNumber").getAsString().equals("鲁A12345")) {
                e.getAsJsonObject().addProperty("maxLoad", loaded);
            }
        }
        JobDetailActivity detail = openDetail(mainScreen(server), "RW2503030205");
        tap(stop(detail).findViewById(R.id.load_vehicle));
        tick(detail, 1);
        deviceAt(31.2992, 121.1650);
        tap(detail.findViewById(R.id.dgetjob));
        confirm("板车已装载" + loaded + "台，已达到装载上限" + loaded + "台");
        Background.until(() -> ("超出板车装载上限" + loaded + "台，当前已装载" + loaded + "台").equals(ShadowToast.getTextOfLatestToast()));
        // The refused vehicle stays at L.
        assertEquals("L", vehicle(server, 6205, "LSVAU2180N2120502"));
    }

    @Test
    public void aScannedVehicleIsCollectedAndTheLastOneLoadsTheTask() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503030207");
        // The scan button starts the scanner for a result with request code 2; the scanned VIN is
        // handed back in the result extra.
        detail.findViewById(R.id.right_img_btn).performClick();
        ShadowActivity.IntentForResult open = request(detail);
        assertEquals(2, open.requestCode);
        Intent scanned = new Intent().putExtra("result", "LFV3B28R1N3020703");
        shadowOf(detail).receiveResult(open.intent, Activity.RESULT_OK, scanned);
        // The scanned vehicle is selected at once and the confirm tap below collects it; being the
        // last one left, the task goes to loading and the stop's action to setting out.
        assertEquals("已选择LFV3B28R1N3020703，请确认收车", ShadowToast.getTextOfLatestToast());
        deviceAt(36.7118, 117.5337);
        tap(detail.findViewById(R.id.dgetjob));
        confirm("确认收车");
        shows(detail, "装车中");
        assertEquals("CL", vehicle(server, 6207, "LFV3B28R1N3020703"));
        assertEquals("出发", text(stop(detail), R.id.load_vehicle));
    }

    @Test
    public void settingOutWithAVehicleLeftBehindTakesARemark() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503030207");
        deviceAt(36.7118, 117.5337);
        // Setting out with a vehicle still uncollected asks first, then a popup takes a remark;
        // the popup appears later, so the test waits for its input field.
        tap(stop(detail).findViewById(R.id.leave));
        confirm("当前任务有商品车未收车,是否出发");
        Background.until(() -> popup() != null && popup().findViewById(R.id.imputs) != null);
        ((EditText) popup().findViewById(R.id.imputs)).setText("迈腾一台电瓶亏电，留库待修");
        popup().findViewById(R.id.imput_pop_ok).performClick();
        // the city is not confirmed (no reverse geocoding here), so it counts as outside the fence
        Background.until(() -> "电子围栏外".equals(ShadowToast.getTextOfLatestToast()));
        // The task and the collected vehicle go to I, the uncollected one stays L, and node S
        // carries the remark with isIn 1, where the arrival inside the fence stored 0.
        assertEquals("I", status(server, 6207));
        assertEquals("I", vehicle(server, 6207, "LFV2A21K5N3020701"));
        assertEquals("L", vehicle(server, 6207, "LFV3B28R1N3020703"));
        JsonObject left = lastNode(server, 6207);
        assertEquals("S", left.get("type").getAsString());
        assertEquals("迈腾一台电瓶亏电，留库待修", left.get("remark").getAsString());
        assertEquals(1, left.get("isIn").getAsInt());
        shows(detail, "目的地在途");
    }

    @Test
    public void handingOverTheArrivedVehiclesAtTheDestination() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503020208");
        // The same button steps through the handover: hand over, then confirm handover once
        // selecting.
        Button handOver = (Button) detail.findViewById(R.id.dgetjob);
        assertEquals("交车", handOver.getText().toString());
        tap(handOver);
        assertEquals("确认交车", handOver.getText().toString());
        assertEquals(View.VISIBLE, vehicleRow(detail, 0).findViewById(R.id.thecheckbox).getVisibility());
        tick(detail, 1);

        // away from the destination the handover takes the photo proof
        deviceAt(36.2000, 120.3000);
        // Ticked vehicle 1 goes to the photo-proof screen as type 4 with its VIN as info; that
        // request is left unanswered.
        tap(handOver);
        Intent proof = request(detail).intent;
        assertEquals(JobArriveActivity.class.getName(), proof.getComponent().getClassName());
        assertEquals("4", proof.getStringExtra("type"));
        assertEquals("LFV2A21K4N3020802", proof.getStringExtra("info"));

        // at the destination it goes at once
        deviceAt(36.3075, 120.3969);
        tap(handOver);
        // At the destination the ticked vehicle is handed over directly: it becomes Z, vehicle 0
        // stays G, and the handover is stored with isIn "0"; the toast says 1 handed over, 2 left.
        Background.until(() -> "交车成功1台，还有2台未交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Z", vehicle(server, 6208, "LFV2A21K4N3020802"));
        assertEquals("G", vehicle(server, 6208, "LFV2A21K2N3020801"));
        JsonObject handover = task(server, 6208).getAsJsonObject("handover");
        assertEquals("0", handover.get("isIn").getAsString());
        // the detail reloads: the list shows the vehicle handed over before the next taps
        Background.until(() -> "交车已校验".equals(text(vehicleRow(detail, 1), R.id.thecarstate)));

        // with none ticked every vehicle still on the truck is handed over: the receipt is next
        tap(handOver);
        // Idling the main looper between the taps lets the list show its vehicles before the
        // second tap sends the handover.
        shadowOf(Looper.getMainLooper()).idle();
        tap(handOver);
        shows(detail, "交单中");
        // With every vehicle handed over, the task goes to F and the button's text changes again.
        assertEquals("F", status(server, 6208));
        assertEquals("交单", handOver.getText().toString());
    }

    @Test
    public void aVehicleRowReusedForAnotherVehicleShowsThatVehiclesTick() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "ZY2503020208");
        tap(detail.findViewById(R.id.dgetjob));
        View ticked = vehicleRow(detail, 1);
        ((CheckBox) ticked.findViewById(R.id.thecheckbox)).setChecked(true);
        // Row 1 is ticked, then its view is reused for position 0: the box must show vehicle 0's
        // own state, unticked, and a fresh row for vehicle 1 must still be ticked, so ticks are
        // kept per vehicle, not per view.
        View reused = vehicles(detail).getView(0, ticked, new ListView(detail));
        assertFalse(((CheckBox) reused.findViewById(R.id.thecheckbox)).isChecked());
        assertTrue(((CheckBox) vehicleRow(detail, 1).findViewById(R.id.thecheckbox)).isChecked());
    }

    @Test
    public void aRatedCustomersHandoverWaitsForTheDriversEvaluation() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "RW2503020209");
        // The device is placed at this task's destination before the first tap.
        deviceAt(36.0671, 120.3826);
        tap(detail.findViewById(R.id.dgetjob));
        // the list shows its vehicles to tick before the second tap
        shadowOf(Looper.getMainLooper()).idle();
        tap(detail.findViewById(R.id.dgetjob));
        // After handover this task waits for evaluation, its first vehicle becomes VE, and the
        // button reads evaluate.
        shows(detail, "待评价");
        assertEquals("交车成功2台，请评价本次交车", ShadowToast.getTextOfLatestToast());
        assertEquals("VE", vehicle(server, 6209, "LSVAU2180N2120901"));
        assertEquals("评价", text(detail, R.id.dgetjob));
        tap(detail.findViewById(R.id.dgetjob));
        // Evaluating needs at least one ticked vehicle; with vehicle 1 ticked, the evaluation
        // screen is started with the task id and ship task id as string extras.
        assertEquals("至少勾选一辆车才能评价", ShadowToast.getTextOfLatestToast());
        tick(detail, 1);
        tap(detail.findViewById(R.id.dgetjob));
        ShadowActivity.IntentForResult rate = request(detail);
        assertEquals(EvaluationActivity.class.getName(), rate.intent.getComponent().getClassName());
        assertEquals("6209", rate.intent.getStringExtra("taskid"));
        assertEquals("82092", rate.intent.getStringExtra("shiptaskid"));
    }

    @Test
    public void aVehiclesAccessoriesComeFromTheWarehousesWms() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "RW2503030205");
        // The ChildBean behind row 0 is kept: the accessory text is written into this same object,
        // which the wait below reads.
        ChildBean first = (ChildBean) vehicles(detail).getItem(0);
        // a tap on the vehicle opens its history and asks the WMS for its accessories
        vehicleRow(detail, 0).performClick();
        Background.until(() -> "随车附件：点烟器三角警示牌钥匙2把".equals(first.getSpareContent()));

        JobDetailActivity other = openDetail(mainScreen(server), "RW20241201001");
        // Row 2 of the other task is a vehicle the WMS does not have, and a toast names its VIN.
        vehicleRow(other, 2).performClick();
        Background.until(() -> "WMS中没有车辆LFV2A21K6N3000003".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The row at position of a list, laid out on a tall screen. */
    private static View item(RecyclerView list, int position) {
        // findViewByPosition finds only rows that are laid out, so the list is first measured and
        // laid out on a 720 by 8000 screen; it returns null for a position with no row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The check item at position of the vehicle at car. */
    private static View check(CollectConfrimActivity screen, int car, int position) {
        // The check item is two lists deep: the vehicle's row in the outer list, then position in
        // that row's own list of checks.
        RecyclerView cars = (RecyclerView) screen.findViewById(R.id.recycler_collect);
        return item((RecyclerView) item(cars, car).findViewById(R.id.item_collect_confirm_recyclerview), position);
    }

    private static void choose(CollectConfrimActivity screen, int car, int position, boolean yes, String remark) {
        View item = check(screen, car, position);
        // yes taps the first radio button and no the second; a null remark leaves the remark field
        // as it is.
        item.findViewById(yes ? R.id.item_detail_radiobutton1 : R.id.item_detail_radiobutton2).performClick();
        if (remark != null) {
            ((EditText) item.findViewById(R.id.item_collect_confrim_detail_remark)).setText(remark);
        }
    }

    private static void photograph(CollectConfrimActivity screen, int car, int position) throws Exception {
        // Taps the item's image and answers the camera through CameraApp with a picture.
        check(screen, car, position).findViewById(R.id.item_collect_confrim_detail_image).performClick();
        CameraApp.through(screen, CameraApp.picture(0x5a78a0));
    }

    @Test
    public void theCollectionCheckWantsEveryItemAnsweredAndAFailedOneProved() throws Exception {
        // CollectConfrimActivity has no caller in the app; it is opened as its onShow does, with
        // the check items the server keeps, for two vehicles (built as Gson would parse them)
        java.util.List<CollectConfrimBean> list = new java.util.ArrayList<>();
        for (String vin : new String[]{"LSVAU2180N2120501", "LSVAU2180N2120503"}) {
            java.util.List<CollectConfrimBean.ChecksBean> checks = new java.util.ArrayList<>();
            // Every vehicle gets the full list of check items from the backend, so positions 0 to
            // 3 below are the same checks for both.
            for (JsonElement e : server.backend().state().getAsJsonArray("collectCheckItems")) {
                CollectConfrimBean.ChecksBean check = new CollectConfrimBean.ChecksBean();
                check.setId(e.getAsJsonObject().get("id").getAsInt());
                check.setCheckItemName(e.getAsJsonObject().get("checkItemName").getAsString());
                check.setCheckItemDescribe(e.getAsJsonObject().get("checkItemDescribe").getAsString());
                checks.add(check);
            }
            CollectConfrimBean car = new CollectConfrimBean();
            car.setVin(vin);
            car.setChecks(checks);
            list.add(car);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // onShow on a bare host starts the check screen for a result with request code 4, and the
        // screen is built from that intent.
        CollectConfrimActivity.onShow(host, "6205", list);
        ShadowActivity.IntentForResult open = request(host);
        assertEquals(4, open.requestCode);
        CollectConfrimActivity screen = Robolectric.buildActivity(CollectConfrimActivity.class, open.intent).setup().get();
        // The first check's title is shown numbered, and check 1's yes button has its own label.
        assertEquals("1.钥匙是否齐全(含备用钥匙)", text(check(screen, 0, 0), R.id.item_collect_confrim_detail_title));
        assertEquals("有电", text(check(screen, 0, 1), R.id.item_detail_radiobutton1));

        // Submitting with nothing answered is refused with a toast asking for the first check's
        // remark.
        screen.findViewById(R.id.collect_confrim_btn).performClick();
        Background.until(() -> "请填写 钥匙是否齐全 备注".equals(ShadowToast.getTextOfLatestToast()));
        // Checks 0, 1 and 3 pass for both vehicles, check 1 with a remark; check 2 passes for
        // vehicle 0 and fails for vehicle 1 with a remark.
        for (int car = 0; car < 2; car++) {
            choose(screen, car, 0, true, null);
            choose(screen, car, 1, true, "电量85%");
            choose(screen, car, 2, car == 0, car == 0 ? null : "右后门轻微划痕");
            choose(screen, car, 3, true, null);
        }
        screen.findViewById(R.id.collect_confrim_btn).performClick();
        // the battery check and a failed check need a photo
        Background.until(() -> "请拍摄 电量是否已检查 图片".equals(ShadowToast.getTextOfLatestToast()));
        // Three photos: check 1 of both vehicles and the failed check 2 of vehicle 1.
        photograph(screen, 0, 1);
        photograph(screen, 1, 1);
        photograph(screen, 1, 2);
        screen.findViewById(R.id.collect_confrim_btn).performClick();
        Background.until(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        com.google.gson.JsonArray checks = server.backend().state().getAsJsonArray("collectChecks");
        // Two vehicles with four checks each give 8 stored checks; index 6 is vehicle 1's check 2
        // (1 × 4 + 2), the failed one, stored with the answer no, its remark and a photo.
        assertEquals(8, checks.size());
        JsonObject failed = checks.get(6).getAsJsonObject();
        assertEquals("LSVAU2180N2120503", failed.get("vin").getAsString());
        assertEquals("否", failed.get("checkResult").getAsString());
        assertEquals("右后门轻微划痕", failed.get("errDescription").getAsString());
        assertTrue(failed.get("hasPhoto").getAsBoolean());
    }

    @Test
    public void anLspOrdersVehiclesAreCollectedByTheBuyersCodeAndSignedFor() throws Exception {
        JobDetailActivity detail = openDetail(mainScreen(server), "LS2503030210");
        // the vehicles of an individual buyer's (LSP) order: collected one by one by the code
        // the buyer gives, then signed for
        Background.until(() -> stop(detail).findViewById(R.id.lsp_one_by_one).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, stop(detail).findViewById(R.id.load_vehicle).getVisibility());
        assertEquals("上汽大众", text(stop(detail), R.id.sender_name));
        assertEquals("王磊", text(vehicleRow(detail, 0), R.id.pick_name));

        // A wrong code is refused on the screen with a toast; popup() is read again for each new
        // popup.
        stop(detail).findViewById(R.id.lsp_one_by_one).performClick();
        ((EditText) popup().findViewById(R.id.imputs)).setText("999999");
        popup().findViewById(R.id.imput_pop_ok).performClick();
        assertEquals("提取码不正确", ShadowToast.getTextOfLatestToast());
        stop(detail).findViewById(R.id.lsp_one_by_one).performClick();
        ((EditText) popup().findViewById(R.id.imputs)).setText("121002");
        // The position is set before the right code is sent; only the vehicle that code picks
        // becomes CL, and the other stays L.
        deviceAt(31.2992, 121.1650);
        popup().findViewById(R.id.imput_pop_ok).performClick();
        Background.until(() -> "收车成功1台，请尽快出发".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("CL", vehicle(server, 6210, "LSVAU2180N2121002"));
        assertEquals("L", vehicle(server, 6210, "LSVAU2180N2121001"));
        // After the reload, the collected vehicle's row shows it as checked on collection.
        Background.until(() -> "收车已校验".equals(text(vehicleRow(detail, 1), R.id.thecarstate)));

        // Signing for all starts the quality sign screen with request code 1003, the collected VIN
        // in vins, and lspShouche true.
        stop(detail).findViewById(R.id.lsp_one_by_All).performClick();
        ShadowActivity.IntentForResult sign = request(detail);
        assertEquals(com.lorromex.stransapp.activitygrab.QualitySignActivity.class.getName(), sign.intent.getComponent().getClassName());
        assertEquals(1003, sign.requestCode);
        assertEquals("LSVAU2180N2121002", sign.intent.getStringExtra("vins"));
        assertTrue(sign.intent.getBooleanExtra("lspShouche", false));
    }
}
