/*
 * Drives the profile tab of the main screen under Robolectric against a stub server, checking both
 * what the tab shows and what its buttons start. Each test first signs a driver in through tab(),
 * which waits until the tab shows the driver's name from the server, so later checks see loaded
 * data. Clicks go to the real views, started screens are caught with the Screens helpers, and
 * CameraApp plays the camera. Background.until runs the main looper until background replies land,
 * and assertions then read the views and the stub backend's stored state.
 */
package com.lorromex.stransapp.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.activity.LoginActivity;
import com.lorromex.stransapp.activity.SortingHistroyActivity;
import com.lorromex.stransapp.activity.UserIntegraActivity;
import com.lorromex.stransapp.activity.UserNoticeActivity;
import com.lorromex.stransapp.activity.UserNoticeConActivity;
import com.lorromex.stransapp.activity.UserOtherActivity;
import com.lorromex.stransapp.activity.UsersKPIActivity;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.Screens;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile tab (fragment3) of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
    /**
     * Expected in full on the unmasked card line, and as the uid of a newly registered face, for
     * driver01.
     */
    private static final String DRIVER01 = "370102198503150011";

    /**
     * JUnit builds a new test object for each test method, so every test gets its own rule
     * instance.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The main screen of a signed-in driver, once the tab has shown who it is. */
    private MainActivity tab(String loginName) throws Exception {
        // Granted before the main screen is built, since the avatar and face tests go on to use
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Screens.tab(Screens.main(server, loginName), "个人中心");
        String name = server.user(loginName).get("name").getAsString();
        // Waiting for the server's name shows that the profile reply has been applied, so later
        // checks do not read the layout's defaults.
        Background.until(() -> name.equals(text(main, R.id.uer_msg_name)));
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheDriverAndItsLinksOpenTheUserCentreScreens() throws Exception {
        MainActivity main = tab("driver01");
        // Masked by default: 13800000001 keeps "138" and "0001" around four stars, and the
        // 18-character card value keeps its first three and last four characters around eleven
        // stars, while the plate is shown whole.
        assertEquals("电话：138****0001\n身份证：370**********0011\n车牌：鲁A12345", text(main, R.id.uer_msg_phone));
        main.findViewById(R.id.user_phone_card_hiden).performClick();
        assertEquals("电话：13800000001\n身份证：" + DRIVER01 + "\n车牌：鲁A12345", text(main, R.id.uer_msg_phone));

        // The two arrays pair up by index, so link i must start screens[i]. Each click is checked
        // against the start it just caused before the next link is tapped.
        int[] links = {R.id.notice_layout, R.id.integral_layout, R.id.other_layout, R.id.user_kpi, R.id.dianjian_history};
        Class<?>[] screens = {UserNoticeActivity.class, UserIntegraActivity.class, UserOtherActivity.class,
                UsersKPIActivity.class, SortingHistroyActivity.class};
        for (int i = 0; i < links.length; i++) {
            main.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), Screens.awaitStart(main).getComponent().getClassName());
        }
    }

    @Test
    public void theNoticesAreListedWithTheirUnreadMarksAndOneIsOpened() throws Exception {
        MainActivity main = tab("driver01");
        main.findViewById(R.id.notice_layout).performClick();
        // The caught intent is replayed into a real UserNoticeActivity so that its list can be
        // inspected.
        ActivityController<UserNoticeActivity> notices = Robolectric.buildActivity(UserNoticeActivity.class, Screens.awaitStart(main)).setup();
        ListView list = notices.get().userNoticeList;
        // The adapter is only set once the notices arrive from the background, so reading it
        // earlier would fail.
        Background.until(() -> list.getAdapter() != null);
        String[] titles = {"点检提醒", "交车签字规范", "春节安全运输通知"};
        // Expected visibility of each row's unread mark, by row: the first and third rows are
        // unread.
        boolean[] unread = {true, false, true};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.user_notice_con)).getText().toString());
            assertEquals(unread[i], row.findViewById(R.id.user_new_msg).getVisibility() == View.VISIBLE);
        }

        // Opens the first notice, one that is still marked unread.
        shadowOf(list).performItemClick(0);
        UserNoticeConActivity notice = Screens.next(notices.get(), UserNoticeConActivity.class);
        assertEquals("请每日出车前在APP中完成车辆点检。", ((TextView) notice.findViewById(R.id.notice_con)).getText().toString());
        // The backend's fourth stored notice is expected to be the one just opened, and its
        // readers array reaching one entry shows the open reached the server.
        JsonObject stored = server.backend().state().getAsJsonArray("notices").get(3).getAsJsonObject();
        Background.until(() -> stored.getAsJsonArray("readers").size() == 1);

        notices.pause().resume(); // back from the notice: the list is loaded again
        // Row 0's unread mark must now be gone, so the reloaded list reflects the read.
        Background.until(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.user_new_msg).getVisibility() == View.GONE);
    }

    @Test
    public void aPhotoTakenForTheAvatarIsUploadedAndShown() throws Exception {
        MainActivity main = tab("driver01");
        // The avatar tap offers a choice, and img_btn picks the camera.
        main.findViewById(R.id.uer_head_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.img_btn).performClick();
        // Answers the pending capture with a 120x150 JPEG of a blue oval.
        CameraApp.shoot(main, CameraApp.picture(Color.BLUE));
        // The upload is done once the server's user record gains a photo field.
        Background.until(() -> server.user("driver01").has("photo"));

        ImageView avatar = (ImageView) main.findViewById(R.id.uer_head_img);
        // the picture taken (120x150), not the placeholder the tab shows before it
        Background.until(() -> avatar.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) avatar.getDrawable()).getBitmap() != null
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 120);
        // Together with the width of 120, this shows the bitmap is shown at the picture's own
        // size, neither scaled nor turned.
        assertEquals(150, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getHeight());
    }

    /** Taps 人脸注册, confirms, and lets the camera take the face; the tab then checks and registers it. */
    private void registerFace(MainActivity main, byte[] face) throws Exception {
        main.findViewById(R.id.face_reg).performClick();
        // The confirmation only appears after the main looper has run, hence the wait.
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("人脸一经注册不可修改,是否继续", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The face screen is asked for with type "reg".
        assertEquals("reg", Screens.awaitRequest(main).getStringExtra("type"));
        // Opens that screen, feeds it the photo, and passes its result back to main, which must
        // get RESULT_REG.
        assertEquals(FaceLivenessExpActivity.RESULT_REG, CameraApp.through(main, face));
    }

    @Test
    public void aNewFaceIsRegisteredWithTheFaceServiceAndTheServer() throws Exception {
        MainActivity main = tab("driver01");
        // A skin-coloured oval that no stored face matches.
        registerFace(main, CameraApp.picture(Color.rgb(200, 160, 130)));
        Background.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the tab waits a second before registering
            return "人脸注册成功！".equals(ShadowToast.getTextOfLatestToast());
        });
        // Two faces are stored beforehand, so the new record lands at index 2. Its userInfo joins
        // the uid with "_Driver2024".
        JsonObject face = server.backend().state().getAsJsonArray("faces").get(2).getAsJsonObject();
        assertEquals(DRIVER01, face.get("uid").getAsString());
        assertEquals(DRIVER01 + "_Driver2024", face.get("userInfo").getAsString());
        assertEquals("Y", server.user("driver01").get("faceRecognition").getAsString());
        // More than 100 characters means a real image payload was stored, not an empty or short
        // value.
        assertTrue(server.user("driver01").get("facePhoto").getAsString().length() > 100);
    }

    @Test
    public void aDriverWhoseFaceIsRegisteredCannotRegisterAgain() throws Exception {
        MainActivity main = tab("driver02");
        // The face fed in is one the server already holds, so the check finds it registered.
        registerFace(main, server.face("370102198807200032"));
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "该账号已注册过人脸,不可以再次注册".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Still two faces, and no faceRecognition field, so nothing was registered.
        assertEquals(2, server.backend().state().getAsJsonArray("faces").size());
        assertTrue(!server.user("driver02").has("faceRecognition"));
    }

    @Test
    public void loggingOutTellsTheServerAndReturnsToTheLoginScreen() throws Exception {
        MainActivity main = tab("driver01");
        main.findViewById(R.id.outlogin).performClick();
        // The logout prompt is a PopupWindow rather than a dialog, so it is read from the
        // application's shadow.
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("是否确认退出登录?\n若有执行中的任务，请不要退出",
                ((TextView) ask.getContentView().findViewById(R.id.prompt_pop_body)).getText().toString());
        ask.getContentView().findViewById(R.id.prompt_pop_ok).performClick();

        Intent login = Screens.awaitStart(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The main screen must finish so that back does not return to it, and the server must mark
        // the driver offline.
        assertTrue(main.isFinishing());
        assertEquals("N", server.user("driver01").get("online").getAsString());
        // Logging out also resets the shared UserProfile fields: did is emptied and check is set
        // to 2.
        assertEquals("", UserProfile.did);
        assertEquals(2, UserProfile.check);
    }
}
