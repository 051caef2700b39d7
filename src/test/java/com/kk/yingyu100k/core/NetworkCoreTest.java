/*
 * Checks the shared network setup: RequestQueueHolder hands out a single Volley queue per context.
 * A GET sent through it is answered, and the reply is cached under the request URL.
 */
package com.kk.yingyu100k.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.request.RequestQueueHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs with the plain Application, so the app's own start-up code is skipped and the test calls
 * init itself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkCoreTest {
    private static final String PING = "https://api.example/core/ping.txt";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() {
        TestServer.start();
    }

    @Test
    public void oneQueueWhoseCacheHoldsRepliesUnderRequestUrl() throws Exception {
        RequestQueueHolder.init(context);
        RequestQueue queue = RequestQueueHolder.getRequestQueue(context);
        // A second lookup returns the same queue instance.
        assertSame(queue, RequestQueueHolder.getRequestQueue(context));

        final List<String> replies = new ArrayList<String>();
        // The error listener is null, so a failed request shows up only as an empty reply list.
        queue.add(new StringRequest(PING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                replies.add(response);
            }
        }, null));
        // Volley posts replies to the main thread, so the looper is idled between sleeps. The wait
        // is capped at 100 × 50 ms, that is 5 s.
        for (int i = 0; i < 100 && replies.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, replies.size());
        // For a GET, Volley's cache key is the URL, so the cached entry is found by PING.
        assertNotNull(queue.getCache().get(PING));
    }
}
