/*
 * Checks the forced-update path. A stub state that refuses the app's build makes an ordinary
 * HttpDatas.post start UpdateActivity. UpdateActivity then asks for confirmation, downloads the
 * package and hands off to the unknown-sources settings screen. release rewrites the stub's app
 * entry. postFrom sends one request and returns the activity that the reply caused to be started.
 * The second test removes the matching package type, so the download fails and nothing further is
 * started.
 */
package com.lorromex.stransapp.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.JsonObject;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    @Rule
    public StubServerRule server = new StubServerRule();

    /** The server takes a new release and refuses the app's build from now on. */
    private void release(String version, int build) {
        // Setting minBuild equal to the new build means any build below it is refused.
        JsonObject app = server.backend().state().getAsJsonObject("app");
        app.addProperty("version", version);
        app.addProperty("build", build);
        app.addProperty("minBuild", build);
    }

    private Intent postFrom(Activity screen) throws Exception {
        // No user is signed in in this class. Both leading arguments are BaseTools' encoding of
        // the word null.
        String nm = BaseTools.ToBaseString("null");
        JSONObject reply = new JSONObject(HttpDatas.post(nm, nm, "notloginupdatepwd", "{}", screen));
        // isUp "Y" is the reply's update flag; the post itself starts the update screen from the
        // given activity, so the intent is read from it.
        assertEquals("Y", reply.getString("isUp"));
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aRefusedBuildOpensTheUpdateWhichDownloadsTheServersPackage() throws Exception {
        release("5.3.6", 401);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Intent update = postFrom(screen);
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("5.3.6", update.getStringExtra("version"));
        // The build number arrives as the string "401" in the buildid extra, not as an int.
        assertEquals("401", update.getStringExtra("buildid"));

        // Storage write permission is granted before the screen is built, since the package is
        // saved to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity updating = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前版本过低,请升级", shadowOf(ask).getMessage().toString());

        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(Environment.getExternalStorageDirectory(), "StransApp.apk");
        // The settings screen is started only after the download, so waiting for it also waits for
        // the file to be written.
        Background.until(() -> shadowOf(updating).peekNextStartedActivity() != null);
        assertTrue(shadowOf((ProgressDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("最新版本：5.3.6"));
        // The stub serves the package as a short text naming the version and build, so the saved
        // file is compared byte for byte.
        assertEquals("StransApp 5.3.6 build 401", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(updating).getNextStartedActivity().getAction());
    }

    @Test
    public void aServerWithoutThePackageTypeLeavesNothingToDownload() throws Exception {
        release("5.3.6", 401);
        // With a build type the stub offers no package for, the download fails after the user
        // confirms.
        server.backend().state().getAsJsonObject("app").addProperty("buildType", "OTHER");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateActivity updating = Robolectric.buildActivity(UpdateActivity.class, postFrom(
                Robolectric.buildActivity(Activity.class).setup().get())).setup().get();
        Background.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Background.until(() -> "更新失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        // On failure the screen starts nothing, so no install settings screen follows.
        assertEquals(null, shadowOf(updating).getNextStartedActivity());
    }
}
