package com.lorromex.stransapp.testutil;

import com.google.gson.JsonElement;
import com.lorromex.stransapp.tools.BaseTools;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import stubserver.Backend;
import stubserver.StubServer;

/** Runs the stand-in backend, freshly seeded, on the port BuildConfig names, around each test. */
public class StubServerRule extends ExternalResource {
    private StubServer server;

    @Override
    protected void before() throws Throwable {
        server = new StubServer(StubServer.PORT, Backend.seeded());
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public Backend backend() {
        return server.backend();
    }

    /** Saves the driver's sign-in on the device, as the login screen does. */
    public void signIn(String loginName) {
        for (JsonElement u : backend().state().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("loginName").getAsString().equals(loginName)) {
                BaseTools.setUserInfo(loginName, u.getAsJsonObject().get("pwd").getAsString(), 1, "",
                        RuntimeEnvironment.getApplication(), "0");
            }
        }
    }
}
