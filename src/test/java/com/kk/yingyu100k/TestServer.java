package com.kk.yingyu100k;

import java.io.IOException;

import stubserver.StubServer;

/** Starts the stand-in server once for the test run and points the app's URLs at it. */
public final class TestServer {
    private static StubServer server;

    private TestServer() {
    }

    public static synchronized String start() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("yingyu100k.server", server.url());
        return server.url();
    }
}
