/*
 * Exercises the vehicle signing screen and the condition-registration screen against a stub
 * server, with driver01 signed in before each test. Every screen is opened through its static
 * onShow from a plain taskDetail activity. The recorded for-result intent is then checked for its
 * request code and used to build the screen with Robolectric. signOn repeats this for the
 * signature dialog: it draws one stroke, confirms, and passes the dialog's result back to the
 * signing screen. Assertions read toasts, the screens' result codes and the backend's "signatures"
 * and "massLosses" arrays.
 */
package com.lorromex.stransapp.activitygrab;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activitygrab.sign.views.SignaturePad;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing for the vehicles at collection or delivery, and registering a vehicle's condition. */
@RunWith(RobolectricTestRunner.class)
public class QualitySignTest {
    /**
     * JUnit builds a new test instance for every test method, and with it a new rule.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Activity taskDetail;

    /**
     * Runs before every test: driver01 signs in and a bare activity is set up to launch the
     * screens for result.
     */
    @Before
    public void signIn() {
        server.signIn("driver01");
        taskDetail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * vins is a comma-separated list and collect chooses collection (true) or delivery (false).
     * onShow only records the intent, so the screen is built from it, and request code 1003 is
     * checked on the way.
     */
    private QualitySignActivity openSign(String taskId, String vins, boolean collect) {
        QualitySignActivity.onShow(taskDetail, taskId, vins, collect);
        ShadowActivity.IntentForResult started = shadowOf(taskDetail).getNextStartedActivityForResult();
        assertEquals(1003, started.requestCode);
        return Robolectric.buildActivity(QualitySignActivity.class, started.intent).setup().get();
    }

    /** Taps the signature area, signs with a stroke across the pad and confirms it. */
    private static void signOn(QualitySignActivity screen) {
        // The signature area starts SignDialogActivity for result with request code 2.
        screen.findViewById(R.id.iv_sign).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2, started.requestCode);
        SignDialogActivity dialog = Robolectric.buildActivity(SignDialogActivity.class, started.intent).setup().get();
        SignaturePad pad = (SignaturePad) dialog.findViewById(R.id.signaturepad);
        // Gives the pad a 400×200 size so every point of the stroke (x 40 to 360, y 60 to 150)
        // falls inside it.
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 200);
        // All three events share down time t, and their event times step by 50 ms, so they form a
        // single stroke.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 360, 140, 0));
        dialog.findViewById(R.id.sign_confirm).performClick();
        // Confirming with a stroke drawn finishes the dialog.
        assertTrue(dialog.isFinishing());
        // Hands the dialog's result code and intent to the signing screen as a returning activity
        // would; this is how the signature image (later checked as a BitmapDrawable) reaches it.
        shadowOf(screen).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    /**
     * The newest signature is the last element of the array.
     */
    private JsonObject lastSignature() {
        JsonArray signatures = server.backend().state().getAsJsonArray("signatures");
        return signatures.get(signatures.size() - 1).getAsJsonObject();
    }

    @Test
    public void atCollectionTheDriverSignsForTheListedVehiclesAndTheSignatureIsStored() throws Exception {
        // Task 5003 with two VINs, at collection, so the screen loads a list of registered
        // conditions.
        QualitySignActivity screen = openSign("5003", "LGBH52E05N4000021,LGBH52E05N4000022", true);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
        Background.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The zero specs are UNSPECIFIED, and the layout gives the list 480×1600 so that row views
        // exist as children; getChildAt(0) is then the first row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View first = list.getChildAt(0);
        assertEquals("LGBH52E05N4000021", ((TextView) first.findViewById(R.id.tv_vin)).getText().toString());
        // The charge is shown with a "%" suffix and the mileage with "km".
        assertEquals("92%", ((TextView) first.findViewById(R.id.tv_electricity)).getText().toString());
        assertEquals("15km", ((TextView) first.findViewById(R.id.tv_mileage)).getText().toString());
        assertEquals("左后门轻微划痕", ((TextView) first.findViewById(R.id.tv_remark)).getText().toString());

        // Committing without a signature is refused at once, so the toast is read straight away.
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写签名", ShadowToast.getTextOfLatestToast());
        signOn(screen);
        assertTrue(((ImageView) screen.findViewById(R.id.iv_sign)).getDrawable() instanceof BitmapDrawable);
        screen.findViewById(R.id.btn_commit).performClick();
        // The screen finishes only after the upload succeeds.
        Background.until(screen::isFinishing);
        assertEquals("收车签字确认成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        JsonObject signature = lastSignature();
        // Collection is stored as "CE" and delivery as "DT" (next test). The VINs are kept as a
        // JSON array in the order given.
        assertEquals("CE", signature.get("type").getAsString());
        assertEquals("[\"LGBH52E05N4000021\",\"LGBH52E05N4000022\"]", signature.get("vins").toString());
        assertTrue(signature.get("photo").getAsString().length() > 0);
    }

    @Test
    public void atDeliveryThereIsNoListAndTheSignatureAnswersOne() throws Exception {
        // At delivery the list is hidden. The screen answers result code 1, whereas collection
        // answers RESULT_OK (-1).
        QualitySignActivity screen = openSign("5001", "LSVAU2180N2100001,LSVAU2180N2100002", false);
        assertEquals(View.GONE, screen.findViewById(R.id.rv_list).getVisibility());
        signOn(screen);
        screen.findViewById(R.id.btn_commit).performClick();
        Background.until(screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("DT", lastSignature().get("type").getAsString());
    }

    @Test
    public void theServerRefusesACollectionSignatureForAVehicleNotCollected() throws Exception {
        // This VIN has no registered condition, so the list is empty and the server names the VIN
        // when it refuses.
        QualitySignActivity screen = openSign("5003", "LGBH52E05N4000023", true);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_list);
        Background.until(() -> list.getAdapter() != null);
        assertEquals(0, list.getAdapter().getItemCount());
        signOn(screen);
        screen.findViewById(R.id.btn_commit).performClick();
        Background.until(() -> "车辆LGBH52E05N4000023尚未收车，不能签字".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // Nothing is stored; the signatures array is expected to be empty in the stub's initial
        // state.
        assertEquals(0, server.backend().state().getAsJsonArray("signatures").size());
    }

    /**
     * Same pattern as openSign, with request code 1002.
     */
    private QualityConfirmActivity openConfirm(String taskId, String vin) {
        QualityConfirmActivity.onShow(taskDetail, taskId, vin);
        ShadowActivity.IntentForResult started = shadowOf(taskDetail).getNextStartedActivityForResult();
        assertEquals(1002, started.requestCode);
        return Robolectric.buildActivity(QualityConfirmActivity.class, started.intent).setup().get();
    }

    /**
     * setText runs the field's text watchers, so input rules apply just as they would to typing.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aVehiclesConditionIsRegisteredAndThenListedForSigning() throws Exception {
        QualityConfirmActivity screen = openConfirm("5001", "LFV2A21K6N3000003");
        assertEquals("LFV2A21K6N3000003", ((TextView) screen.findViewById(R.id.tv_vin)).getText().toString());
        // Oil is checked first, then mileage; electricity alone being filled does not pass.
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写油量", ShadowToast.getTextOfLatestToast());
        // 2.567 is cut to two decimals, giving 2.56 rather than a rounded 2.57.
        type(screen, R.id.et_oil, "2.567");
        assertEquals("2.56", ((EditText) screen.findViewById(R.id.et_oil)).getText().toString());
        type(screen, R.id.et_electricity, "80");
        screen.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写里程信息", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.et_mileage, "12");
        type(screen, R.id.et_remark, "右前轮轮毂刮伤");
        screen.findViewById(R.id.btn_commit).performClick();
        Background.until(screen::isFinishing);
        assertEquals("质检登记成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Opening signing for the same task and VIN lists the condition just registered: oil as
        // stored, electricity with "%", and the remark.
        QualitySignActivity sign = openSign("5001", "LFV2A21K6N3000003", true);
        RecyclerView list = (RecyclerView) sign.findViewById(R.id.rv_list);
        Background.until(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        assertNotNull(row);
        assertEquals("2.56", ((TextView) row.findViewById(R.id.tv_oil)).getText().toString());
        assertEquals("80%", ((TextView) row.findViewById(R.id.tv_electricity)).getText().toString());
        assertEquals("右前轮轮毂刮伤", ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
    }

    @Test
    public void theServerRefusesAChargeAboveAHundredPercent() throws Exception {
        // The count taken before submitting shows later that the refused registration added
        // nothing.
        QualityConfirmActivity screen = openConfirm("5001", "LFV2A21K6N3000003");
        int before = server.backend().state().getAsJsonArray("massLosses").size();
        type(screen, R.id.et_oil, "3");
        type(screen, R.id.et_electricity, "120");
        type(screen, R.id.et_mileage, "30");
        screen.findViewById(R.id.btn_commit).performClick();
        // 120 passes the screen's own checks and is refused in the server's answer, so the toast
        // only appears after the request.
        Background.until(() -> "电量应在0-100之间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertEquals(before, server.backend().state().getAsJsonArray("massLosses").size());
    }
}
