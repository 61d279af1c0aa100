/*
 * Robolectric tests for the way into the app, run against a stub server whose drivers each lead to
 * a different outcome. They cover the splash screen's permission request and its hand-off to
 * login, and successful sign-ins whose destination depends on the driver. They also cover wrong or
 * empty credentials, and the redirect for a password that is too simple. A driver on an unfamiliar
 * phone gets a second factor, by SMS code or by face, and each test checks the device id the
 * server keeps afterwards. The last test covers acceptance of a newer privacy agreement, which
 * persists into the next login screen. Screens helpers start and follow the screens.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.fragment.fragment3;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The way in: splash, login, and the second factor a driver on a new phone is asked for. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** Types the name and password on the login screen and taps 登录. */
    private static void type(LoginActivity login, String name, String pwd) {
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.userpwd)).setText(pwd);
        login.findViewById(R.id.login).performClick();
    }

    /**
     * After a successful sign-in this field ends with "," and the test device's IMEI.
     */
    private String deviceId(String loginName) {
        return server.user(loginName).get("recentlyCid").getAsString();
    }

    @Test
    public void theSplashAsksForItsPermissionsAndThenOpensTheLoginScreen() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The splash is started with the package's own launch intent, as the launcher would start
        // it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // containsAll allows the splash to ask for more permissions than these three.
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Nothing is started until the permission result is delivered.
        assertNull(Screens.started(splash));
        // A new int array is all zeros, which equals PackageManager.PERMISSION_GRANTED, so every
        // permission reads as granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The login screen is started after a delay, so the main looper is advanced by 2.5
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Screens.next(splash, LoginActivity.class);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOrdinaryDriverSignsInToTheMainScreenWithTheProfileTab() throws Exception {
        // Screens.signIn returns the intent the login starts; for driver01 it carries isgrab "N"
        // and a list of 4 entries.
        Intent next = Screens.signIn(server, "driver01", "Driver2024");
        assertEquals("N", next.getStringExtra("isgrab"));
        assertEquals(4, ((List<?>) next.getSerializableExtra("list")).size());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
        // The last tab of the main screen is 个人中心.
        assertEquals("个人中心", ((TextView) tabs.getChildAt(tabs.getChildCount() - 1)).getText().toString());
        Screens.tab(main, "个人中心");
        boolean profileShown = false;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            // Only a visible fragment3 counts, so the tab switch must really have shown it.
            profileShown |= tab instanceof fragment3 && tab.isVisible();
        }
        assertTrue(profileShown);

        // A successful sign-in marks the user online on the server and stores the device id and
        // UserProfile.did.
        assertEquals("Y", server.user("driver01").get("online").getAsString());
        assertTrue(deviceId("driver01").endsWith("," + Screens.IMEI));
        assertEquals("driver01", UserProfile.did);
    }

    @Test
    public void eachKindOfDriverGoesWhereTheServerSays() throws Exception {
        // driver02 signs in with isgrab "Y".
        assertEquals("Y", Screens.signIn(server, "driver02", "Driver2025").getStringExtra("isgrab"));

        Intent inspect = Screens.signIn(server, "driver03", "Driver2026");
        // driver03 is sent to SortingActivity instead of the main screen.
        assertEquals(SortingActivity.class.getName(), inspect.getComponent().getClassName());

        Intent briefing = Screens.signIn(server, "driver04", "Driver2027");
        // driver04 is sent to VideoActivity, with isCheck "Y".
        assertEquals(VideoActivity.class.getName(), briefing.getComponent().getClassName());
        assertEquals("Y", briefing.getStringExtra("isCheck"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndAnEmptyFieldSendsNothing() throws Exception {
        LoginActivity login = Screens.login(server);
        // An empty password, and then an empty name, are each refused without a toast.
        type(login, "driver01", "");
        type(login, "", "Driver2024");
        // The short sleep and idle give any background reply time to post a toast, so a null toast
        // means neither attempt produced a server message.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());

        type(login, "driver01", "Driver2023");
        // The wrong password gets the server's message; nothing starts and the user is not marked
        // online.
        Background.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Screens.started(login));
        assertFalse(login.isFinishing());
        assertFalse(server.user("driver01").has("online"));
    }

    @Test
    public void aTooSimplePasswordMustBeSetAnewUnderTheRules() throws Exception {
        LoginActivity login = Screens.login(server);
        // driver06's password "123456" is accepted but judged too simple, so the login opens
        // PassWordPlanActtivity instead of the main screen.
        type(login, "driver06", "123456");
        PassWordPlanActtivity plan = Screens.next(login, PassWordPlanActtivity.class);
        assertEquals("密码过于简单,请按规则设置新密码", ShadowToast.getTextOfLatestToast());
        // The password field is cleared before the driver is sent on.
        assertEquals("", ((EditText) login.findViewById(R.id.userpwd)).getText().toString());
        List<?> rules = (List<?>) plan.getIntent().getSerializableExtra("lists");
        // The rules are passed under "lists"; the fourth entry is the uppercase rule, as the
        // backend orders them.
        assertEquals("· 包含大写字母", ((WordPlan) rules.get(3)).getDisplay());
        assertEquals("driver06", plan.getIntent().getStringExtra("username"));
    }

    /** driver05 usually signs in on another phone: the login sends the driver to the second factor. */
    private FaceAndMsgActivity newPhone(String name, String pwd) throws Exception {
        LoginActivity login = Screens.login(server);
        type(login, name, pwd);
        FaceAndMsgActivity second = Screens.next(login, FaceAndMsgActivity.class);
        // The toast tells the driver why a second step is asked for.
        assertEquals("用户不在常用设备登录,请验证身份", ShadowToast.getTextOfLatestToast());
        return second;
    }

    @Test
    public void onANewPhoneTheSmsCodeSignsTheDriverIn() throws Exception {
        FaceAndMsgActivity second = newPhone("driver05", "Driver2028");
        // The driver's mobile number is filled in by the screen.
        assertEquals("13800000005", ((TextView) second.findViewById(R.id.user_mobile_edit_msg)).getText().toString());
        second.findViewById(R.id.sure_id_btn_msg).performClick();
        Background.until(() -> "验证码已经发送".equals(ShadowToast.getTextOfLatestToast()));
        // After the code is sent, the send button stops being clickable.
        assertFalse(second.findViewById(R.id.sure_id_btn_msg).isClickable());

        ((EditText) second.findViewById(R.id.sure_id_edit_msg)).setText(server.smsCode("13800000005"));
        second.findViewById(R.id.msg_login).performClick();
        Intent main = Screens.awaitStart(second);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(second.isFinishing());
        assertTrue(deviceId("driver05").endsWith("," + Screens.IMEI));
        // opType "1" records a sign-in by SMS code, and the device id becomes this phone's.
        assertEquals("1", UserProfile.opType);
    }

    @Test
    public void aWrongSmsCodeIsRefusedOnThePhone() throws Exception {
        FaceAndMsgActivity second = newPhone("driver05", "Driver2028");
        second.findViewById(R.id.sure_id_btn_msg).performClick();
        // The test waits until the stub has issued a code, since the wrong code must differ from
        // it.
        Background.until(() -> server.smsCode("13800000005") != null);
        // Whichever code was issued, the other of these two values is typed, so the code is always
        // wrong.
        String wrong = server.smsCode("13800000005").equals("123456") ? "654321" : "123456";
        ((EditText) second.findViewById(R.id.sure_id_edit_msg)).setText(wrong);
        second.findViewById(R.id.msg_login).performClick();
        // The refusal toast is checked right after the click, with no wait.
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.started(second));
        // driver05's stored device id stays "another-phone", so the failed attempt did not
        // register this phone.
        assertEquals("another-phone", deviceId("driver05"));
    }

    /** Taps 人脸登录 and lets the camera take the given face; the screen then checks it. */
    private void faceLogin(FaceAndMsgActivity second, byte[] face) throws Exception {
        // Camera permission is granted first, so the tap goes straight to the face screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        second.findViewById(R.id.face_login).performClick();
        assertEquals(FaceLivenessExpActivity.class.getName(), Screens.awaitRequest(second).getComponent().getClassName());
        // The camera returns the given face bytes, and the face screen must answer with
        // RESULT_LOGIN.
        assertEquals(FaceLivenessExpActivity.RESULT_LOGIN, CameraApp.through(second, face));
    }

    @Test
    public void onANewPhoneTheDriversOwnFaceSignsTheDriverIn() throws Exception {
        // Setting another device id makes driver02's login need the second factor.
        server.user("driver02").addProperty("recentlyCid", "another-phone");
        FaceAndMsgActivity second = newPhone("driver02", "Driver2025");
        // server.face returns the face bytes the stub holds for that id card, here driver02's own.
        faceLogin(second, server.face("370102198807200032"));
        Intent main = Screens.awaitStart(second);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Y", main.getStringExtra("isgrab"));
        assertTrue(deviceId("driver02").endsWith("," + Screens.IMEI));
        // opType "2" records a sign-in by face.
        assertEquals("2", UserProfile.opType);
    }

    @Test
    public void anotherDriversFaceDoesNotSignIn() throws Exception {
        FaceAndMsgActivity second = newPhone("driver05", "Driver2028");
        // driver05 presents driver02's face, so the server's match fails.
        faceLogin(second, server.face("370102198807200032"));
        // The refusal comes as an alert dialog, not a toast.
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog said = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("人脸绑定的用户信息与当前账号不符,登录失败", shadowOf(said).getMessage().toString());
        assertNull(Screens.started(second));
        assertEquals("another-phone", deviceId("driver05"));
    }

    @Test
    public void aNewerPrivacyAgreementIsAskedForShownAndKeptOnceAccepted() throws Exception {
        JsonObject privacy = server.backend().state().getAsJsonObject("privacy");
        // The login screen opens with agreement version "1" accepted, which is older than the
        // server's.
        LoginActivity login = Screens.login(server, "1"); // accepted an older version
        CheckBox accepted = (CheckBox) login.findViewById(R.id.login_cecret_checkbox);
        // The checkbox is unticked once the screen learns that a newer version exists.
        Background.until(() -> !accepted.isChecked());

        type(login, "driver01", "Driver2024");
        // Signing in with the box unticked shows the terms popup instead.
        View terms = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        terms.findViewById(R.id.cecret_s).performClick();
        SecretActivity page = Screens.next(login, SecretActivity.class);
        // The agreement page URL is WEB_HOST, then "/transAppPc", then the address the server
        // holds.
        assertEquals("http://" + BuildConfig.WEB_HOST + "/transAppPc" + privacy.get("address").getAsString(),
                shadowOf((WebView) page.findViewById(R.id.secret_webview)).getLastLoadedUrl());
        // Tapping cecrect_delete_btn leaves the agreement ticked.
        terms.findViewById(R.id.cecrect_delete_btn).performClick();
        assertTrue(accepted.isChecked());

        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh login screen shows the agreement already accepted, and UserProfile.isSecret
        // holds the server's privacyVersion.
        LoginActivity.onShow(splash, "");
        LoginActivity next = Screens.next(splash, LoginActivity.class);
        assertTrue(((CheckBox) next.findViewById(R.id.login_cecret_checkbox)).isChecked());
        assertEquals(privacy.get("privacyVersion").getAsString(), UserProfile.isSecret);
    }
}
