package com.kk.yingyu100k.picture;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Helpers of the picture-book tests. */
final class Picture {
    private Picture() {
    }

    /** Runs the main looper until done (replies of the server and the workers arrive there). */
    static void until(Callable<Boolean> done) throws Exception {
        until(0, done);
    }

    /** The same, letting the app's clock run on by step ms each round (frames, animations, playback). */
    static void until(long step, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            if (done.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** type: a ConnectivityManager.TYPE_*. */
    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Room on the download storage (in MB) as StatFs reports it; gone packages of earlier tests. */
    static void storage(int freeMegabytes, String... resNames) {
        ShadowStatFs.registerStats(AppContext.getStoragePath(), 1024 * 1024, freeMegabytes * 256,
                freeMegabytes * 256);
        for (String res : resNames) {
            AppInfoUtils.deleteFile(new File(PictureBookDownloader.getPackagePath(res)));
            new File(PictureBookDownloader.getRootPath() + "download/" + res + ".zip.part").delete();
        }
    }
}
