package com.lorromex.stransapp.testutil;

import org.junit.rules.ExternalResource;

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
}
