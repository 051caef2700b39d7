/*
 * Test helper that drives Robolectric's paused main looper while background work or the local
 * server runs. until polls a condition and drains queued main-thread tasks before each check.
 * network sets the shadow ConnectivityManager's active network, so code that asks for connectivity
 * sees the state the test chose.
 */
package com.kk.yingyu100k;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.Callable;

/** Runs the main looper until the worker threads' or the server's answer has been handled. */
public final class Waits {
    private Waits() {
    }

    /**
     * Idles the looper before each call to done, so a result posted to the main thread has been
     * handled before it is checked. The condition is polled about every 20 ms, and the test fails
     * once 15 s have passed.
     */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** type: a ConnectivityManager.TYPE_*, or -1 for no network. */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network to null, as when the device is offline. Any
        // other type installs a connected info of that type; for example,
        // network(ConnectivityManager.TYPE_WIFI) reports Wi-Fi as connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
