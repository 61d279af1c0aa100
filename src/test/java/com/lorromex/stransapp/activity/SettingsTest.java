/*
 * Robolectric tests for the settings menu and the screens it opens, run against a stub server.
 * Each test signs in as driver01 and builds the menu screen. tap clicks a menu row, checks which
 * screen it started and builds that screen. The tests cover the version list from the server and
 * its notes page, feedback that is sent and stored, and the GPS problem records kept in the
 * device's SQLite database.
 */
package com.lorromex.stransapp.activity;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.bean.GpsReason;
import com.lorromex.stransapp.sqlite.OperateSQLite;
import com.lorromex.stransapp.testutil.Background;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings menu and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    private UserOtherActivity settings;

    @Before
    public void open() {
        server.signIn("driver01");
        settings = Robolectric.buildActivity(UserOtherActivity.class).setup().get();
    }

    /** Taps a row of the menu and opens the screen it starts. */
    private <T extends BaseActivityManager> T tap(int row, Class<T> screen) {
        settings.findViewById(row).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void theVersionsAreTheServersAndEachOpensItsNotes() throws Exception {
        // The menu title shows the app name with its version.
        assertEquals("远航司机管家V400", ((TextView) settings.findViewById(R.id.theonetherna)).getText().toString());
        VersionActivity versions = tap(R.id.versionifo, VersionActivity.class);
        ListView list = (ListView) versions.findViewById(R.id.versionlist);
        // The version list arrives from the server, so the test waits for the adapter.
        Background.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());

        // Tapping the first version starts VersionInformationActivity, which loads the notes page
        // for 5.3.5.
        shadowOf(list).performItemClick(0);
        Intent notes = shadowOf(versions).getNextStartedActivity();
        VersionInformationActivity info = Robolectric.buildActivity(VersionInformationActivity.class, notes).setup().get();
        String url = shadowOf((WebView) info.findViewById(R.id.webviews)).getLastLoadedUrl();
        assertEquals("http://" + BuildConfig.WEB_HOST + "/transAppPc/android/5.3.5/version.html", url);
        // The notes page is fetched from the stub server and must contain one of its entries.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("新增点检记录查询"));
        }
    }

    @Test
    public void feedbackIsSentAndStoredButAnEmptyOneIsRefused() throws Exception {
        AdviceInfomationActivity advice = tap(R.id.adviceinfo, AdviceInfomationActivity.class);
        // An empty suggestion is refused with a toast at once, without a request.
        advice.findViewById(R.id.adviceBtn).performClick();
        assertEquals("请填写您的建议", ShadowToast.getTextOfLatestToast());

        ((EditText) advice.findViewById(R.id.adviceEdt)).setText("希望增加夜间模式");
        advice.findViewById(R.id.adviceBtn).performClick();
        // The screen finishes itself once the server has stored the feedback.
        Background.until(advice::isFinishing);
        JsonArray stored = server.backend().state().getAsJsonArray("feedbacks");
        assertEquals("希望增加夜间模式", stored.get(0).getAsJsonObject().get("remark").getAsString());
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gpsRecordsListTheProblemsStoredOnTheDevice() throws Exception {
        OperateSQLite sql = new OperateSQLite(RuntimeEnvironment.getApplication());
        // The two records share id 7001 and differ in code and time; the "G" record is an hour
        // later, so it is the newer one.
        sql.saveReason(new GpsReason(7001, "L", "2099-01-01 08:00:00"));
        sql.saveReason(new GpsReason(7001, "G", "2099-01-01 09:00:00"));
        LocGpsActivity gps = tap(R.id.gps_loc, LocGpsActivity.class);
        ListView list = (ListView) gps.findViewById(R.id.loclistview);
        Background.until(() -> list.getAdapter() != null);
        // The counter shows how many records were stored.
        assertEquals("2", ((TextView) gps.findViewById(R.id.home_acountmtd)).getText().toString());
        TextView newest = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.reamark);
        TextView older = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.reamark);
        // Newest first: the later "G" record reads "GPS已关闭" and the older "L" record reads
        // "GPS信号弱".
        assertEquals("GPS已关闭", newest.getText().toString());
        assertEquals("GPS信号弱", older.getText().toString());
    }
}
