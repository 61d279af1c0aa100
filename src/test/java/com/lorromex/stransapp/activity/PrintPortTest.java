/*
 * Robolectric tests for the QR code screen, opened through onShow with a content string and a
 * flag. Flag 1 carries comma-separated VINs and shows the server's prompt for the gate. Flag 2
 * carries a JSON check-in payload. For a driver without a registered face, it prompts for face
 * registration, passes through the face screen and the camera, and registers the face on the
 * server. assertShowsQrCode checks the code image for both flags.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The QR code screen: the received vehicles' code with the server's prompt, and the warehouse check-in code with face registration. */
@RunWith(RobolectricTestRunner.class)
public class PrintPortTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Before
    public void signIn() {
        server.signIn("driver01");
    }

    /**
     * The activity passed to onShow only receives the start request; the recorded intent builds
     * the screen under test.
     */
    private PrintPortActivity open(String content, int flag) {
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        PrintPortActivity.onShow(detail, content, flag);
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(PrintPortActivity.class, intent).setup().get();
    }

    /**
     * Checks that a bitmap was drawn and that the image width is 6/9 of the display width; a 720
     * px wide display would give 480.
     */
    private static void assertShowsQrCode(Activity screen) {
        ImageView code = (ImageView) screen.findViewById(R.id.printcode_image);
        assertNotNull(((BitmapDrawable) code.getDrawable()).getBitmap());
        int width = screen.getResources().getDisplayMetrics().widthPixels * 6 / 9;
        assertEquals(width, code.getLayoutParams().width);
    }

    @Test
    public void theReceivedVehiclesCodeShowsTheServersPrompt() throws Exception {
        PrintPortActivity screen = open("LFV2A21K1N3000201,LFV2A21K3N3000202", 1);
        assertShowsQrCode(screen);
        TextView prompt = (TextView) screen.findViewById(R.id.printer_tv_show);
        Background.until(() -> prompt.getText().length() > 0);
        // The counts are matched with \d+ because they come from the stub's state; the text is the
        // failure message, so a mismatch shows what was displayed.
        assertTrue(prompt.getText().toString(), prompt.getText().toString().matches("张伟师傅，请向门卫出示此二维码核对已收车辆：在途任务\\d+个，已收车\\d+台"));
    }

    /** The front camera's picture of the driver's face, where the face screen asked for it. */
    private static void photographFace(Activity screen) throws Exception {
        assertEquals("reg", Screens.awaitRequest(screen).getStringExtra("type"));
        assertEquals(FaceLivenessExpActivity.RESULT_REG, CameraApp.through(screen, CameraApp.picture(0x1e3c78)));
    }

    @Test
    public void aDriverWithoutAFaceRegistersItAtTheWarehouseCheckIn() throws Exception {
        // as JobDetailActivity does for a warehouse check-in
        JsonObject content = new JsonObject();
        // The payload carries the driver's id card, plate number and task number, and the id card
        // is later matched against the "uid" of the stored faces.
        content.addProperty("idcard", "370102198503150011");
        content.addProperty("plateNumber", "鲁A12345");
        content.addProperty("taskNo", "ZY2503010002");
        PrintPortActivity screen = open(content.toString(), 2);
        assertShowsQrCode(screen);

        // The face check runs in the background, so the test waits until a popup window exists.
        Background.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow prompt = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("该账号未绑定人脸，请及时注册", ((TextView) prompt.getContentView().findViewById(R.id.prompt_pop_body)).getText().toString());
        // Confirming the prompt is what starts the face screen that photographFace answers.
        prompt.getContentView().findViewById(R.id.prompt_pop_ok).performClick();
        photographFace(screen);

        Background.until(() -> {
            // Each poll advances the main looper by 500 ms, so delayed main-thread work after the
            // upload can run and post the toast.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "人脸注册成功！".equals(ShadowToast.getTextOfLatestToast());
        });
        // The server marks the user's faceRecognition as "Y".
        assertEquals("Y", server.user("driver01").get("faceRecognition").getAsString());
        boolean registered = false;
        for (com.google.gson.JsonElement f : server.backend().state().getAsJsonArray("faces")) {
            // The faces array may hold other entries, so the loop only checks that one of them has
            // this id card.
            registered |= f.getAsJsonObject().get("uid").getAsString().equals("370102198503150011");
        }
        assertTrue(registered);
    }
}
