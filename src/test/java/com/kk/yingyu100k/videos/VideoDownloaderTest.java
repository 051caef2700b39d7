/*
 * Runs one VedioDownloader against two videos and records every local broadcast it sends as "step
 * file" in seen, which is then compared as a whole to pin the order of events. V2 is queued behind
 * V1, paused while waiting and later started again, and its DownloadProvider record is checked
 * after each step.
 */
package com.kk.yingyu100k.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The one video downloader: one download at a time, the rest wait; a waiting one can be taken out. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloaderTest {
    private final List<String> seen = new ArrayList<String>();

    @Before
    public void setUp() {
        Videos.setUp();
    }

    @Test
    public void videosDownloadOneAtATimeAndAWaitingOneCanBePaused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        // Step names are the action suffixes as the downloader spells them, including watting.
        for (String step : new String[] {"watting", "start", "pause", "finished"}) {
            filter.addAction("com.kk.yingyu100k.action.broadcast_download_vedio_" + step);
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String url = intent.getStringExtra("url");
                // Keeps only what follows the last underscore and the last slash, e.g. an action
                // ending _start with a url ending /v1.mp4 gives "start v1.mp4".
                seen.add(intent.getAction().replaceAll(".*_", "") + " " + url.replaceAll(".*/", ""));
            }
        };
        // Registered before any start so the first watting broadcasts are caught.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter);
        try {
            Videos.record(Videos.V2, "The Alphabet Song", 0, 4947, false);
            VedioDownloader downloader = new VedioDownloader();
            downloader.start(app, Videos.V1);
            downloader.start(app, Videos.V2);
            assertTrue(VedioDownloader.isDownloading(Videos.V1));
            assertTrue(VedioDownloader.isWaiting(Videos.V2));
            // Pausing a waiting video drops it from the queue and marks its record paused without
            // it ever starting.
            downloader.pause(app, Videos.V2);
            assertFalse(VedioDownloader.isInQueue(Videos.V2));
            assertTrue(DownloadProvider.query(app, Videos.V2).paused);
            Waits.until(() -> seen.contains("finished v1.mp4"));
            // Both videos announce waiting, V2's pause comes before V1 starts, and V2 never starts
            // in this round.
            assertEquals("[watting v1.mp4, watting v2.mp4, pause v2.mp4, start v1.mp4, finished v1.mp4]",
                    seen.toString());
            assertFalse(VedioDownloader.isInQueue(Videos.V2));

            downloader.start(app, Videos.V2);
            Waits.until(() -> VedioDownloader.isDownloaded(Videos.V2));
            // Starting V2 again clears the paused flag and runs it to its full 4947.
            assertFalse(DownloadProvider.query(app, Videos.V2).paused);
            assertEquals(4947, DownloadProvider.query(app, Videos.V2).downloadedSize);
        } finally {
            // Unregistering in finally keeps the receiver from outliving a failed test.
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
    }
}
