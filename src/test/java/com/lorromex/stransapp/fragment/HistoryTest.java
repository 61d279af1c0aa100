/*
 * Drives an ordinary driver's 历史任务 tab of MainActivity under Robolectric, together with the
 * screens it opens: the past-task detail with its QR code, the handover screen used to upload a
 * receipt, and the trunk-line detail. historyTab grants permissions, opens the main screen as a
 * non-grab driver, switches to the third tab and waits for an expected row count. Rows are read by
 * binding fresh view holders, and dates are picked through the picker dialog's wheels. A drag at
 * the list's end loads the next page, and tapping a row yields the intent it starts, which then
 * builds the next screen. After each action, tests compare the tab's rows, counts and range fields
 * and the task records the backend holds.
 */
package com.lorromex.stransapp.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.HistoryDetailActivity;
import com.lorromex.stransapp.activity.JobArriveActivity;
import com.lorromex.stransapp.activity.SecondDetailActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.lorromex.stransapp.testutil.Tasks.answer;
import static com.lorromex.stransapp.testutil.Tasks.task;
import static com.lorromex.stransapp.testutil.Tasks.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 历史任务 tab of an ordinary driver: past tasks of the last 7/30/90 days or a picked range,
 * paged; a past task's detail with its QR code and the handover receipt; a trunk line's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The backend holds seeded tasks as JSON, and task(server, id) finds them by id.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        // Signs in the ordinary driver before each test; that driver's tasks are the only ones
        // listed.
        server.signIn("driver01");
    }

    /**
     * The main screen of an ordinary driver switched at once to its 历史任务 tab (the third), once
     * the tab has loaded this many rows.
     */
    private static MainActivity historyTab(int rows) throws Exception {
        // Camera and both location permissions are granted before the activity is built, so the
        // handover and location steps run without prompts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // isgrab "N" selects the ordinary driver's main screen, whose third child of main_tabs is
        // the history tab.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("isgrab", "N")).setup().get();
        ((LinearLayout) main.findViewById(R.id.main_tabs)).getChildAt(2).performClick();
        loaded(main, rows);
        return main;
    }

    private static RecyclerView list(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.histroy_listhistory);
    }

    /** Waits until the tab shows this many rows and counts them. */
    private static void loaded(MainActivity main, int rows) throws Exception {
        // Both the adapter's count and the count field have to match; the field is compared as
        // text, so 4 rows means "4".
        Background.until(() -> list(main).getAdapter().getItemCount() == rows
                && String.valueOf(rows).equals(text(main, R.id.histroy_acount)));
    }

    /** The row at position, bound as the list shows it. */
    private static View row(MainActivity main, int position) {
        RecyclerView list = list(main);
        // A new holder is created and bound rather than reading laid-out children, so any position
        // can be read without scrolling; view type 0 is used for every row.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The task codes of the rows, top to bottom. */
    private static List<String> codes(MainActivity main) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list(main).getAdapter().getItemCount(); i++) {
            codes.add(text(row(main, i), R.id.histroy_taskcode));
        }
        return codes;
    }

    /** The code of a seeded history task, whose date part is the day of its first step. */
    private String code(int id) {
        // The date part of a seeded code is the day of its first step, so code(6701) follows the
        // day the seed placed it on.
        return task(server, id).get("taskCode").getAsString();
    }

    private static String day(int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // day(n) is n days before now, formatted yyyy-MM-dd in the default time zone; day(0) is
        // today.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
    }

    @Test
    public void theTabListsPastTasksOfTheLast7And30And90Days() throws Exception {
        MainActivity main = historyTab(4);
        // The default range is seven days: it begins at midnight seven days ago and ends today at
        // the time the query was made.
        assertEquals(day(7) + " 00:00:00", text(main, R.id.histroy_begin_time));
        assertTrue(text(main, R.id.histroy_end_time).startsWith(day(0) + " "));
        // newest first; driver02's tasks are not driver01's history
        assertEquals(List.of(code(6701), code(6702), code(6703), code(6704)), codes(main));
        // substring(2) drops the century and removing the dashes turns yyyy-MM-dd into yyMMdd, so
        // the code reads ZY, then yesterday as yyMMdd, then 0701.
        assertTrue(code(6701).matches("ZY" + day(1).substring(2).replace("-", "") + "0701"));
        View first = row(main, 0);
        assertEquals("完成", text(first, R.id.histroy_typebtns));
        assertEquals("济南章丘中转库", text(first, R.id.histroy_beginloc));
        assertEquals("济南恒通汽车销售服务有限公司", text(first, R.id.histroy_endloc));
        assertEquals("2", text(first, R.id.histroy_caracount));
        assertEquals("出发", text(first, R.id.histroy_job_i_type));
        assertEquals(day(1) + " 07:05", text(first, R.id.histroy_job_i_time));

        // radio2 widens the range to 30 days and 7 rows; radio3 below widens it to 90 days and 11
        // rows.
        main.findViewById(R.id.history_radio2).performClick();
        loaded(main, 7);
        assertEquals(day(30) + " 00:00:00", text(main, R.id.histroy_begin_time));
        // a cancelled task, never reached its origin
        View cancelled = row(main, codes(main).indexOf(code(6706)));
        assertEquals("取消", text(cancelled, R.id.histroy_typebtns));
        assertEquals("未到达", text(cancelled, R.id.histroy_job_i_type));

        main.findViewById(R.id.history_radio3).performClick();
        loaded(main, 11);
        assertEquals(day(90) + " 00:00:00", text(main, R.id.histroy_begin_time));
        assertEquals("已转运", text(row(main, codes(main).indexOf(code(6709))), R.id.histroy_typebtns));
        // Task 6712 lies outside the 90-day range, so it is not listed.
        assertTrue(!codes(main).contains(code(6712)));
    }

    /** Drags the list up at its bottom, as the driver does to load more. */
    private static void pullUp(MainActivity main) throws Exception {
        RecyclerView list = list(main);
        // Scrolls by large steps until the list can scroll no further down, so that the drag
        // starts at the list's end.
        Background.until(() -> {
            list.scrollBy(0, 100000);
            return !list.canScrollVertically(1);
        });
        View layout = main.findViewById(R.id.history_refresh);
        // A down, two moves and an up over 150 ms drag from y 400 to y 0 on the refresh layout,
        // which is the pull-up that loads the next page.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 0, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    @Test
    public void aTaskHandedOverTodayJoinsTheHistory() throws Exception {
        MainActivity main = historyTab(4);
        // the driver hands over the last vehicles of a trunk line at its destination (outside the fence)
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.0702);
        fix.setLongitude(118.3511);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // onShowSubmit starts the handover screen for result with task 6004's data, and the screen
        // is built from that started intent.
        JobArriveActivity.onShowSubmit("4", main, "GX2502280004", "AF", "3", "天津港滨海商品车码头", "临沂兰山分拨中心",
                "6004", "35.0702", "118.3511", "LGWEF4A55NF400402,LGWFF4A58NF400403", "1420.5",
                "35.065", "118.338", "0.8", "W", "402", true, false, "1");
        JobArriveActivity handover = Robolectric.buildActivity(JobArriveActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        handover.findViewById(R.id.imgViews1).performClick();
        // CameraApp.through hands the screen a picture as the camera's result, after imgViews1 has
        // asked for one.
        CameraApp.through(handover, CameraApp.picture(0x5a78a0));
        handover.findViewById(R.id.ardcanceljob).performClick();
        Background.until(handover::isFinishing);
        // After the handover, task 6004 is stored with status F.
        assertEquals("F", task(server, 6004).get("status").getAsString());

        // the range shown ends when it was queried; a new choice of days ends it now
        main.findViewById(R.id.history_radio2).performClick();
        loaded(main, 8);
        assertEquals("GX2502280004", codes(main).get(0));
        assertEquals("交单中", text(row(main, 0), R.id.histroy_typebtns));
    }

    @Test
    public void theListPagesByTwentyRowsWhenPulledUpAtItsEnd() throws Exception {
        // twenty more tasks done this week
        JsonObject model = task(server, 6704);
        // Twenty copies of task 6704 get ids 6801 to 6820 and codes dated six days ago, which
        // places all of them inside the 7-day range.
        for (int i = 1; i <= 20; i++) {
            JsonObject copy = model.deepCopy();
            copy.addProperty("id", 6800 + i);
            copy.addProperty("taskCode", "ZY" + day(6).substring(2).replace("-", "") + (6800 + i));
            server.backend().state().getAsJsonArray("tasks").add(copy);
        }
        // The first page holds 20 rows, with the newest code, 0701, at the top.
        MainActivity main = historyTab(20);
        assertEquals("ZY" + day(1).substring(2).replace("-", "") + "0701", codes(main).get(0));
        pullUp(main);
        // The second page adds the remaining 4 of the 24 rows, and the seeded 6704 comes last.
        loaded(main, 24);
        assertEquals(code(6704), codes(main).get(23));
        // the third page is empty: the list stays as it is
        pullUp(main);
        Background.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(24, list(main).getAdapter().getItemCount());
        assertEquals("24", text(main, R.id.histroy_acount));
    }

    /** Picks a day in the date picker the field opens (the picker keeps the time of day of now). */
    private static void pick(MainActivity main, int field, String day) {
        main.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // A one-element array lets the recursive collect hand back the confirm button it finds.
        TextView[] ok = new TextView[1];
        collect(picker.getWindow().getDecorView(), wheels, ok);
        String[] parts = day.split("-");
        // The wheels are set in the order collect found them, as year, month and day; the value
        // comes from splitting yyyy-MM-dd on its dashes.
        wheels.get(0).setValue(Integer.parseInt(parts[0]));
        wheels.get(1).setValue(Integer.parseInt(parts[1]));
        wheels.get(2).setValue(Integer.parseInt(parts[2]));
        ok[0].performClick();
    }

    /**
     * Pre-order walk that never searches inside a NumberPicker; if several views read 确定, the last
     * one found is kept.
     */
    private static void collect(View view, List<NumberPicker> wheels, TextView[] ok) {
        if (view instanceof NumberPicker) {
            wheels.add((NumberPicker) view);
        } else if (view instanceof TextView && "确定".contentEquals(((TextView) view).getText())) {
            ok[0] = (TextView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), wheels, ok);
            }
        }
    }

    @Test
    public void aPickedRangeListsItsTasksAndARangeNotStartingBeforeItsEndIsRefused() throws Exception {
        MainActivity main = historyTab(4);
        // A picked range from 100 to 35 days ago; once a day is picked by hand, no radio button
        // stays checked (-1).
        pick(main, R.id.histroy_begin_time, day(100));
        pick(main, R.id.histroy_end_time, day(35));
        assertEquals(day(100) + " 00:00:00", text(main, R.id.histroy_begin_time));
        // A picked begin day gets 00:00:00 and a picked end day gets 23:59:59.
        assertEquals(day(35) + " 23:59:59", text(main, R.id.histroy_end_time));
        assertEquals(-1, ((RadioGroup) main.findViewById(R.id.history_radio_group)).getCheckedRadioButtonId());
        // histroy_selects queries the picked range, which holds tasks 6708 to 6711.
        main.findViewById(R.id.histroy_selects).performClick();
        loaded(main, 4);
        assertEquals(List.of(code(6708), code(6709), code(6710), code(6711)), codes(main));

        // a start after the end is not taken
        pick(main, R.id.histroy_begin_time, day(30));
        assertEquals("开始时间必须小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(day(100) + " 00:00:00", text(main, R.id.histroy_begin_time));
        // an end on the start's day is taken by the picker, but not queried
        pick(main, R.id.histroy_end_time, day(100));
        assertEquals(day(100) + " 23:59:59", text(main, R.id.histroy_end_time));
        main.findViewById(R.id.histroy_selects).performClick();
        assertEquals("开始时间要小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(4, list(main).getAdapter().getItemCount());
    }

    /** Taps the row of a task and opens the screen it starts, as the main screen's host would. */
    private static Intent tap(MainActivity main, String code) {
        int position = codes(main).indexOf(code);
        assertTrue("no row " + code, position >= 0);
        RecyclerView list = list(main);
        // Scrolls to the row and idles the main looper so that a view holder exists for that
        // position before it is clicked.
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Row clicks start their screens for result, and the intent started is returned.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static void detailShown(HistoryDetailActivity detail, String code) throws Exception {
        ListView stops = (ListView) detail.findViewById(R.id.listviewy);
        // The detail counts as shown once its code field matches and its stops list has an
        // adapter.
        Background.until(() -> code.equals(text(detail, R.id.dtaskcodey)) && stops.getAdapter() != null);
    }

    /** What a reader reads from the QR code, an image of the code alone (without that hint zxing misses some codes). */
    private static String scan(ImageView code) throws Exception {
        // The bitmap's pixels are copied into an int array for RGBLuminanceSource; PURE_BARCODE
        // tells the reader that the image holds the code alone.
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPastTasksDetailShowsItAndTheQrCodeOfItsTaskCode() throws Exception {
        MainActivity main = historyTab(4);
        String code = code(6703);
        Intent open = tap(main, code);
        assertEquals(HistoryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("6703", open.getStringExtra("ID"));
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup().get();
        detailShown(detail, code);
        assertEquals("3", text(detail, R.id.dcaracounty));
        assertEquals("郑州日产整车库", text(detail, R.id.dbeginlocy));
        assertEquals("济南东风日产润通专营店", text(detail, R.id.dendlocy));
        assertEquals("完成", text(detail, R.id.dtypebtnsy));
        assertEquals(View.GONE, detail.findViewById(R.id.destroylis).getVisibility());

        ListView stops = (ListView) detail.findViewById(R.id.listviewy);
        View stop = stops.getAdapter().getView(0, null, stops);
        ImageView qr = (ImageView) stop.findViewById(R.id.the_yd_imag);
        assertEquals(View.VISIBLE, qr.getVisibility());
        String scanned = scan(qr);
        String payload = null;
        // Tries keys 1 through 9, subtracting the key from every scanned character, and keeps the
        // first result that reads as 13 digits, then $#, then the task code.
        for (int key = 1; key <= 9 && payload == null; key++) {
            StringBuilder back = new StringBuilder();
            for (char c : scanned.toCharArray()) {
                back.append((char) (c - key));
            }
            // The code goes into the pattern unquoted; seeded task codes contain only letters and
            // digits.
            payload = back.toString().matches("\\d{13}\\$#" + code) ? back.toString() : null;
        }
        assertTrue(scanned, payload != null);
    }

    @Test
    public void theReceiptOfAHandedOverTaskIsUploadedFromItsDetail() throws Exception {
        MainActivity main = historyTab(4);
        // the task handed over at the end of February 2025 waits for its receipt
        pick(main, R.id.histroy_begin_time, "2025-02-01");
        pick(main, R.id.histroy_end_time, "2025-03-31");
        main.findViewById(R.id.histroy_selects).performClick();
        loaded(main, 1);
        assertEquals("交单中", text(row(main, 0), R.id.histroy_typebtns));
        Intent open = tap(main, "ZY2502270003");
        ActivityController<HistoryDetailActivity> controller = Robolectric.buildActivity(HistoryDetailActivity.class, open).setup();
        HistoryDetailActivity detail = controller.get();
        detailShown(detail, "ZY2502270003");
        // destroylis is visible while the receipt is pending (交单中) and is hidden once the task is
        // 完成.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.destroylis).getVisibility());

        detail.findViewById(R.id.destroylis).performClick();
        Intent arriveIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        // The detail starts the handover screen with type "3", the receipt upload.
        assertEquals("3", arriveIntent.getStringExtra("type"));
        JobArriveActivity arrive = Robolectric.buildActivity(JobArriveActivity.class, arriveIntent).setup().get();
        ((GridView) arrive.findViewById(R.id.gridviews)).performItemClick(null, 0, 0);
        CameraApp.through(arrive, CameraApp.picture(0x5a78a0));
        ((EditText) arrive.findViewById(R.id.aremarks)).setText("交接单已盖章");
        arrive.findViewById(R.id.ardcanceljob).performClick();
        Background.until(arrive::isFinishing);
        JsonObject task = task(server, 6003);
        // After submitting, task 6003 is stored with status D and with a receipt holding 1 photo
        // and the typed remark.
        assertEquals("D", task.get("status").getAsString());
        assertEquals(1, task.getAsJsonObject("receipt").get("photos").getAsInt());
        assertEquals("交接单已盖章", task.getAsJsonObject("receipt").get("remark").getAsString());

        // back in the detail, which reloads the task
        answer(detail, arrive, arriveIntent);
        controller.pause().resume();
        Background.until(() -> "完成".equals(text(detail, R.id.dtypebtnsy)));
        assertEquals(View.GONE, detail.findViewById(R.id.destroylis).getVisibility());
        // a volume key leaves the detail open; back returns to the list, which reloads its range
        detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(detail.isFinishing());
        detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(main, detail, open);
        Background.until(() -> list(main).getAdapter().getItemCount() == 1 && "完成".equals(text(row(main, 0), R.id.histroy_typebtns)));
    }

    @Test
    public void aTaskNoLongerTheDriversIsRefusedInItsDetail() throws Exception {
        MainActivity main = historyTab(4);
        // the managers moved the task to another driver's account after the list was loaded
        task(server, 6704).addProperty("loginName", "driver02");
        HistoryDetailActivity detail = Robolectric.buildActivity(HistoryDetailActivity.class, tap(main, code(6704))).setup().get();
        Background.until(() -> "任务不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(detail, R.id.dtaskcodey));
        assertEquals(null, ((ListView) detail.findViewById(R.id.listviewy)).getAdapter());
    }

    @Test
    public void aTrunkLineRowOpensTheTrunkLineDetail() throws Exception {
        MainActivity main = historyTab(4);
        Intent open = tap(main, code(6702));
        assertEquals(SecondDetailActivity.class.getName(), open.getComponent().getClassName());
        // A trunk-line row opens SecondDetailActivity with an int extra named id, while a past
        // task's row passes a string extra named ID.
        assertEquals(6702, open.getIntExtra("id", 0));
        SecondDetailActivity detail = Robolectric.buildActivity(SecondDetailActivity.class, open).setup().get();
        Background.until(() -> code(6702).equals(text(detail, R.id.second_taskcode)));
        assertEquals("天津港滨海商品车码头", text(detail, R.id.second_start));
        assertEquals("临沂兰山分拨中心", text(detail, R.id.second_end));
        // For a past trunk line, second_long_button is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.second_long_button).getVisibility());
    }
}
