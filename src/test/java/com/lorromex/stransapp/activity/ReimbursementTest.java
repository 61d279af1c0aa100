/*
 * Runs the reimbursement screens end to end under Robolectric against the stub backend that
 * StubServerRule provides. Most tests call a screen's static onShow on a bare caller activity,
 * take the started intent with next() and build the screen from it. They then tap rows and buttons
 * and wait with Background.until for the screen's asynchronous loads. Results are checked on
 * screen (texts, list sizes, toasts) and in the backend's JSON state, which find() searches by
 * reimbursement, route or proof id; some tests edit that state first to set up their case. signIn
 * runs before each test, signing in and clearing FileProvider's cached roots.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.BaozhangListBean;
import com.lorromex.stransapp.fragment.fragment_baozhang;
import com.lorromex.stransapp.manager.AppContext;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 报账 tab and the screens it leads to: proofs, amount confirmation, query, rejects. */
@RunWith(RobolectricTestRunner.class)
public class ReimbursementTest {
    /**
     * Passed to the onShow of the record list, amount list, query and reject list screens; the
     * route, question and proof-change screens are opened with other arguments.
     */
    private static final String ID_CARD = "370102198503150011";

    /**
     * A JUnit rule, so each test gets its own stub backend; tests read and edit its state()
     * directly instead of going through the screens.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * A plain activity with no screen of its own: onShow is called on it, and next(caller, ...)
     * reads the intent it recorded.
     */
    private Activity caller;

    @Before
    public void signIn() throws Exception {
        server.signIn("driver01");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.needRefresh = false; // as when the app starts
        // FileProvider keeps the storage roots it first saw; each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static map, so it is opened by reflection and read with a null
        // receiver. Clearing it makes FileProvider work out its roots again from the current
        // test's storage, so a photo path is not resolved against a directory from an earlier
        // test.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    private static String text(View parent, int id) {
        // findViewById gives null when parent has no view with that id, and the cast fails if the
        // view is not a TextView, so a wrong id fails the test here rather than in an assertion.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lays the list out tall enough for every row and gives row i. */
    private static View row(View parent, int listId, int i) {
        // Measuring and laying out here attaches the rows without waiting for the window's own
        // layout pass; the 6000-pixel height leaves room for every row the tests use, nested lists
        // included.
        RecyclerView list = (RecyclerView) parent.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 6000);
        // getChildAt counts attached children, which match adapter positions only because the list
        // is never scrolled; out of range it returns null, and the caller's next findViewById then
        // fails.
        return list.getChildAt(i);
    }

    private static int count(View parent, int listId) {
        RecyclerView list = (RecyclerView) parent.findViewById(listId);
        // Without the null check the call would throw while the screen is still loading; -1 also
        // tells an absent adapter apart from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** The screen that from started last, created and resumed. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> screen) {
        // getNextStartedActivity takes the intent off the queue of started activities, so each
        // start can be consumed once; if nothing was started it is null and getComponent fails.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen with the very intent that was started hands it the extras onShow put
        // in; setup takes it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Answers the camera the screen opened with a photo written where it asked. */
    private static void photograph(Activity screen, String file) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        // The screen must have started the plain image-capture action; the photo itself is written
        // by the test, not produced by that intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), file);
        // A fresh test's external storage may lack the folder that the file path names.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 64 by 48 JPEG is written so the screen can decode whatever it finds at the
            // path.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data intent, so the screen has to take the photo from the file it
        // named; receiveResult finds the request code by the camera intent.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Walks reimbursements, then each one's dispatchWorks, their routes and the routes' proofs,
     * depth first, and returns the first object whose id matches at the level key names. Ids are
     * compared only at that level, so a route and a proof may share a number. Returns null when
     * nothing matches or key is none of the three words.
     */
    private JsonObject find(String key, int id) {
        for (JsonElement r : server.backend().state().getAsJsonArray("reimbursements")) {
            JsonObject reim = r.getAsJsonObject();
            if (key.equals("reimbursement") && reim.get("id").getAsInt() == id) {
                return reim;
            }
            for (JsonElement w : reim.getAsJsonArray("dispatchWorks")) {
                for (JsonElement route : w.getAsJsonObject().getAsJsonArray("routes")) {
                    if (key.equals("route") && route.getAsJsonObject().get("id").getAsInt() == id) {
                        return route.getAsJsonObject();
                    }
                    for (JsonElement proof : route.getAsJsonObject().getAsJsonArray("proofs")) {
                        if (key.equals("proof") && proof.getAsJsonObject().get("id").getAsInt() == id) {
                            return proof.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private String status(int reimbursement) {
        // Throws a NullPointerException when no reimbursement has that id, so a wrong id fails the
        // test instead of giving a status.
        return find("reimbursement", reimbursement).get("status").getAsString();
    }

    @Test
    public void theTabShowsTheCountsOpensTheFourListsAndReloadsWhenAListReportsAChange() throws Exception {
        // The tab is hosted in an empty FragmentActivity; commitNow adds it synchronously, so
        // getView is already set on the next line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment_baozhang tab = new fragment_baozhang();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        View view = tab.getView();
        // The count views become visible once the counts arrive, so their texts are compared only
        // after that.
        Background.until(() -> view.findViewById(R.id.baozhang_up_tv).getVisibility() == View.VISIBLE);
        assertEquals("2", text(view, R.id.baozhang_up_tv));
        assertEquals("2", text(view, R.id.baozhang_confrim_tv));
        assertEquals("2", text(view, R.id.baozhang_fix_tv));

        // entries and lists pair up by index: the i-th button must start the i-th screen.
        int[] entries = {R.id.bz_up_pz, R.id.bz_confirm_pz, R.id.bz_select_updata, R.id.bz_select_pz};
        Class<?>[] lists = {BZ_ReimbursementListActivity.class, BZ_ReimbursementConfrimActivity.class,
                BZ_ReimbursementRejectListActivity.class, BZ_ReimbursementSelectActivity.class};
        Intent confirmList = null;
        for (int i = 0; i < entries.length; i++) {
            view.findViewById(entries[i]).performClick();
            // Each click's intent is taken off the queue before the next click, so the assertion
            // always sees the screen this click started.
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(lists[i].getName(), started.getComponent().getClassName());
            // Only the intent at index 1, the amount list, is kept, because receiveResult later
            // needs that same intent to find its request code.
            confirmList = i == 1 ? started : confirmList;
        }

        // Marking record 503 confirmed in the backend stands for a confirmation made in the amount
        // list, so after the reload the confirm count should drop from 2 to 1.
        find("reimbursement", 503).addProperty("status", "confirmed");
        // Handing back RESULT_OK for the amount list is what makes the tab load its counts again.
        shadowOf(host).receiveResult(confirmList, Activity.RESULT_OK, null);
        Background.until(() -> "1".equals(text(view, R.id.baozhang_confrim_tv)));
    }

    @Test
    public void aRoutesProofPhotosAreUploadedAndTheRouteThenShowsUploaded() throws Exception {
        BZ_ReimbursementListActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementListActivity list = next(caller, BZ_ReimbursementListActivity.class).get();
        // Two records are expected; row 1 is the older one, since the newest is listed first.
        Background.until(() -> count(list.getWindow().getDecorView(), R.id.reim_recyclerview) == 2);
        View older = row(list.getWindow().getDecorView(), R.id.reim_recyclerview, 1);
        assertEquals("BZ2024060101", text(older, R.id.reim_list_new_codenumber));
        // The work row is nested: row lays out the record's inner list the same way and takes its
        // first work.
        View work = row(older, R.id.bz_list_new_loadRecycler, 0);
        assertEquals("PG2024060101", text(work, R.id.reim_list_new_items_load));
        assertEquals("待上传", text(work, R.id.reim_list_new_items_status));

        work.performClick();
        // The controller is kept, not just the activity, so the routes screen can be paused and
        // resumed at the end to make it reload.
        ActivityController<BZ_ReimbursementLoadListActivity> routesScreen = next(list, BZ_ReimbursementLoadListActivity.class);
        View routes = routesScreen.get().getWindow().getDecorView();
        Background.until(() -> count(routes, R.id.reim_load_recyclers) == 2);
        // Route 0 already has its proofs; route 1 is still waiting and is the one uploaded below.
        assertEquals("已上传", text(row(routes, R.id.reim_load_recyclers, 0), R.id.bz_up_lac_status));
        View route = row(routes, R.id.reim_load_recyclers, 1);
        assertEquals("青岛", text(route, R.id.bz_up_lac_start));
        assertEquals("待上传", text(route, R.id.bz_up_lac_status));

        route.performClick();
        BZ_ReimbursementLoadUpActivity upload = next(routesScreen.get(), BZ_ReimbursementLoadUpActivity.class).get();
        View proofs = upload.getWindow().getDecorView();
        // Four proof rows are expected; row 0 is the toll proof used below.
        Background.until(() -> count(proofs, R.id.reim_load_up_recycler) == 4);
        assertEquals("PG2024060101", text(proofs, R.id.reim_load_up_code));
        View toll = row(proofs, R.id.reim_load_up_recycler, 0);
        assertEquals("过路费", text(toll, R.id.bz_load_up_item_title));
        // Camera permission is granted to the application before the tap, so the take button can
        // go on to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        toll.findViewById(R.id.bz_load_up_item_take).performClick();
        CameraApp.through(upload, CameraApp.picture(0x5a78a0));
        // The toll row is looked up again after the photo, since the list may have rebound its
        // rows; the new picture's amount field sits in the first row of the row's own picture
        // list.
        toll = row(proofs, R.id.reim_load_up_recycler, 0);
        ((EditText) row(toll, R.id.bz_load_up_item_pics, 0).findViewById(R.id.bz_reim_pictrue_item_money)).setText("280");
        proofs.findViewById(R.id.reim_load_up_submit).performClick();
        // The upload screen finishes once the server accepts, so the toast and backend checks
        // below run only after the upload.
        Background.until(upload::isFinishing);

        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // Route 702 is the work's second route; its first stored proof must carry proofId 1, the
        // typed amount 280 and non-empty picture data.
        JsonObject stored = find("route", 702).getAsJsonArray("proofs").get(0).getAsJsonObject();
        assertEquals(1, stored.get("proofId").getAsInt());
        assertEquals(280, stored.get("proofAmount").getAsInt());
        assertFalse(stored.get("picData").getAsString().isEmpty());
        // Pausing and resuming the kept routes screen makes it fetch its routes again, after which
        // route 1 shows as uploaded.
        routesScreen.pause().resume();
        Background.until(() -> "已上传".equals(text(row(routes, R.id.reim_load_recyclers, 1), R.id.bz_up_lac_status)));
    }

    @Test
    public void aRecordWithEveryRouteUploadedIsSubmittedAndLeavesTheList() throws Exception {
        BZ_ReimbursementListActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementListActivity list = next(caller, BZ_ReimbursementListActivity.class).get();
        View view = list.getWindow().getDecorView();
        Background.until(() -> count(view, R.id.reim_recyclerview) == 2);
        View newest = row(view, R.id.reim_recyclerview, 0);
        assertEquals("BZ2024060201", text(newest, R.id.reim_list_new_codenumber));
        // Every route of the newest record is uploaded, so its submit is expected to succeed.
        assertEquals("已上传", text(row(newest, R.id.bz_list_new_loadRecycler, 0), R.id.reim_list_new_items_status));

        newest.findViewById(R.id.bz_list_confrim).performClick();
        // A submitted record leaves the list, 2 rows becoming 1, and the backend moves record 502
        // to audit.
        Background.until(() -> count(view, R.id.reim_recyclerview) == 1);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("audit", status(502));
        // Going back must report RESULT_OK, the result the tab reloads its counts on, as the first
        // test shows.
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void aRecordWithARouteWithoutProofsIsRefusedByTheServer() throws Exception {
        BZ_ReimbursementListActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementListActivity list = next(caller, BZ_ReimbursementListActivity.class).get();
        View view = list.getWindow().getDecorView();
        Background.until(() -> count(view, R.id.reim_recyclerview) == 2);
        // Row 1, the older record, still has a route without proofs; the server's refusal names
        // the work in the toast, and the record stays at status proof.
        row(view, R.id.reim_recyclerview, 1).findViewById(R.id.bz_list_confrim).performClick();
        Background.until(() -> "派工单PG2024060101还有线路凭证未上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("proof", status(501));
    }

    @Test
    public void anUploadWithoutAPhotoIsRefusedOnTheScreen() throws Exception {
        // The routes screen is opened directly with work id 601, whose second route, 702, has no
        // proofs yet.
        BZ_ReimbursementLoadListActivity.onShow(caller, 601);
        ActivityController<BZ_ReimbursementLoadListActivity> routesScreen = next(caller, BZ_ReimbursementLoadListActivity.class);
        View routes = routesScreen.get().getWindow().getDecorView();
        Background.until(() -> count(routes, R.id.reim_load_recyclers) == 2);
        row(routes, R.id.reim_load_recyclers, 1).performClick();
        BZ_ReimbursementLoadUpActivity upload = next(routesScreen.get(), BZ_ReimbursementLoadUpActivity.class).get();
        Background.until(() -> count(upload.getWindow().getDecorView(), R.id.reim_load_up_recycler) == 4);
        // Submitting with no photo is stopped by the screen itself: a toast, the screen stays open
        // and route 702 still has no stored proofs.
        upload.findViewById(R.id.reim_load_up_submit).performClick();
        assertEquals("请拍摄凭证照片", ShadowToast.getTextOfLatestToast());
        assertFalse(upload.isFinishing());
        assertEquals(0, find("route", 702).getAsJsonArray("proofs").size());
    }

    @Test
    public void theRoutesScreenOpenedWithADispatchWorkListsThatWorksRoutes() throws Exception {
        // The other onShow overload takes a work bean; one parsed from JSON with only its id set
        // is enough to list the same two routes as id 601.
        BaozhangListBean.DispatchWorksBean work = new Gson().fromJson("{\"id\":601}", BaozhangListBean.DispatchWorksBean.class);
        BZ_ReimbursementLoadListActivity.onShow(caller, work);
        View routes = next(caller, BZ_ReimbursementLoadListActivity.class).get().getWindow().getDecorView();
        Background.until(() -> count(routes, R.id.reim_load_recyclers) == 2);
    }

    /** Opens the amount list, sorted newest first, and the detail of the newest record's first work. */
    private ActivityController<BZ_ReimbursementConfrimActivity> confirmList() throws Exception {
        // Returns the controller so a test can pause and resume the list to make it reload; the
        // list counts as ready once both records are shown.
        BZ_ReimbursementConfrimActivity.onShow(caller, ID_CARD);
        ActivityController<BZ_ReimbursementConfrimActivity> list = next(caller, BZ_ReimbursementConfrimActivity.class);
        Background.until(() -> count(list.get().getWindow().getDecorView(), R.id.reim_confrim_recyclerview) == 2);
        return list;
    }

    @Test
    public void amountsAreSortedByDateAndConfirmingOneDropsItFromTheList() throws Exception {
        ActivityController<BZ_ReimbursementConfrimActivity> controller = confirmList();
        BZ_ReimbursementConfrimActivity list = controller.get();
        View view = list.getWindow().getDecorView();
        // Row 0 is the newest record, 503 in the backend, whose total is 2090.00.
        View newest = row(view, R.id.reim_confrim_recyclerview, 0);
        assertEquals("BZ2024052001", text(newest, R.id.reim_list_confrim_codenumber));
        assertEquals("¥2090.00", text(newest, R.id.reim_list_confirm_allacount));
        // The first radio button re-sorts so the other record comes first; the second restores the
        // newest-first order that the rest of the test relies on.
        list.findViewById(R.id.bz_confirm_radio_button1).performClick();
        assertEquals("BZ2024051501", text(row(view, R.id.reim_confrim_recyclerview, 0), R.id.reim_list_confrim_codenumber));
        list.findViewById(R.id.bz_confrim_radio_button2).performClick();

        // First work of the newest record; its list amount, 1110.00, is the total the detail
        // screen shows.
        View work = row(row(view, R.id.reim_confrim_recyclerview, 0), R.id.bz_list_confirm_loadRecycler, 0);
        assertEquals("¥1110.00", text(work, R.id.reim_list_confirm_items_acount));
        work.performClick();
        BaoZhangReimConfDetailActivity detail = next(list, BaoZhangReimConfDetailActivity.class).get();
        View columns = detail.getWindow().getDecorView();
        // The detail formats the total with a space after the currency sign, unlike the list rows.
        assertEquals("¥ 1110.00", text(columns, R.id.reim_confirm_detail_allacount));
        // Row 1 of the detail's columns is the fuel column; its first detail shows two amounts,
        // 760.00 and 800.00, in separate views.
        View fuel = row(columns, R.id.reim_confirm_detail_recyclerview, 1);
        assertEquals("加油费", text(fuel, R.id.reim_confirm_detail_lise_begin));
        View fuelDetail = row(fuel, R.id.reim_confirm_detail_lise_recycler, 0);
        assertEquals("¥760.00", text(fuelDetail, R.id.bz_reim_confrim_detail_list_item_firm));
        assertEquals("¥800.00", text(fuelDetail, R.id.bz_reim_confrim_detail_list_item_wanna));

        // Confirming finishes the detail and makes record 503 confirmed; resuming the kept list
        // controller then reloads it down to one record.
        detail.findViewById(R.id.bz_confirm_list_confrim).performClick();
        Background.until(detail::isFinishing);
        assertEquals("确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals("confirmed", status(503));
        controller.pause().resume();
        Background.until(() -> count(view, R.id.reim_confrim_recyclerview) == 1);
        list.onBackPressed();
        // As with the record list, going back reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    }

    @Test
    public void aQuestionWithPhotosAmountsAndARemarkIsStoredAndClosesTheDetail() throws Exception {
        BZ_ReimbursementConfrimActivity list = confirmList().get();
        row(row(list.getWindow().getDecorView(), R.id.reim_confrim_recyclerview, 0), R.id.bz_list_confirm_loadRecycler, 0).performClick();
        BaoZhangReimConfDetailActivity detail = next(list, BaoZhangReimConfDetailActivity.class).get();
        detail.findViewById(R.id.bz_confirm_list_updata).performClick();
        // peekNextStartedActivity reads the question intent without taking it off the queue, so
        // next() can still consume it while the test keeps it to answer the detail later.
        Intent asked = shadowOf(detail).peekNextStartedActivity();
        BZ_ReimbursementQuestionActivity question = next(detail, BZ_ReimbursementQuestionActivity.class).get();
        View view = question.getWindow().getDecorView();

        // Tapping the picture view of the first, empty row asks for a photo under the screen's
        // PICTURE_FILE name.
        row(view, R.id.bz_reim_question_recyclerview, 0).findViewById(R.id.bz_reim_pictrue_item_pic).performClick();
        photograph(question, BZ_ReimbursementQuestionActivity.PICTURE_FILE);
        // After the photo a second row appears for another picture; the amount goes in the row
        // just filled.
        assertEquals(2, count(view, R.id.bz_reim_question_recyclerview));
        ((EditText) row(view, R.id.bz_reim_question_recyclerview, 0).findViewById(R.id.bz_reim_pictrue_item_money)).setText("40");
        ((EditText) question.findViewById(R.id.bz_reim_pictrue_item_ramerk)).setText("加油费少算了40元");
        question.findViewById(R.id.bz_confirm_question).performClick();
        Background.until(question::isFinishing);

        // The backend stores the question on record 503 and moves it to status question, with the
        // remark as describe and the amount read back as 40.0.
        JsonObject stored = find("reimbursement", 503);
        assertEquals("question", stored.get("status").getAsString());
        JsonObject asked503 = stored.getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("加油费少算了40元", asked503.get("describe").getAsString());
        assertEquals(40.0, asked503.getAsJsonArray("pictures").get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
        // Even a cancelled result from the question screen finishes the detail.
        shadowOf(detail).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aQuestionWithoutRemarkPhotoOrAmountIsRefusedOnTheScreen() throws Exception {
        BZ_ReimbursementQuestionActivity.onShow(caller, "503", "BZ2024052001");
        BZ_ReimbursementQuestionActivity question = next(caller, BZ_ReimbursementQuestionActivity.class).get();
        View view = question.getWindow().getDecorView();
        // The screen checks the remark first, then the photo, then the amount, and stops at the
        // first one missing; each step fills one more so the next toast appears.
        question.findViewById(R.id.bz_confirm_question).performClick();
        assertEquals("请填写备注", ShadowToast.getTextOfLatestToast());
        ((EditText) question.findViewById(R.id.bz_reim_pictrue_item_ramerk)).setText("金额不对");
        question.findViewById(R.id.bz_confirm_question).performClick();
        assertEquals("请拍摄清晰图片再提交", ShadowToast.getTextOfLatestToast());

        row(view, R.id.bz_reim_question_recyclerview, 0).findViewById(R.id.bz_reim_pictrue_item_pic).performClick();
        photograph(question, BZ_ReimbursementQuestionActivity.PICTURE_FILE);
        row(view, R.id.bz_reim_question_recyclerview, 0);
        question.findViewById(R.id.bz_confirm_question).performClick();
        assertEquals("请填写金额", ShadowToast.getTextOfLatestToast());
        // None of the refusals closes the screen or reaches the server: record 503 stays at status
        // amount.
        assertFalse(question.isFinishing());
        assertEquals("amount", status(503));
    }

    @Test
    public void theQueryFindsTheLastMonthsSettledRecordsAndShowsAWorksColumns() throws Exception {
        // the work's two columns in cents that doubles don't add exactly: 100.1 + 200.2
        JsonArray columns = find("reimbursement", 507).getAsJsonArray("dispatchWorks").get(0).getAsJsonObject().getAsJsonArray("columnAmounts");
        for (int i = 0; i < 2; i++) {
            // Column i's first detail gets 100.1 times (i + 1): 100.1 for column 0 and 200.2 for
            // column 1. The work is then shown as ¥300.3 and the fuel detail as ¥200.20, so the
            // work total is printed without fixed decimals while details keep two.
            columns.get(i).getAsJsonObject().getAsJsonArray("columnDetails").get(0).getAsJsonObject().addProperty("datailAmount", 100.1 * (i + 1));
        }
        BZ_ReimbursementSelectActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementSelectActivity query = next(caller, BZ_ReimbursementSelectActivity.class).get();
        View view = query.getWindow().getDecorView();
        // Confirming with the dates the query screen starts with finds two settled records.
        query.findViewById(R.id.bz_reim_select_confirm).performClick();
        Background.until(() -> count(view, R.id.reim_select_recyclerview) == 2);
        View newest = row(view, R.id.reim_select_recyclerview, 0);
        assertEquals("BZ2024050101", text(newest, R.id.reim_list_confrim_codenumber));
        assertEquals("¥560.30", text(newest, R.id.reim_list_confirm_allacount));
        View work = row(newest, R.id.bz_list_confirm_loadRecycler, 0);
        assertEquals("¥300.3", text(work, R.id.reim_list_confirm_items_acount));

        work.performClick();
        BZ_SelectDetailActivity detail = next(query, BZ_SelectDetailActivity.class).get();
        View details = detail.getWindow().getDecorView();
        assertEquals("PG2024050101", text(details, R.id.reim_select_detail_code));
        assertEquals("¥300.3", text(details, R.id.reim_select_detail_allacount));
        assertEquals(2, count(details, R.id.reim_select_detail_recyclerview));
        View fuel = row(row(details, R.id.reim_select_detail_recyclerview, 1), R.id.reim_confirm_detail_lise_recycler, 0);
        assertEquals("¥200.20", text(fuel, R.id.bz_reim_confrim_detail_list_item_firm));
        // The query detail hides this layout, so a detail shows only its firm amount, unlike the
        // amount detail screen, which also shows a second amount.
        assertEquals(View.GONE, fuel.findViewById(R.id.bz_reim_confrim_detail_list_item_walayout).getVisibility());
    }

    @Test
    public void aQueryStartingAfterItsEndIsRefusedByTheServer() throws Exception {
        BZ_ReimbursementSelectActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementSelectActivity query = next(caller, BZ_ReimbursementSelectActivity.class).get();
        query.findViewById(R.id.bz_reim_select_start).performClick();
        // The start field opens a date-time picker dialog; ShadowDialog gives the latest dialog
        // shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        // The dialog's views are reached by position: root's child 1 holds the year NumberPicker
        // first, and root's child 0 has the confirming button at index 2. These positions follow
        // the dialog's layout and break if it changes.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        NumberPicker year = (NumberPicker) ((ViewGroup) root.getChildAt(1)).getChildAt(0);
        // One year forward puts the start after the end date the screen starts with.
        year.setValue(year.getValue() + 1);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // A 19-character date and time text in the field shows the picker's confirm reached it.
        assertEquals(19, text(query.getWindow().getDecorView(), R.id.bz_reim_select_start).length());

        // The query is still sent; the refusal comes back from the server as a toast.
        query.findViewById(R.id.bz_reim_select_confirm).performClick();
        Background.until(() -> "开始时间不能晚于结束时间".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void rejectedProofsAreTakenAgainAndTheRecordIsSubmittedAnew() throws Exception {
        BZ_ReimbursementRejectListActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementRejectListActivity list = next(caller, BZ_ReimbursementRejectListActivity.class).get();
        View view = list.getWindow().getDecorView();
        Background.until(() -> count(view, R.id.reim_reject_recyclerview) == 2);
        // Row 1 is the rejected record whose first work is taken up below.
        View record = row(view, R.id.reim_reject_recyclerview, 1);
        assertEquals("BZ2024051001", text(record, R.id.reim_list_new_codenumber));
        row(record, R.id.bz_list_new_loadRecycler, 0).performClick();

        BZ_ReimbersementRejectListRoutActivity routes = next(list, BZ_ReimbersementRejectListRoutActivity.class).get();
        // That work has a single route; its detail lists two rejected proofs, the second with the
        // reason given for it.
        assertEquals(1, count(routes.getWindow().getDecorView(), R.id.bz_reject_route_recycler));
        row(routes.getWindow().getDecorView(), R.id.bz_reject_route_recycler, 0).performClick();
        ActivityController<BZ_ReimbersurmentRejectDetailActivity> detailScreen = next(routes, BZ_ReimbersurmentRejectDetailActivity.class);
        BZ_ReimbersurmentRejectDetailActivity detail = detailScreen.get();
        View rejects = detail.getWindow().getDecorView();
        Background.until(() -> count(rejects, R.id.bz_reject_detail_recycler) == 2);
        assertEquals("济南", text(rejects, R.id.reim_reject_detail_from));
        assertEquals("金额与票据不符", text(row(rejects, R.id.bz_reject_detail_recycler, 1), R.id.bz_reim_reject_detail_item_fix));

        // The detail's confirm button opens the screen for taking the rejected proofs again, one
        // row per rejected proof.
        detail.findViewById(R.id.bz_reim_reject_detail_comfrim).performClick();
        BZ_ReimRejectAgainActivity again = next(detail, BZ_ReimRejectAgainActivity.class).get();
        View rows = again.getWindow().getDecorView();
        Background.until(() -> count(rows, R.id.bz_reject_again_recycler) == 2);
        // Submitting before any retake is refused with a toast naming the first proof to take
        // again.
        again.findViewById(R.id.bz_reject_again_submit).performClick();
        assertEquals("请重新拍摄过路费", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Both rows are photographed in order, each tap answered with a picture through CameraApp,
        // and only the second row gets a new amount, 480.
        for (int i = 0; i < 2; i++) {
            row(rows, R.id.bz_reject_again_recycler, i).findViewById(R.id.bz_reject_again_item_pic).performClick();
            CameraApp.through(again, CameraApp.picture(0x5a78a0));
        }
        ((EditText) row(rows, R.id.bz_reject_again_recycler, 1).findViewById(R.id.bz_reject_again_item_money)).setText("480");
        again.findViewById(R.id.bz_reject_again_submit).performClick();
        Background.until(again::isFinishing);
        assertEquals("重新上传成功", ShadowToast.getTextOfLatestToast());
        // In the backend proof 809 gets status 1 and proof 810 the new amount 480.
        assertEquals("1", find("proof", 809).get("status").getAsString());
        assertEquals(480, find("proof", 810).get("proofAmount").getAsInt());

        // With no rejects left the detail finishes when it reloads on resume; the record is then
        // resubmitted from the list, going from 2 rows to 1 and to status audit.
        detailScreen.pause().resume();
        Background.until(detail::isFinishing);
        row(view, R.id.reim_reject_recyclerview, 1).findViewById(R.id.bz_list_confrim).performClick();
        Background.until(() -> count(view, R.id.reim_reject_recyclerview) == 1);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals("audit", status(505));
    }

    @Test
    public void aRecordWithRejectsLeftIsNotResubmitted() throws Exception {
        BZ_ReimbursementRejectListActivity.onShow(caller, ID_CARD);
        BZ_ReimbursementRejectListActivity list = next(caller, BZ_ReimbursementRejectListActivity.class).get();
        View view = list.getWindow().getDecorView();
        Background.until(() -> count(view, R.id.reim_reject_recyclerview) == 2);
        // Row 0, record 506, still has a rejected proof that was not taken again, so its submit is
        // refused and the status stays reject.
        row(view, R.id.reim_reject_recyclerview, 0).findViewById(R.id.bz_list_confrim).performClick();
        Background.until(() -> "派工单PG2024050501还有驳回的凭证未重新上传".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("reject", status(506));
    }

    @Test
    public void theProofChangeScreensEmptyConfirmIsRefusedAndItStays() throws Exception {
        BZ_ReimbersementUpdataActivity.onShow(caller);
        BZ_ReimbersementUpdataActivity screen = next(caller, BZ_ReimbersementUpdataActivity.class).get();
        // Opened with no record number, the proof-change screen shows a toast at once and does not
        // close.
        Background.until(() -> "报账单号不能为空".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
