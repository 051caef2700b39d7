package com.kk.yingyu100k;

import com.kk.yingyu100k.request.RequestQueueHolder;

import org.robolectric.util.ReflectionHelpers;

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

    /**
     * The app's one request queue lives as long as the test process, but each test has its own app and
     * cache folder, and a request finishes only when its answer is delivered on the main looper, which
     * each test clears: start each test on a queue (and disk cache) of its own app, so that an answer
     * lost with an earlier test holds back no identical request.
     */
    public static void freshQueue() {
        ReflectionHelpers.setStaticField(RequestQueueHolder.class, "requestQueue", null);
    }
}
