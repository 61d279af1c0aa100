/*
 * Robolectric tests for the screen where a driver sets a new password under the server's rules.
 * open builds the rule list from the stub backend's "passwordRules" and launches the screen
 * through onShow. Tests type a password and its confirmation, then check the rule highlighting and
 * the strong-password banner. When they submit, they check the toast, the password stored on the
 * server, and a direct login call. Refusals of two kinds are covered: the screen's own refusal of
 * a weak or unconfirmed password, and the server's refusal of an unknown user.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.httphelper.HttpDatas;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;
import com.lorromex.stransapp.tools.BaseTools;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PassWordPlanActtivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private PassWordPlanActtivity screen;

    /** Opens the screen as the sign-in does: with the server's rules and the driver's name. */
    private void open(String username) {
        // Each rule is a display text and a pattern, taken in the order the backend holds them.
        List<WordPlan> rules = new ArrayList<>();
        for (JsonElement e : server.backend().state().getAsJsonArray("passwordRules")) {
            JsonObject rule = e.getAsJsonObject();
            rules.add(new WordPlan(rule.get("display").getAsString(), rule.get("regular").getAsString()));
        }
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        PassWordPlanActtivity.onShow(login, rules, username);
        Intent intent = shadowOf(login).getNextStartedActivity();
        screen = Robolectric.buildActivity(PassWordPlanActtivity.class, intent).setup().get();
    }

    private void type(String password, String confirm) {
        ((EditText) screen.findViewById(R.id.userpwd_plan)).setText(password);
        ((EditText) screen.findViewById(R.id.com_userpwd_plan)).setText(confirm);
    }

    /**
     * Reads the password the stub backend currently stores for driver01, which starts as
     * "Driver2024".
     */
    private String pwdOnServer() {
        return server.user("driver01").get("pwd").getAsString();
    }

    /**
     * Calls the "login2" endpoint directly, with the name and password passed through
     * BaseTools.ToBaseString and cid "dev1". It returns only the reply's "status" field, "Y" or
     * "N".
     */
    private static String login(String name, String pwd) throws Exception {
        String reply = HttpDatas.post(BaseTools.ToBaseString(name), BaseTools.ToBaseString(pwd), "login2", "{\"cid\":\"dev1\"}");
        return new JSONObject(reply).getString("status");
    }

    @Test
    public void aPasswordMeetingEveryRuleIsStoredAndSignsIn() throws Exception {
        open("driver01");
        type("Newpass123", "Newpass123");
        // The strong-password banner shows only once the typed password meets every rule.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.strong_pwd_layout).getVisibility());

        screen.findViewById(R.id.com_button).performClick();
        // The save runs in the background; the screen finishes itself when the server accepts.
        Background.until(() -> screen.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Newpass123", pwdOnServer());
        assertEquals("Y", login("driver01", "Newpass123"));
        // After the change the old password no longer signs in.
        assertEquals("N", login("driver01", "Driver2024"));
    }

    @Test
    public void theRulesMetAreHighlightedAsTheDriverTypes() {
        open("driver01");
        // "abc1" has digits and lowercase letters but nothing else, so exactly 2 rules should be
        // highlighted.
        type("abc1", "");
        Spanned rules = (Spanned) ((TextView) screen.findViewById(R.id.code_ruler)).getText();
        List<String> met = new ArrayList<>();
        for (ForegroundColorSpan span : rules.getSpans(0, rules.length(), ForegroundColorSpan.class)) {
            // Only spans in color 0xFF1AAD19 count as met rules; any other colored spans are
            // ignored.
            if (span.getForegroundColor() == 0xFF1AAD19) {
                met.add(rules.subSequence(rules.getSpanStart(span), rules.getSpanEnd(span)).toString());
            }
        }
        assertEquals(2, met.size());
        assertTrue(met.contains("包含数字") && met.contains("包含小写字母"));
        // With rules still unmet, the banner is GONE.
        assertEquals(View.GONE, screen.findViewById(R.id.strong_pwd_layout).getVisibility());
    }

    @Test
    public void aPasswordMissingARuleOrNotConfirmedIsRefusedOnTheScreen() {
        open("driver01");
        // All lowercase fails the uppercase rule, and the screen refuses before it sends anything.
        type("newpass123", "newpass123");
        screen.findViewById(R.id.com_button).performClick();
        assertEquals("密码不符合规则", ShadowToast.getTextOfLatestToast());

        // The password now meets every rule, but the confirmation differs by its last digit.
        type("Newpass123", "Newpass124");
        screen.findViewById(R.id.com_button).performClick();
        assertEquals("密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // Neither refusal reached the server, since the stored password is unchanged.
        assertEquals("Driver2024", pwdOnServer());
    }

    @Test
    public void theServersRefusalIsShownAndTheScreenStays() throws Exception {
        // The screen is opened for a user the backend does not have, so the request is valid on
        // the phone and refused by the server.
        open("nobody");
        type("Newpass123", "Newpass123");
        screen.findViewById(R.id.com_button).performClick();
        Background.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }
}
