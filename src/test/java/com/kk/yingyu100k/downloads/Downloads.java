/*
 * Shared test support for the download tests. setUp starts the test server, makes a fresh cache
 * folder the storage in use with room to spare, reports Wi-Fi, and clears the broadcast log. Once
 * per run it registers a local receiver that writes each download or delete broadcast into seen,
 * so tests can check their order. until polls a condition while idling the main looper, and answer
 * taps a button in the latest dialog and idles.
 */
package com.kk.yingyu100k.downloads;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the download tests share: a storage root, the network, the broadcasts seen, waiting. */
final class Downloads {
    /** "action_suffix resName [step|result]" of every download/delete broadcast, in order. */
    static final List<String> seen = new ArrayList<String>();
    /**
     * Guards the one-time receiver registration, because the manager and the seen list outlive
     * each test.
     */
    private static boolean listening;

    private Downloads() {
    }

    /** Starts the stand-in server, puts the packages under a fresh root with room, on Wi-Fi. */
    static File setUp() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // System.nanoTime in the name gives each test its own empty root, so files from earlier
        // tests are not found.
        File root = new File(app.getCacheDir(), "storage" + System.nanoTime());
        root.mkdirs();
        useStorage(root, 100000);
        network(ConnectivityManager.TYPE_WIFI);
        // Cleared on every setUp, so index-based checks count only this test's broadcasts.
        seen.clear();
        if (listening) {
            return root;
        }
        // LocalBroadcastManager is one instance for the whole run: listen once.
        listening = true;
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] { "download_waiting", "download_start", "download_step", "download_pauseing",
                "download_paused", "download_finished", "delete_start", "delete_finished" }) {
            filter.addAction("com.kk.yingyu100k.action.broadcast_" + action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the shared prefix, so "...broadcast_download_step" is logged as
                // "download_step".
                String name = intent.getAction().substring("com.kk.yingyu100k.action.broadcast_".length());
                // Delete broadcasts carry the resource in the delete extra and download broadcasts
                // in the resname extra.
                String res = intent.hasExtra("param_delete_param") ? intent.getStringExtra("param_delete_param")
                        : intent.getStringExtra("param_download_resname");
                // At most one suffix is taken, in this order: step, then download result, then
                // delete result. For example, a step broadcast of 100 is logged as "download_step
                // book_pep_3a 100".
                String extra = intent.hasExtra("param_download_step") ? " " + intent.getIntExtra("param_download_step", 0)
                        : intent.hasExtra("param_download_result") ? " " + intent.getBooleanExtra("param_download_result", false)
                        : intent.hasExtra("param_delete_result") ? " " + intent.getBooleanExtra("param_delete_result", false)
                        : "";
                seen.add(name + " " + res + extra);
            }
        }, filter);
        return root;
    }

    /** Makes root the storage in use, with availableBlocks blocks of 4 KiB free. */
    static void useStorage(File root, int availableBlocks) {
        room(root, availableBlocks);
        SettingsStore.setStoragePath(RuntimeEnvironment.getApplication(), root.getPath());
        AppContext.setStoragePath(root.getPath());
    }

    /** Gives root availableBlocks blocks of 4 KiB free. */
    static void room(File root, int availableBlocks) {
        // Arguments are total blocks (200000), free blocks and available blocks. Free and
        // available get the same count.
        ShadowStatFs.registerStats(root, 200000, availableBlocks, availableBlocks);
    }

    /** type: a ConnectivityManager.TYPE_*. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected active network of the given type. The tests use Wi-Fi by default and
        // mobile data to trigger the confirm dialog.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Polls done until it returns true, failing after 15 seconds with the broadcasts seen so far.
     * Exceptions thrown by done propagate.
     */
    static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Queued main-looper work is run before each check, because download callbacks post
            // their UI updates there.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out; broadcasts: " + seen);
            }
            // The short sleep gives background download threads time to progress between checks.
            Thread.sleep(20);
        }
    }

    /** Taps "yes" (true) or "no" in the latest ConfirmDialog. */
    static void answer(boolean yes) {
        // Idles afterwards, so the button's effects have taken place by the time the caller checks
        // anything.
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.button_ok : R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
