/*
 * Robolectric tests for the screen that shows the user agreement in a WebView. open launches it
 * through onShow with a page address. One test passes the address the stub backend holds, checks
 * the title and the URL that was loaded, then fetches that URL to confirm the stub serves the
 * page. The other passes an empty address and expects nothing to load.
 */
package com.lorromex.stransapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorromex.stransapp.BuildConfig;
import com.lorromex.stransapp.R;
import com.lorromex.stransapp.testutil.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SecretActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The activity passed to onShow only receives the start request; the recorded intent builds
     * the screen.
     */
    private SecretActivity open(String address) {
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        SecretActivity.onShow(login, address);
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(SecretActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAgreementPageTheServerServes() throws Exception {
        String address = server.backend().state().getAsJsonObject("privacy").get("address").getAsString();
        SecretActivity screen = open(address);

        assertEquals("用户授权协议", ((TextView) screen.findViewById(R.id.title_text)).getText().toString());
        String url = shadowOf((WebView) screen.findViewById(R.id.secret_webview)).getLastLoadedUrl();
        // The expected URL is fixed apart from BuildConfig.WEB_HOST, so it pins down how the
        // screen joins the stored address to the host.
        assertEquals("http://" + BuildConfig.WEB_HOST + "/transAppPc/privacy/agreement.html", url);
        // The page is fetched over HTTP from the stub server and must contain the agreement's
        // title.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("用户授权协议"));
        }
    }

    @Test
    public void loadsNothingWithoutAnAddress() {
        SecretActivity screen = open("");
        // With an empty address the WebView's last loaded URL stays null.
        assertNull(shadowOf((WebView) screen.findViewById(R.id.secret_webview)).getLastLoadedUrl());
    }
}
