package com.belnevio.android.teltatro;

import org.junit.rules.ExternalResource;

import stubs.store.StoreServer;

/**
 * Class rule: starts the stand-in store server on a free port of 127.0.0.1 and points the app at it
 * (the "teltatro.server" setting that the Application applies when Robolectric creates it).
 */
public class StoreServerRule extends ExternalResource {
    @Override
    protected void before() throws Throwable {
        System.setProperty("teltatro.server", "http://127.0.0.1:" + StoreServer.start(0));
    }

    @Override
    protected void after() {
        StoreServer.stop();
        System.clearProperty("teltatro.server");
    }
}
