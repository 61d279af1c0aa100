/*
 * Robolectric tests of the main screen's task tabs against the backend held by the server rule:
 * each test starts signed in, opens MainActivity through the Tasks helpers, then drives the task
 * list, the pull gesture, the notice banner, the grab tab and the barcode scanner. A scan is acted
 * out either by CameraApp delivering a generated Code 128 PNG or by typing a code and cancelling
 * the camera, after which the scanner's result is handed back to the main screen. Outcomes are
 * read from rows, popups, toasts and the backend's task records. Background.until covers
 * asynchronous loads, and RxJavaHooks and the static password are changed only inside try/finally.
 */
package com.lorromex.stransapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.JobDetailActivity;
import com.lorromex.stransapp.barcode.activity.BarcodeActivity;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.common.pulltoresh.PullToRefreshListView;
import com.lorromex.stransapp.service.UpDataIdCardService;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.Screens;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

import static com.lorromex.stransapp.testutil.Tasks.answer;
import static com.lorromex.stransapp.testutil.Tasks.confirm;
import static com.lorromex.stransapp.testutil.Tasks.detailShown;
import static com.lorromex.stransapp.testutil.Tasks.lastNode;
import static com.lorromex.stransapp.testutil.Tasks.tap;
import static com.lorromex.stransapp.testutil.Tasks.deviceAt;
import static com.lorromex.stransapp.testutil.Tasks.mainScreen;
import static com.lorromex.stransapp.testutil.Tasks.request;
import static com.lorromex.stransapp.testutil.Tasks.popup;
import static com.lorromex.stransapp.testutil.Tasks.position;
import static com.lorromex.stransapp.testutil.Tasks.row;
import static com.lorromex.stransapp.testutil.Tasks.rows;
import static com.lorromex.stransapp.testutil.Tasks.task;
import static com.lorromex.stransapp.testutil.Tasks.taskList;
import static com.lorromex.stransapp.testutil.Tasks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The task tabs of the main screen: 任务列表 (the driver's current tasks, pull to refresh, finding or
 * grabbing a task by scanning one of its vehicles) and 抢单列表 (VDC orders, grabbed in their detail).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskListTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Runs before every test, so each test starts with driver01 signed in.
     */
    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /**
     * Builds a downward drag from y=10 to y=400 in two moves 50 ms apart, then lifts. Every event
     * shares the down time t, as MotionEvent.obtain expects for one gesture.
     */
    private static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 400, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 400, 0));
    }

    @Test
    public void theTabListsTheDriversCurrentTasksAndAPullReloadsThem() throws Exception {
        MainActivity main = mainScreen(server);
        ListView list = taskList(main);
        // the driver01's tasks not yet done: waiting, on the way, collecting, arrived, to hand in
        assertEquals(18, rows(list));
        View waiting = row(list, position(list, "ZY2503030201"));
        assertEquals("等待接单", text(waiting, R.id.typebtns));
        assertEquals("济南章丘中转库", text(waiting, R.id.beginloc));
        assertEquals("青岛城阳众诚汽车销售服务有限公司", text(waiting, R.id.endloc));
        assertEquals("3", text(waiting, R.id.caracount));
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.faragemnt_grab_logo_anxious).getVisibility());
        assertEquals("未到达", text(waiting, R.id.job_i_type));
        assertEquals("验车中", text(row(list, position(list, "RW2503030205")), R.id.typebtns));
        assertEquals("交车中", text(row(list, position(list, "ZY2503020208")), R.id.typebtns));
        // damage a warehouse reported at collection, for the driver to review
        assertEquals("00", text(row(list, position(list, "ZY2503030206")), R.id.typebtns));
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewfilpers).getVisibility());

        // the managers give the driver the open task the scanner would grab
        JsonObject given = task(server, 6303);
        given.addProperty("loginName", "driver01");
        pull(main.findViewById(R.id.listview));
        // The reload adds the given task, taking the rows from 18 to 19.
        Background.until(() -> rows(list) == 19);
        assertTrue(position(list, "DT2503030303") > 0);
    }

    @Test
    public void aTrackingPaceTheServerLeavesUnsetStillListsTheTasks() throws Exception {
        // A JSON null in place of the arriving interval must not stop the list from loading, so
        // all 18 rows still appear.
        server.backend().state().getAsJsonObject("nodeInterval").add("ArrivingNodeInterval", JsonNull.INSTANCE);
        assertEquals(18, rows(taskList(mainScreen(server))));
    }

    /**
     * Returns the first fragment of the requested class. Failing the test instead of returning
     * null spares callers a null check.
     */
    private static <T> T shown(MainActivity main, Class<T> type) {
        for (Object tab : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(tab)) {
                return type.cast(tab);
            }
        }
        throw new AssertionError("no tab " + type.getSimpleName());
    }

    @Test
    public void aGrabListFetchAnsweredAfterItsTabIsGoneIsDropped() throws Exception {
        MainActivity main = mainScreen(server);
        Screens.tab(main, "抢单列表");
        fragment4 orders = shown(main, fragment4.class);
        ListView grabs = ((PullToRefreshListView) main.findViewById(R.id.fragment4_listview)).getRefreshableView();
        // The test waits for the first load to finish, so the fetch started below is the one whose
        // answer is queued.
        Background.until(() -> rows(grabs) == 2);
        // the request is answered at once; its answer waits on the main thread
        RxJavaHooks.setOnIOScheduler(io -> Schedulers.immediate());
        // The static password outlives this test, so it is saved here and restored in finally.
        String password = UserProfile.dpw;
        try {
            // the password was changed on another phone: the fetch is refused
            UserProfile.dpw = "Changed2024";
            // With immediate I/O, the refused fetch is answered inside this call.
            orders.GetJobs();
            // The tab is removed synchronously before its queued answer runs.
            main.getSupportFragmentManager().beginTransaction().remove(orders).commitNow();
            // idleCatching runs the queued answer, and the test needs the collection it returns to
            // be empty.
            assertTrue(Background.idleCatching().isEmpty());
        } finally {
            RxJavaHooks.reset();
            UserProfile.dpw = password;
        }
    }

    @Test
    public void theBannerShowsEachNoticeOnceAndNoDeadlineForATaskWithoutOne() throws Exception {
        MainActivity main = mainScreen(server);
        // the first load answers twice: the tasks, then the report of the first point's upload
        int[] answers = {0};
        // Each round drains every started service intent but counts only UpDataIdCardService
        // starts, and the wait ends on the second one.
        Background.until(() -> {
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                answers[0] += UpDataIdCardService.class.getName().equals(s.getComponent().getClassName()) ? 1 : 0;
            }
            return answers[0] == 2;
        });
        ViewGroup banner = (ViewGroup) main.findViewById(R.id.viewfilpers);
        Set<String> notices = new HashSet<>();
        // Each banner text must be new to the set and must not contain 1970, the year a zero epoch
        // time formats to.
        for (int i = 0; i < banner.getChildCount(); i++) {
            String notice = text(banner.getChildAt(i), R.id.cust1);
            assertTrue(notice, notices.add(notice) && !notice.contains("1970"));
        }
        // Needing more than one distinct notice keeps an empty or single-item banner from passing.
        assertTrue(notices.size() > 1);
    }

    /** The camera app's picture of a Code 128 barcode of the text, written where the scanner asked. */
    private static void photographBarcode(Activity scanner, String text) throws Exception {
        // The 480x120 code is drawn at offset 40 on a 560x200 image, leaving a 40-pixel margin on
        // every side. For example, image pixel (40,40) reads code (0,0), and x=520 already falls
        // in the margin.
        BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, 480, 120);
        BufferedImage image = new BufferedImage(560, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 560; x++) {
            for (int y = 0; y < 200; y++) {
                boolean dark = x >= 40 && x < 520 && y >= 40 && y < 160 && code.get(x - 40, y - 40);
                image.setRGB(x, y, dark ? 0x101010 : 0xF4F4F0);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // ImageIO encodes the image to PNG bytes, which are handed to CameraApp.shoot for the
        // scanner.
        ImageIO.write(image, "png", png);
        CameraApp.shoot(scanner, png.toByteArray());
    }

    /** Taps the tab's scan button; the scanner it opens. */
    private static BarcodeActivity scan(MainActivity main) throws Exception {
        // get(0) relies on the fragment that holds the scan button being the first one listed.
        main.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.right_img_btn).performClick();
        Intent open = Screens.awaitRequest(main);
        CameraApp.phoneStorage();
        return Robolectric.buildActivity(BarcodeActivity.class, open).setup().get();
    }

    /**
     * Reads the request the main screen started, checks that the scanner closed itself after
     * reading a code, and delivers the scanner's answer back to the main screen.
     */
    private static void handBack(MainActivity main, BarcodeActivity scanner) throws Exception {
        ShadowActivity.IntentForResult open = request(main);
        assertTrue(scanner.isFinishing());
        answer(main, scanner, open.intent);
    }

    @Test
    public void aScannedVehicleOfATaskOpenToGrabGrabsItsTask() throws Exception {
        MainActivity main = mainScreen(server);
        ListView list = taskList(main);
        BarcodeActivity scanner = scan(main);
        photographBarcode(scanner, "LSKG5GC19NA630301");
        handBack(main, scanner);

        // The grab offer is recognised by its accept button, because other popups may appear
        // first.
        Background.until(() -> popup() != null && popup().findViewById(R.id.forth_task_accepter) != null);
        View offer = popup();
        assertEquals("调度单号：DT2503030303", text(offer, R.id.forth_task_number));
        assertEquals("无锡大通整车库", text(offer, R.id.forth_task_src));
        // The device location is set before the offer is accepted.
        deviceAt(31.6412, 120.2338);
        offer.findViewById(R.id.forth_task_accepter).performClick();

        Background.until(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend record for task 6303 now belongs to driver01.
        JsonObject grabbed = task(server, 6303);
        assertEquals("driver01", grabbed.get("loginName").getAsString());
        assertEquals("L", grabbed.get("status").getAsString());
        assertEquals("FT", grabbed.get("loadStatus").getAsString());
        assertEquals("0", grabbed.get("grabbedIn").getAsString());
        // The list reloads with the grabbed task, taking the rows from 18 to 19.
        Background.until(() -> rows(list) == 19);
        // a grabbed task carries the grab tag until the driver confirms it in its detail
        assertEquals(View.VISIBLE, row(list, position(list, "DT2503030303")).findViewById(R.id.faragemnt_isgrab).getVisibility());
    }

    @Test
    public void aVehicleOfTheDriversOwnTaskOpensThatTaskAndOtherCodesAreRefused() throws Exception {
        MainActivity main = mainScreen(server);
        // the camera's picture is not taken; the driver types the VIN
        BarcodeActivity scanner = scan(main);
        // Cancelling the camera request leaves the scanner open for typed input.
        ShadowActivity.IntentForResult take = request(scanner);
        shadowOf(scanner).receiveResult(take.intent, Activity.RESULT_CANCELED, null);
        scanner.findViewById(R.id.barcode_ok).performClick();
        // An empty input is refused with a toast before anything is handed back.
        assertEquals("请输入条码", ShadowToast.getTextOfLatestToast());
        ((EditText) scanner.findViewById(R.id.barcode_input)).setText("lfv2a21k1n3000201");
        scanner.findViewById(R.id.barcode_ok).performClick();
        handBack(main, scanner);
        Intent detail = request(main).intent;
        assertEquals(JobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6002, detail.getIntExtra("ID", 0));

        // a code that is no VIN is not looked up; a VIN of no task is reported
        scanner = scan(main);
        shadowOf(scanner).receiveResult(request(scanner).intent, Activity.RESULT_CANCELED, null);
        ((EditText) scanner.findViewById(R.id.barcode_input)).setText("ZY2503010002");
        scanner.findViewById(R.id.barcode_ok).performClick();
        handBack(main, scanner);
        assertEquals("请扫描正确的17位VIN码", ShadowToast.getTextOfLatestToast());
        scanner = scan(main);
        photographBarcode(scanner, "LFV2A21K9N3999999");
        handBack(main, scanner);
        Background.until(() -> "未找到车辆LFV2A21K9N3999999的运输任务".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Screens.pending(main) != null);
    }

    @Test
    public void theGrabTabListsVdcOrdersAndOneGrabbedInItsDetailJoinsTheTaskList() throws Exception {
        MainActivity main = mainScreen(server);
        Screens.tab(main, "抢单列表");
        ListView orders = ((PullToRefreshListView) main.findViewById(R.id.fragment4_listview)).getRefreshableView();
        Background.until(() -> rows(orders) == 2);
        assertEquals("天津港滨海商品车码头", text(row(orders, position(orders, "VD2503030302")), R.id.dbeginloc));
        shadowOf(orders).performItemClick(position(orders, "VD2503030301"));
        ShadowActivity.IntentForResult open = request(main);
        // The detail is opened for a result and flagged as a grab order.
        assertEquals(10001, open.requestCode);
        assertTrue(open.intent.getBooleanExtra("isGrabOrder", false));

        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, open.intent).setup().get();
        detailShown(detail);
        assertEquals("待分配", text(detail, R.id.dtypebtns));
        Button grab = (Button) detail.findViewById(R.id.dgetjob);
        assertEquals("抢单", grab.getText().toString());
        // In a grab-order detail only the grab button is offered, and the move button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.movebutton).getVisibility());
        deviceAt(36.7118, 117.5337);
        tap(grab);
        // confirm answers the dialog showing exactly this message.
        confirm("确认抢单VD2503030301？抢单成功后由您承运该任务");
        // The status changes in place once the grab succeeds, and the backend records a node of
        // type P.
        Background.until(() -> "起运地在途".equals(text(detail, R.id.dtypebtns)));
        JsonObject grabbed = task(server, 6301);
        assertEquals("driver01", grabbed.get("loginName").getAsString());
        assertEquals("P", lastNode(server, 6301).get("type").getAsString());

        // back on the main screen the task list has it
        detail.findViewById(R.id.left_img).performClick();
        answer(main, detail, open.intent);
        Screens.tab(main, "任务列表");
        Background.until(() -> position(taskList(main), "VD2503030301") > 0);
        // The grabbed VDC order joins the task list, taking the rows from 18 to 19.
        assertEquals(19, rows(taskList(main)));
        // and the grab tab, shown again, no longer offers it
        Screens.tab(main, "抢单列表");
        // Shown again, the grab tab reloads and drops from two rows to one.
        Background.until(() -> rows(orders) == 1);
    }
}
