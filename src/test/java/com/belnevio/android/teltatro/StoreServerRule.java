package com.belnevio.android.teltatro;

import org.junit.rules.ExternalResource;

import stubs.push.PushServer;
import stubs.qbon.QbonServer;
import stubs.store.StoreServer;

/**
 * Class rule: starts the stand-in store server, with the sign-in and shop stand-ins on its port, on a
 * free port of 127.0.0.1 and points the app and its Teltatro SDK at it (the "teltatro.server" setting
 * that the Application applies when Robolectric creates it; "teltatro.server.key" is the public key the
 * app encrypts its session request with, "teltatro.server.deskey" the key of its download addresses). Every
 * test class gets the same port: some app classes keep the server address in a static once loaded.
 */
public class StoreServerRule extends ExternalResource {
    private static int port;

    @Override
    protected void before() throws Throwable {
        port = StoreServer.start(port);
        System.setProperty("teltatro.server", "http://127.0.0.1:" + port);
        System.setProperty("teltatro.server.key", StoreServer.publicKey());
        System.setProperty("teltatro.server.deskey", StoreServer.downloadKey());
        // the push server and PNS host stand-in: the push/config.ini it writes, and the PNS base
        System.setProperty("teltatro.push.config", PushServer.start().getPath());
        System.setProperty("teltatro.pns", PushServer.base());
        System.setProperty("teltatro.qbon", "http://127.0.0.1:" + QbonServer.start(0));
    }

    @Override
    protected void after() {
        StoreServer.stop();
        System.clearProperty("teltatro.server");
        System.clearProperty("teltatro.server.key");
        System.clearProperty("teltatro.server.deskey");
        PushServer.stop();
        System.clearProperty("teltatro.push.config");
        System.clearProperty("teltatro.pns");
        QbonServer.stop();
        System.clearProperty("teltatro.qbon");
    }
}
