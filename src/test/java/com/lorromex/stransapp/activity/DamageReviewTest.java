/*
 * Drives QualityMassActivity, where the driver confirms or rejects damage a warehouse reported on
 * a task's vehicles. Each test starts from MainActivity through the Tasks helpers: tapTask yields
 * the review intent, and review builds the screen and waits until it has loaded. Rows are picked
 * by clicking them, confirm or reject goes to the stub server, and answer hands the result back to
 * the main screen. The tests then wait for the task list and the server state to show the new
 * status.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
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
import org.robolectric.shadows.ShadowToast;


import static com.lorromex.stransapp.testutil.Tasks.answer;
import static com.lorromex.stransapp.testutil.Tasks.mainScreen;
import static com.lorromex.stransapp.testutil.Tasks.popup;
import static com.lorromex.stransapp.testutil.Tasks.rowText;
import static com.lorromex.stransapp.testutil.Tasks.status;
import static com.lorromex.stransapp.testutil.Tasks.tapTask;
import static com.lorromex.stransapp.testutil.Tasks.taskList;
import static com.lorromex.stransapp.testutil.Tasks.text;
import static com.lorromex.stransapp.testutil.Tasks.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 质损确认: the damage a warehouse reported on a task's vehicles at collection, confirmed or rejected by the driver. */
@RunWith(RobolectricTestRunner.class)
public class DamageReviewTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /** The review opened from the task list's row of the task, once it shows the reports. */
    private static QualityMassActivity review(Activity main, Intent open) throws Exception {
        // setup() starts the screen's loading; both the adapter and the warehouse name arrive in
        // the background.
        QualityMassActivity screen = Robolectric.buildActivity(QualityMassActivity.class, open).setup().get();
        RecyclerView vehicles = (RecyclerView) screen.findViewById(R.id.quality_mass_recycleview);
        Background.until(() -> vehicles.getAdapter() != null && text(screen, R.id.quality_masss_name).length() > 0);
        return screen;
    }

    private static View vehicleRow(QualityMassActivity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.quality_mass_recycleview);
        // A RecyclerView only creates row views while laid out, so the list is measured and laid
        // out by hand at 720x6000 pixels, tall enough for every row to exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 6000);
        // findViewByPosition returns null for a row that was not laid out, which the layout above
        // prevents.
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void confirmingTheReportedDamageLetsTheVehiclesGoWithIt() throws Exception {
        MainActivity main = mainScreen(server);
        Intent open = tapTask(main, "ZY2503030206");
        QualityMassActivity screen = review(main, open);
        assertEquals("ZY2503030206", text(screen, R.id.dtaskcode));
        assertEquals("验车中", text(screen, R.id.dtypebtns));
        assertEquals("济南章丘中转库", text(screen, R.id.quality_masss_name));
        assertEquals("起运地到达", text(screen, R.id.quality_masss_statu));
        View first = vehicleRow(screen, 0);
        assertEquals("LFV2A21K1N3020601", text(first, R.id.quality_mass_vin));
        LinearLayout records = (LinearLayout) first.findViewById(R.id.quality_mass_records);
        // The first vehicle has two reports: one text record and one that shows two photos.
        assertEquals(2, records.getChildCount());
        assertEquals("前保险杠  划痕  轻微\n济南章丘中转库  2025-03-03 08:12:40", text(records.getChildAt(0), R.id.quality_mass_record_text));
        assertEquals(2, ((LinearLayout) records.getChildAt(1).findViewById(R.id.quality_mass_record_photos)).getChildCount());

        screen.findViewById(R.id.quality_mass_confirm).performClick();
        // Confirming with no vehicle checked is refused with the prompt to tick a VIN, before
        // anything reaches the server.
        assertEquals("请先勾选VIN码", ShadowToast.getTextOfLatestToast());
        // Clicking the row checks its vehicle for the confirm below.
        first.performClick();
        screen.findViewById(R.id.quality_mass_confirm).performClick();
        Background.until(screen::isFinishing);
        // The toast reports 2 records, the two reports on the one vehicle checked.
        assertEquals("已确认2条质损记录", ShadowToast.getTextOfLatestToast());
        // The confirmed vehicle turns "ML" while task 6206 stays in "SF".
        assertEquals("ML", vehicle(server, 6206, "LFV2A21K1N3020601"));
        assertEquals("SF", status(server, 6206));

        // the list reloads; the other vehicle's report still waits for the driver
        answer(main, screen, open);
        // The list reloads in the background, so the test waits for the row's status text and for
        // report 0 to read "QR" together.
        Background.until(() -> "00".equals(rowText(taskList(main), "ZY2503030206", R.id.typebtns))
                && server.backend().state().getAsJsonArray("warehouseDamageReports").get(0).getAsJsonObject().get("status").getAsString().equals("QR"));
    }

    @Test
    public void rejectingReportedDamageWantsAReasonAndPhotosAndHoldsTheTask() throws Exception {
        MainActivity main = mainScreen(server);
        Intent open = tapTask(main, "ZY2503030206");
        QualityMassActivity screen = review(main, open);
        vehicleRow(screen, 0).performClick();
        // Both vehicles are checked, so the rejection covers all three of their reports.
        vehicleRow(screen, 1).performClick();
        screen.findViewById(R.id.quality_mass_disconfirm).performClick();
        View form = popup();
        form.findViewById(R.id.dialog_take_picture_confirm).performClick();
        // The popup refuses to confirm while the reason is empty.
        assertEquals("请填写原因", ShadowToast.getTextOfLatestToast());

        // a photo of the mirror, taken by the camera app into the file the screen names
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // CameraApp.phoneStorage prepares storage before the shot so the camera helper has
        // somewhere to write the picture.
        CameraApp.phoneStorage();
        GridView photos = (GridView) form.findViewById(R.id.dialog_take_picture_gridview);
        photos.performItemClick(null, 0, 0);
        CameraApp.shoot(screen, CameraApp.picture(0x786e64));
        // After one shot the grid adapter holds 2 entries.
        assertEquals(2, photos.getAdapter().getCount());

        ((EditText) form.findViewById(R.id.dialog_take_picture_reason)).setText("出库时后视镜完好，非运输造成");
        form.findViewById(R.id.dialog_take_picture_confirm).performClick();
        Background.until(screen::isFinishing);
        assertEquals("已拒绝3条质损记录，等待管理人员处理", ShadowToast.getTextOfLatestToast());
        JsonObject rejected = server.backend().state().getAsJsonArray("warehouseDamageReports").get(2).getAsJsonObject();
        // Report index 2 stores the rejection with status "FR", the reason and a count of 1 photo.
        assertEquals("FR", rejected.get("status").getAsString());
        assertEquals("出库时后视镜完好，非运输造成", rejected.get("answerRemark").getAsString());
        assertEquals(1, rejected.get("answerPhotos").getAsInt());
        assertEquals("N", vehicle(server, 6206, "LFV2A21K3N3020602"));
        // Both rejected vehicles drop to "N".
        assertEquals("N", vehicle(server, 6206, "LFV2A21K1N3020601"));

        // no report waits for the driver any more; the task waits for the managers, as the list shows
        answer(main, screen, open);
        Background.until(() -> "质损处理中".equals(rowText(taskList(main), "ZY2503030206", R.id.typebtns)));
        // The task must have left "SF", since no report waits for the driver any more.
        assertFalse("SF".equals(status(server, 6206)));
    }
}
