package com.lorromex.stransapp.testutil;

import com.lorromex.stransapp.R;

import android.widget.EditText;
import android.widget.TextView;

import android.widget.LinearLayout;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonElement;
import com.lorromex.stransapp.MainActivity;
import com.lorromex.stransapp.activity.LoginActivity;
import com.lorromex.stransapp.bean.WordPlan;
import com.lorromex.stransapp.tools.BaseTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the screens the way the app reaches them. */
public final class Screens {
    /** The phone's IMEI, the second half of the device id the app sends. */
    public static final String IMEI = "861234567890123";

    private Screens() {
    }

    /** The next screen the caller starts (waiting for it), opened with the caller's intent. */
    public static <T extends Activity> T next(Activity caller, Class<T> type) throws Exception {
        Intent intent = awaitStart(caller);
        // Fails the test when the caller started another screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next screen of the app the screen started (its permission requests passed over), or null. */
    public static Intent started(Activity screen) {
        Intent next = shadowOf(screen).peekNextStartedActivity();
        // Intents with no component, such as permission requests, are taken off the list so they
        // cannot hide the next screen.
        while (next != null && next.getComponent() == null) {
            shadowOf(screen).getNextStartedActivity();
            next = shadowOf(screen).peekNextStartedActivity();
        }
        // Taking the intent removes it, so the next call sees the screen after it.
        return next == null ? null : shadowOf(screen).getNextStartedActivity();
    }

    /** Waits until the screen has started another one of the app; returns its intent. */
    public static Intent awaitStart(Activity screen) throws Exception {
        // One-element array: the lambda cannot assign a local, and the intent it takes off the
        // list must be kept.
        Intent[] next = new Intent[1];
        // The value must be kept here, because started has already removed the intent and a second
        // call would not find it.
        Background.until(() -> (next[0] = started(screen)) != null);
        return next[0];
    }

    /**
     * The next request for a result (the starts without one, and permission requests, passed
     * over), left in place; null when there is none. Robolectric keeps the started screens
     * in one list for all activities.
     */
    public static ShadowActivity.IntentForResult pending(Activity caller) {
        ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
        // Plain starts (negative code) and permission requests are consumed, while the request
        // itself is only peeked.
        while (next != null && (next.requestCode < 0 || PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()))) {
            shadowOf(caller).getNextStartedActivityForResult();
            next = shadowOf(caller).peekNextStartedActivityForResult();
        }
        return next;
    }

    /** Waits until the caller has asked for a result (a screen of the app, the camera...); returns the intent. */
    public static Intent awaitRequest(Activity caller) throws Exception {
        Background.until(() -> pending(caller) != null);
        // Still in place, since pending only peeks at the request.
        return pending(caller).intent;
    }

    /** The screen the caller asks for a result (waiting for it), opened with the caller's intent. */
    public static <T extends Activity> T forResult(Activity caller, Class<T> type) throws Exception {
        awaitRequest(caller);
        // Robolectric records this start in both lists.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        Intent plain;
        // Drains the plain list up to this intent, so next and started do not meet it later; plain
        // starts before it are dropped too.
        do {
            plain = shadowOf(caller).getNextStartedActivity(); // it is in the list of started screens too
        } while (plain != null && plain != started.intent);
        // The class comes from the intent, so a subclass of type is opened as itself.
        Class<?> screen = Class.forName(started.intent.getComponent().getClassName());
        assertTrue(screen + " is no " + type, type.isAssignableFrom(screen));
        return Robolectric.buildActivity(screen.asSubclass(type), started.intent).setup().get();
    }

    /** Hands the finished screen's result back to the caller that asked for it. */
    public static void answer(Activity caller, Activity screen) {
        // The screen must have called finish before its result is handed on.
        assertTrue(screen.isFinishing());
        // The caller's request is looked up by this intent, the one the screen was opened with.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The login screen as the splash opens it, on a phone whose driver has accepted the privacy
     * terms and allowed what the app asks (phone id, camera, storage, location), with no saved
     * sign-in.
     */
    public static LoginActivity login(StubServerRule server) throws Exception {
        // The version the stub server currently holds, so the terms count as accepted.
        return login(server, server.backend().state().getAsJsonObject("privacy").get("privacyVersion").getAsString());
    }

    /** As above, the privacy terms accepted in the given version ("" for never). */
    public static LoginActivity login(StubServerRule server, String privacyVersion) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        BaseTools.setPriryVersion(app, privacyVersion);
        // Empty name and password leave no saved sign-in, so the splash goes to the login screen.
        BaseTools.setUserInfo("", "", 2, "", app);
        // A bare Activity stands in for the splash; only the screen it starts matters.
        Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity.onShow(splash, "");
        return next(splash, LoginActivity.class);
    }

    /**
     * Signs in on the login screen with that name and password, as the driver types them and taps
     * 登录; the intent of the screen it goes on to, once the login screen has finished.
     */
    public static Intent signIn(StubServerRule server, String name, String pwd) throws Exception {
        LoginActivity login = login(server);
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.userpwd)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        Intent next = awaitStart(login);
        // The login screen must finish itself once it moves on.
        assertTrue(login.isFinishing());
        return next;
    }

    /**
     * The main screen of a driver who has just signed in: the sign-in and the server's password
     * rules saved on the phone as the login screen saves them, the screen opened as it opens it.
     */
    public static MainActivity main(StubServerRule server, String loginName) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saved first, so the main screen finds the sign-in when it opens.
        server.signIn(loginName);
        List<WordPlan> rules = new ArrayList<>();
        for (JsonElement e : server.backend().state().getAsJsonArray("passwordRules")) {
            rules.add(new WordPlan(e.getAsJsonObject().get("display").getAsString(), e.getAsJsonObject().get("regular").getAsString()));
        }
        BaseTools.setRuleInfo(rules, app);
        Activity login = Robolectric.buildActivity(Activity.class).setup().get();
        // The device id as the app sends it. For example, "uuid,861234567890123".
        MainActivity.onShow(login, rules, server.user(loginName).get("isGrab").getAsString(), "uuid," + IMEI);
        return next(login, MainActivity.class);
    }

    /** Taps the main screen's tab of that title, as the driver does. */
    public static <T extends MainActivity> T tab(T main, String title) {
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Tabs are matched by their shown text, and a tab child that is not a TextView fails
            // the cast.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
                return main;
            }
        }
        throw new AssertionError("no tab " + title);
    }
}
