/*
 * Drives the vehicle damage report under Robolectric against a stub server: MassMsgActivity lists
 * a vehicle's parts, and MassMsgUpActivity records one part's type, level, photo and remark. Each
 * test signs in and plants permissions and a GPS fix. It then launches the list screen through
 * MassMsgActivity.onShow from a bare host activity and builds the intent that host recorded. A
 * part is recorded either through the real record screen (openPart, choose, photograph) or by
 * writing it straight into the local SQLite store (savedPart). Either way the result comes back
 * with code 999, and the upload is checked through the server's JSON state.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.MassBean;
import com.lorromex.stransapp.sqlite.InitSqlite;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;
import com.lorromex.stransapp.tools.PhotoTools;
import com.lorromex.stransapp.utils.ChString;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Damage reports on a vehicle: the part list, one part's record with photos, the upload. */
@RunWith(RobolectricTestRunner.class)
public class DamageReportTest {
    /**
     * Supplies the stub backend; tests read its damageRecords and tasks arrays through
     * server.backend().state() after a submit.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * Empty host activity that only plays the caller of the onShow launchers, so its shadow
     * records the intent they start.
     */
    private Activity taskDetail;

    @Before
    public void signIn() {
        server.signIn("driver01");
        // Granting these up front lets the camera and location paths run without a permission
        // prompt in the simulated app.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(36.6530);
        here.setLongitude(117.1180);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The screens can read this fix as the last known GPS position; the first test expects
        // mAddress to be filled once the record screen has loaded.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // setup() drives the activity through create, start and resume, so it can act as a started
        // activity's caller.
        taskDetail = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the damage screen of a vehicle as the task detail's vehicle row does. */
    private MassMsgActivity open(int taskId, String vin, String ccode, String status, String taskCode, int subLegacy, int customerId) {
        // Seeds the local SQLite data on the host's context before the list screen is built from
        // it.
        new InitSqlite().InitSqliteData(taskDetail);
        MassMsgActivity.onShow(taskDetail, taskId, "上汽大众   朗逸   星空蓝", vin, ccode, status, taskCode, subLegacy, customerId);
        // getNextStartedActivityForResult consumes the recorded launch, so each onShow call must
        // be followed by exactly one read here.
        Intent intent = shadowOf(taskDetail).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(MassMsgActivity.class, intent).setup().get();
    }

    private static View row(MassMsgActivity mass, int position) {
        ListView parts = (ListView) mass.findViewById(R.id.mass_list);
        // A null convertView makes the adapter inflate a fresh row on each call, so the returned
        // view reflects the adapter's data at that moment, such as a button label that changed
        // after a result.
        return parts.getAdapter().getView(position, null, parts);
    }

    /** Taps a part's button and opens its record screen, with the damage types, levels and address loaded. */
    private MassMsgUpActivity openPart(MassMsgActivity mass, int position) throws Exception {
        row(mass, position).findViewById(R.id.mass_item_btn).performClick();
        ShadowActivity.IntentForResult started = shadowOf(mass).getNextStartedActivityForResult();
        // Request code 11 is what the list screen expects back; the first test later hands results
        // in with this same intent, so the shadow can match them to it.
        assertEquals(11, started.requestCode);
        MassMsgUpActivity up = Robolectric.buildActivity(MassMsgUpActivity.class, started.intent).setup().get();
        // Damage types and the address arrive in the background, so this waits for both before the
        // test clicks anything.
        Background.until(() -> up.massMoList.getAdapter() != null && !up.mAddress.isEmpty());
        return up;
    }

    /**
     * type and level are list positions, not codes: in the first test positions 2 and 1 show two
     * texts and upload as type "02" and level "1".
     */
    private static void choose(MassMsgUpActivity up, int type, int level) {
        up.findViewById(R.id.select_relativeLayout).performClick();
        // The selector panel must open on the first click and close after the level is picked; the
        // two visibility checks pin that order.
        assertEquals(View.VISIBLE, up.listLinearLayout.getVisibility());
        shadowOf(up.massMoList).performItemClick(type);
        shadowOf(up.massSonList).performItemClick(level);
        assertEquals(View.GONE, up.listLinearLayout.getVisibility());
    }

    /** Shoots a photo for the first slot: the camera app writes the picture where it was asked to. */
    private static void photograph(MassMsgUpActivity up) throws Exception {
        up.findViewById(R.id.imgView1).performClick();
        ShadowActivity.IntentForResult take = shadowOf(up).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.intent.getAction());
        // A 64x48 grey bitmap is enough to give the screen a real JPEG to read.
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        // The picture goes into the external-storage file named by PICTURE_FILE, because the
        // result below carries no data and the screen has to find the photo there.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), MassMsgUpActivity.PICTURE_FILE))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with a null data intent mimics a camera app that only wrote the file it was
        // handed.
        shadowOf(up).receiveResult(take.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void aPartRecordedWithAPhotoIsUploadedAndTheScreenReportsBack() throws Exception {
        MassMsgActivity mass = open(5001, "LSVAU2180N2100001", "SVW", "I", "RW20241201001", 0, 1001);
        assertEquals("LSVAU2180N2100001", ((TextView) mass.findViewById(R.id.mass_c_vin)).getText().toString());
        // The part list holds 14 rows for this vehicle; row 1's button label starts as the
        // "problem record" text and later changes.
        assertEquals(14, ((ListView) mass.findViewById(R.id.mass_list)).getAdapter().getCount());
        assertEquals("问题记录", ((Button) row(mass, 1).findViewById(R.id.mass_item_btn)).getText().toString());

        MassMsgUpActivity up = openPart(mass, 1);
        assertEquals(5, up.massMoList.getAdapter().getCount());
        // The address is filled in the background from the planted fix, and openPart has already
        // waited for it to be non-empty.
        assertEquals("山东省济南市历下区经十路11111号附近", up.mAddress);
        choose(up, 2, 1);
        assertEquals("凹陷", up.massMsgTextView.getText().toString());
        assertEquals("轻微", up.massMsgTextViewTwo.getText().toString());
        photograph(up);
        // One photo taken leaves exactly one entry in mListStrings.
        assertEquals(1, up.mListStrings.size());
        up.mEditText.setText("机盖中部凹陷约2cm");
        up.sureBtn.performClick();
        assertTrue(up.isFinishing());
        // 999 is the result code the list screen treats as a saved part.
        assertEquals(999, shadowOf(up).getResultCode());

        // Passing up.getIntent() as the request intent lets the shadow find request code 11 and
        // deliver the record screen's own result intent to the list screen.
        shadowOf(mass).receiveResult(up.getIntent(), 999, shadowOf(up).getResultIntent());
        // After a saved part the row's button switches to the "modify record" label, read from a
        // freshly built row.
        assertEquals("修改记录", ((Button) row(mass, 1).findViewById(R.id.mass_item_btn)).getText().toString());
        mass.massRemEdit.setText("到达前检查发现");
        mass.upButton.performClick();
        // The upload runs in the background, so the test waits for the screen to finish before
        // checking the toast and result.
        Background.until(mass::isFinishing);
        assertEquals("质损上报已完成", ShadowToast.getTextOfLatestToast());
        // Result 100 with isresh true tells the caller to refresh.
        assertEquals(100, shadowOf(mass).getResultCode());
        assertTrue(shadowOf(mass).getResultIntent().getBooleanExtra("isresh", false));

        JsonObject record = last("damageRecords");
        assertEquals("LSVAU2180N2100001", record.get("vin").getAsString());
        // Row 1 carries part code "02"; savedPart's callers follow the same pairing, row 3 with
        // "04" and row 7 with "08".
        assertEquals("02", record.get("partCode").getAsString());
        assertEquals("02", record.get("type").getAsString());
        assertEquals("1", record.get("level").getAsString());
        assertEquals("SVW-AX", record.get("code").getAsString());
        assertEquals("机盖中部凹陷约2cm", record.get("itemRmk").getAsString());
        assertEquals("到达前检查发现", record.get("recordRmk").getAsString());
        assertEquals(1, record.getAsJsonArray("photos").size());
        // The transit channel applies here; the customer-1445 test below expects a different via
        // value.
        assertEquals("LOSSRECORDSTRANSIT", record.get("via").getAsString());
    }

    /**
     * Keeps overwriting last so it ends on the final element; an empty array leaves it null and
     * the call below throws, failing the test.
     */
    private JsonObject last(String name) {
        JsonElement last = null;
        for (JsonElement e : server.backend().state().getAsJsonArray(name)) {
            last = e;
        }
        return last.getAsJsonObject();
    }

    @Test
    public void aPartIsNotSavedWithoutTypeAndLevelOrWithoutAPhoto() throws Exception {
        MassMsgActivity mass = open(5001, "LSVAU2180N2100001", "SVW", "I", "RW20241201001", 0, 1001);
        MassMsgUpActivity up = openPart(mass, 0);
        // Saving with nothing chosen must stop at the damage-type prompt before the photo check is
        // reached.
        up.sureBtn.performClick();
        assertEquals("请选择质损类型!", ShadowToast.getTextOfLatestToast());
        choose(up, 1, 3);
        up.sureBtn.performClick();
        assertEquals("请先拍照", ShadowToast.getTextOfLatestToast());
        // With type and level chosen but no photo the screen stays open, and neither query below
        // may find a saved row.
        assertFalse(up.isFinishing());
        assertTrue(new OperateSQLite(up).queryMassDataByStyle("车顶", 5).isEmpty());
        // The style-1 query with an empty name returns part rows; none may carry the "S" flag that
        // updateMassData sets in savedPart.
        for (MassBean part : new OperateSQLite(up).queryMassDataByStyle("", 1)) {
            assertNotEquals(part.getMassname() + " marked saved", "S", part.getMasssdname());
        }
    }

    @Test
    public void submittingWithNoPartChosenIsRefused() throws Exception {
        MassMsgActivity mass = open(5001, "LSVAU2180N2100001", "SVW", "I", "RW20241201001", 0, 1001);
        // With no remark and no part, the refusal comes from background work, hence the wait; once
        // a remark is entered the refusal toast appears at once.
        mass.upButton.performClick();
        Background.until(() -> "您当前尚未选择质损项".equals(ShadowToast.getTextOfLatestToast()));
        mass.massRemEdit.setText("车门划痕");
        mass.upButton.performClick();
        assertEquals("请选择质损项", ShadowToast.getTextOfLatestToast());
    }

    /** A part as the record screen saves it (a real photo), handed back as that screen does. */
    private static void savedPart(MassMsgActivity mass, int position, String partCode, String partName, String type) {
        row(mass, position).findViewById(R.id.mass_item_btn).performClick();
        Intent upIntent = shadowOf(mass).getNextStartedActivityForResult().intent;
        Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        new OperateSQLite(mass).updateMassData(partCode, partName, "S", 1);
        new OperateSQLite(mass).insertMassData(new MassBean(mass.taskId, mass.vin, "", "", PhotoTools.bitmapToURLEncoder(photo),
                partCode, partName, type, "2", "1", ""));
        Intent back = new Intent().putExtra("isSave", "Y").putExtra("partName", partName);
        // upIntent is the intent the list screen started, so the shadow can match this result to
        // its request code.
        shadowOf(mass).receiveResult(upIntent, 999, back);
    }

    @Test
    public void damageAtTheCollectionCheckOfCustomer1445GoesByTheLegacyChannelAndAwaitsConfirmation() throws Exception {
        // Customer 1445 with task status "SF" is the case under test; the same submit then goes by
        // the "lossrecordstoo" channel instead of the transit one.
        MassMsgActivity mass = open(5003, "LGBH52E05N4000022", "DFN", "SF", "RW20241202003", 0, 1445);
        savedPart(mass, 3, "04", "左前门", "21");
        mass.upButton.performClick();
        Background.until(mass::isFinishing);
        // The toast text is built by ChString.WeitingMassComfirm from the task code, so the
        // expected value follows that helper.
        assertEquals(ChString.WeitingMassComfirm("RW20241202003"), ShadowToast.getTextOfLatestToast());
        assertEquals("lossrecordstoo", last("damageRecords").get("via").getAsString());
        // After upload the third task turns "N" and its second vehicle "MC", waiting for
        // confirmation instead of finishing.
        JsonObject task = server.backend().state().getAsJsonArray("tasks").get(2).getAsJsonObject();
        assertEquals("N", task.get("status").getAsString());
        assertEquals("MC", task.getAsJsonArray("vins").get(1).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void theServerRefusesDamageOnAFinishedTaskAndTheScreenStaysOpen() throws Exception {
        // The record count is taken first, so the end of the test can show that nothing was added.
        int before = server.backend().state().getAsJsonArray("damageRecords").size();
        // A task in status "D" with subLegacy 1 is one the server refuses damage on.
        MassMsgActivity mass = open(5005, "LSVAU2180N2100042", "SVW", "D", "RW20241115005", 1, 1001);
        savedPart(mass, 7, "08", "前保险杠", "01");
        mass.upButton.performClick();
        Background.until(() -> "任务已结束，不能上报质损".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(mass.isFinishing());
        // After the refusal the submit button is back on its confirm label, so the driver can
        // retry.
        assertEquals("确认登记", mass.upButton.getText().toString());
        assertEquals(before, server.backend().state().getAsJsonArray("damageRecords").size());
    }
}
