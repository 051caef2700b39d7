package com.kk.yingyu100k.videos;

import android.app.Application;
import android.net.ConnectivityManager;

import com.kk.yingyu100k.TestServer;
import com.kk.yingyu100k.Waits;
import com.kk.yingyu100k.download.VedioDownloader;
import com.kk.yingyu100k.provider.DownloadProvider;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/** What the video tests share: server, storage, network, download records. */
final class Videos {
    static final String V1 = "http://videos.example/videos/files/v1.mp4";
    static final String V2 = "http://videos.example/videos/files/v2.mp4";

    private Videos() {
    }

    /**
     * Starts the stand-in server; gives this test's app its own request queue, download store and
     * an empty downloader (all are kept in statics for the whole run); Wi-Fi; a fresh storage root.
     */
    static void setUp() {
        TestServer.start();
        TestServer.freshQueue();
        ReflectionHelpers.setStaticField(DownloadProvider.class, "helper", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(VedioDownloader.class, "running")).clear();
        ((Collection<?>) ReflectionHelpers.getStaticField(VedioDownloader.class, "waiting")).clear();
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "storage" + System.nanoTime());
        root.mkdirs();
        ShadowStatFs.registerStats(root, 200000, 100000, 100000);
        SettingsStore.setStoragePath(app, root.getPath());
        AppContext.setStoragePath(root.getPath());
        Waits.network(ConnectivityManager.TYPE_WIFI);
    }

    static void record(String url, String name, int downloaded, int total, boolean paused) {
        DownloadProvider.DownloadInfo info = new DownloadProvider.DownloadInfo();
        info.url = url;
        info.name = name;
        info.downloadedSize = downloaded;
        info.totalSize = total;
        info.paused = paused;
        DownloadProvider.insert(RuntimeEnvironment.getApplication(), info);
    }
}
