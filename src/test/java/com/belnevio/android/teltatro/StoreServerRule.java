package com.belnevio.android.teltatro;

import org.junit.rules.ExternalResource;

import stubs.qbon.QbonServer;
import stubs.store.StoreServer;

/**
 * Class rule: starts the stand-in store server on a free port of 127.0.0.1 and points the app at it
 * (the "teltatro.server" setting that the Application applies when Robolectric creates it). Every
 * test class gets the same port: some app classes keep the server address in a static once loaded.
 */
public class StoreServerRule extends ExternalResource {
    private static int port;

    @Override
    protected void before() throws Throwable {
        port = StoreServer.start(port);
        System.setProperty("teltatro.server", "http://127.0.0.1:" + port);
        System.setProperty("teltatro.qbon", "http://127.0.0.1:" + QbonServer.start(0));
    }

    @Override
    protected void after() {
        StoreServer.stop();
        System.clearProperty("teltatro.server");
        QbonServer.stop();
        System.clearProperty("teltatro.qbon");
    }
}
