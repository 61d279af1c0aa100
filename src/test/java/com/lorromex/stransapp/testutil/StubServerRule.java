package com.lorromex.stransapp.testutil;

import android.support.v4.content.FileProvider;

import com.google.gson.JsonElement;
import com.lorromex.stransapp.BuildConfig;
import com.google.gson.JsonObject;
import com.lorromex.stransapp.manager.AppContext;
import com.lorromex.stransapp.tools.BaseTools;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Base64;
import java.util.Map;

import stubserver.Backend;
import stubserver.StubServer;

/**
 * Runs the stand-in backend, freshly seeded, around each test, on the port BuildConfig points the
 * app at (the pom's stub.host; another can be given with -Dstub.host=127.0.0.1:PORT).
 */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        // the app's FileProvider keeps the folders it read first in a static cache: an earlier test's
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        server = new StubServer(Integer.parseInt(BuildConfig.WEB_HOST.split(":")[1]), Backend.seeded());
        server.start();
    }

    @Override
    protected void after() {
        // a screen's request still being answered would post its reply into the next test
        try {
            server.awaitQuiet(250, 5000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the runner; the server is still stopped below.
            Thread.currentThread().interrupt();
        }
        server.stop();
        // the device id a test's sign-in left for the track upload
        AppContext.clientCid = "";
    }

    public Backend backend() {
        return server.backend();
    }

    /** The stored record of a driver. */
    public JsonObject user(String loginName) {
        // An unknown name throws instead of returning null.
        for (JsonElement u : backend().state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                return u.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException(loginName);
    }

    /** Saves the driver's sign-in on the device, as the login screen does. */
    public void signIn(String loginName) {
        // Saves the stored password, so the app signs in as this record.
        BaseTools.setUserInfo(loginName, user(loginName).get("pwd").getAsString(), 1, "",
                RuntimeEnvironment.getApplication(), "0");
    }

    /** The last SMS code the stand-in "sent" to the phone, as the driver reads it there; null for none. */
    public String smsCode(String phone) {
        String code = null;
        // Every match overwrites code, so the last SMS to that phone in the outbox wins.
        for (JsonElement e : backend().state().getAsJsonArray("smsOutbox")) {
            JsonObject sms = e.getAsJsonObject();
            if (sms.get("phone").getAsString().equals(phone)) {
                code = sms.get("code").getAsString();
            }
        }
        return code;
    }

    /** The picture of the face the face service has registered for that ID number (JPEG). */
    public byte[] face(String idCard) {
        for (JsonElement e : backend().state().getAsJsonArray("faces")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(idCard)) {
                // Held as Base64 text in the JSON state; the basic decoder throws on text with
                // line breaks.
                return Base64.getDecoder().decode(e.getAsJsonObject().get("image").getAsString());
            }
        }
        throw new IllegalArgumentException(idCard);
    }
}
