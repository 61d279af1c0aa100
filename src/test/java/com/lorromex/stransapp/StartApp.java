package com.lorromex.stransapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.lorromex.stransapp.testutil.StubServerRule;
import com.lorromex.stransapp.tools.BaseTools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does: the launcher activity with the stand-in backend running. The
 * app goes on as on a phone whose user allows what it asks; each screen it shows is printed and
 * drawn to target/screens/NN-Screen.png. It stops when the app waits for the user. With
 * -Drun.account=NAME the phone has signed in as that seeded driver before (the login screen then
 * signs in by itself). Not a test: run it with
 * mvn -B test -Dtest=StartApp -Drun.account=driver01
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        // Empty means no earlier sign-in, so the app starts as on a fresh phone.
        String account = System.getProperty("run.account", "");
        if (!account.isEmpty()) {
            server.signIn(account);
            // Hands setPriryVersion the backend's current privacyVersion, as a phone that had
            // signed in would already hold it.
            BaseTools.setPriryVersion(RuntimeEnvironment.getApplication(),
                    server.backend().state().getAsJsonObject("privacy").get("privacyVersion").getAsString());
        }
        // Granted before the first screen, as on a phone where it was allowed earlier.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent next = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        // At most 12 screens, so screens that keep starting one another still come to an end.
        for (int shown = 1; next != null && shown <= 12; shown++) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            next = null;
            // Up to 400 rounds of 100 ms of app time, about 40 s, for the screen to start the next
            // one.
            for (int waited = 0; next == null && waited < 400; waited++) {
                allowWhatIsAsked(screen);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Real time for the app's background threads, which moving the main looper's clock
                // does not advance.
                Thread.sleep(20);
                next = shadowOf(screen).getNextStartedActivity();
                // An intent with no component is for another app. It is printed and not followed.
                if (next != null && next.getComponent() == null) {
                    System.out.println("  asks another app: " + next);
                    next = null;
                }
            }
            String name = screen.getClass().getSimpleName();
            System.out.println("screen " + shown + ": " + name);
            View root = screen.getWindow().getDecorView();
            // At least 1×1, because a bitmap cannot have a zero side when the window was never
            // laid out.
            Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", shown, name)))) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    private ShadowActivity.PermissionsRequest answered;

    /** Answers a permission request as a user tapping "allow". */
    private void allowWhatIsAsked(Activity screen) {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // The same request stays the last one while the loop polls, so each request is answered
        // only once.
        if (request != null && request != answered) {
            answered = request;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            // All zeros, which is PERMISSION_GRANTED for every permission asked.
            int[] granted = new int[request.requestedPermissions.length];
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
    }
}
