/*
 * Drives the account screen the ways a driver reaches it: from the login screen's two links and
 * from the profile tab, all against the rule's server. Helpers type into fields, ask for an SMS
 * code and read the code the server recorded for the phone, then submit the form. Results are
 * checked on the server's user records, on the static UserProfile password and on the screens and
 * toasts that follow. Each step that waits on a reply polls with Background.until, either until a
 * toast shows or until a view holds the server's data.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.UserProfile;
import com.lorromex.stransapp.face.FaceLivenessExpActivity;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.CameraApp;
import com.lorromex.stransapp.testutil.Screens;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account screen (UserModityActivity): forgotten password, activation, password change, face login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * The identity typed for the seeded driver01 account. The profile test expects the same value
     * as the screen's userId extra.
     */
    private static final String DRIVER01 = "370102198503150011";

    @Rule
    public StubServerRule server = new StubServerRule();

    /** Opens the account screen through one of the login screen's links (忘记密码, 激活账号). */
    private UserModityActivity fromLogin(int link) throws Exception {
        // A login screen already shown, so the link click starts the account screen, which
        // Screens.next returns.
        LoginActivity login = Screens.login(server);
        login.findViewById(link).performClick();
        return Screens.next(login, UserModityActivity.class);
    }

    private static void type(UserModityActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void await(String toast) throws Exception {
        // Replies arrive off the click's own call, so this polls until the latest toast has
        // exactly this text.
        Background.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Asks for a code for the phone and returns the one the phone received. */
    private String askCode(UserModityActivity screen, String phone) throws Exception {
        type(screen, R.id.user_mobile_edit, phone);
        // The code is read below only after the sent-code toast, so the server has stored it by
        // then.
        screen.findViewById(R.id.sure_id_btn).performClick();
        await("验证码已经发送");
        // The real code is taken from the server for this phone, so no test depends on a fixed
        // code.
        return server.smsCode(phone);
    }

    /** Types the code and the new password twice, and taps the screen's button. */
    private static void submit(UserModityActivity screen, String code, String pwd, String confirm) {
        // All three fields are filled before the tap, because the screen reads them when the
        // button is pressed.
        type(screen, R.id.sure_id_edit, code);
        type(screen, R.id.new_pas_edit, pwd);
        type(screen, R.id.new_pas_sure_edit, confirm);
        screen.findViewById(R.id.sure_modifty_btn).performClick();
    }

    private String pwd(String loginName) {
        // The password the server stores for the account, as changed or left alone by a test.
        return server.user(loginName).get("pwd").getAsString();
    }

    @Test
    public void aForgottenPasswordIsSetAnewAndSignsTheDriverIn() throws Exception {
        UserModityActivity screen = fromLogin(R.id.forgetpwd);
        // The forgotten-password link labels the button for sign-in and shows the face sign-in
        // button.
        assertEquals("登录", ((Button) screen.findViewById(R.id.sure_modifty_btn)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_login_face).getVisibility());
        type(screen, R.id.name_edit, DRIVER01);
        submit(screen, askCode(screen, "13800000001"), "Newpass2025", "Newpass2025");

        Intent main = Screens.awaitStart(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A password sign-in passes isgrab N; the face sign-in test below expects Y.
        assertEquals("N", main.getStringExtra("isgrab"));
        assertEquals("Newpass2025", pwd("driver01"));
        // The server records this phone's IMEI as the last entry of the account's recent devices.
        assertTrue(server.user("driver01").get("recentlyCid").getAsString().endsWith("," + Screens.IMEI));
        // The app keeps the new password in memory for later use.
        assertEquals("Newpass2025", UserProfile.dpw);
    }

    @Test
    public void activationSetsTheFirstPasswordAndOpensTheMainScreen() throws Exception {
        // The activation link labels the same button for activation.
        UserModityActivity screen = fromLogin(R.id.tojihuo);
        assertEquals("激活", ((Button) screen.findViewById(R.id.sure_modifty_btn)).getText().toString());
        type(screen, R.id.name_edit, "370102199707070047");
        submit(screen, askCode(screen, "13800000007"), "Firstpass77", "Firstpass77");

        Intent main = Screens.awaitStart(screen);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("Y", server.user("370102199707070047").get("isActivation").getAsString());
        assertEquals("Firstpass77", pwd("370102199707070047"));
        // This test sends only one SMS, so the first outbox entry is this code's, of type VC.
        assertEquals("VC", server.backend().state().getAsJsonArray("smsOutbox").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void theProfileTabChangesThePassword() throws Exception {
        MainActivity main = Screens.tab(Screens.main(server, "driver01"), "个人中心");
        TextView name = (TextView) main.findViewById(R.id.uer_msg_name);
        // Waits for the profile to load from the server before opening the account screen from it.
        Background.until(() -> "张伟".contentEquals(name.getText()));
        main.findViewById(R.id.modify_layout).performClick();
        UserModityActivity screen = Screens.next(main, UserModityActivity.class);
        assertEquals(DRIVER01, screen.getIntent().getStringExtra("userId"));
        // On this path the layout named user_zero_layout is hidden, and submit below sends no
        // identity.
        assertEquals(View.GONE, screen.findViewById(R.id.user_zero_layout).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.jh_code_ruler)).getText().toString().contains("包含大写字母"));

        submit(screen, askCode(screen, "13800000001"), "Changed2025", "Changed2025");
        await("密码修改成功");
        // A successful change closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("Changed2025", pwd("driver01"));
        assertEquals("Changed2025", UserProfile.dpw);
    }

    @Test
    public void aRegisteredFaceSignsTheDriverInFromTheForgottenPasswordScreen() throws Exception {
        UserModityActivity screen = fromLogin(R.id.forgetpwd);
        // Granted up front, so the face button starts its screen with no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.findViewById(R.id.btn_login_face).performClick();
        assertEquals("login", Screens.awaitRequest(screen).getStringExtra("type"));
        // through answers the face screen's request with this account's registered face, and
        // returns the result code it gave.
        assertEquals(FaceLivenessExpActivity.RESULT_LOGIN, CameraApp.through(screen, server.face("370102198807200032")));

        MainActivity main = Screens.tab(Screens.next(screen, MainActivity.class), "个人中心");
        assertEquals("Y", main.getIntent().getStringExtra("isgrab"));
        assertTrue(server.user("driver02").get("recentlyCid").getAsString().endsWith("," + Screens.IMEI));
        // Signing in by face leaves no faceGrant on driver02's record.
        assertFalse(server.user("driver02").has("faceGrant"));
        // the face sign-in is what the phone keeps: the main screen's calls go through with it
        TextView name = (TextView) main.findViewById(R.id.uer_msg_name);
        Background.until(() -> "李强".contentEquals(name.getText()));
    }

    @Test
    public void aWrongCodeOrAnUnknownPhoneIsRefusedByTheServer() throws Exception {
        UserModityActivity screen = fromLogin(R.id.forgetpwd);
        // A phone with no driver is refused when the code is asked for, before any form is sent.
        type(screen, R.id.user_mobile_edit, "13900000009");
        screen.findViewById(R.id.sure_id_btn).performClick();
        await("验证码获取失败该手机号未绑定司机");

        type(screen, R.id.name_edit, DRIVER01);
        String code = askCode(screen, "13800000001");
        // Sends a code sure to differ from the real one: 222222 if the real code is 111111,
        // otherwise 111111.
        submit(screen, code.equals("111111") ? "222222" : "111111", "Newpass2025", "Newpass2025");
        await("验证码错误");
        assertNull(Screens.started(screen));
        // The seeded password is unchanged after the refusal.
        assertEquals("Driver2024", pwd("driver01"));
    }

    @Test
    public void theFormIsCheckedOnThePhoneBeforeAnythingIsSent() throws Exception {
        UserModityActivity screen = fromLogin(R.id.forgetpwd);
        // Each submit fixes the one field the last toast named. So the toasts show the checking
        // order: identity, matching passwords, password pattern, then phone.
        submit(screen, "123456", "Newpass2025", "Newpass2025");
        await("请填写身份证！");
        type(screen, R.id.name_edit, DRIVER01);
        submit(screen, "123456", "Newpass2025", "Newpass2026");
        await("两次输入的密码不一样！");
        // Seven lower-case letters with no digit or capital fail the pattern, though the two
        // entries match.
        submit(screen, "123456", "newpass", "newpass");
        await("密码应该由数字、大写字母、小写字母、6~18位组成");
        // The phone field was never filled, so the check that comes after the password pattern
        // refuses it.
        submit(screen, "", "Newpass2025", "Newpass2025");
        await("请填写手机号");
        // No SMS went out and the password stayed as seeded, so every refusal came from the
        // phone's own checks.
        assertEquals(0, server.backend().state().getAsJsonArray("smsOutbox").size());
        assertEquals("Driver2024", pwd("driver01"));
    }
}
