/*
 * Ties the download broadcast to a file download for as long as the service lives. onCreate
 * registers the receiver and onDestroy unregisters it, so broadcasts sent while the service is not
 * running are not handled. Each broadcast reads the URL extra, builds the target path under the
 * storage root and starts one DownloadTask. That task's listener only logs how the download ended.
 */
package com.kk.yingyu100k.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.kk.downloader.listener.DownloadListener;
import com.kk.downloader.task.DownloadTask;
import com.kk.yingyu100k.utils.AppContext;

/**
 * The app's long-lived part, started once the app is up. While it runs it receives the file
 * download broadcast (sent by the main screen's end prompt) and downloads the file named by
 * param_download_url into the storage folder, <storage>/kkyingyu100k/download/.
 */
public class WorkService extends Service {
    /**
     * Senders must use this exact action and put the URL under EXTRA_DOWNLOAD_URL, the only extra
     * the receiver reads.
     */
    public static final String ACTION_DOWNLOAD_FILE = "com.kk.yingyu100k.action_broadcast_download_file";
    public static final String EXTRA_DOWNLOAD_URL = "param_download_url";

    private final BroadcastReceiver downloadReceiver = new DownloadFileReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered on the service context, so onDestroy must unregister it or
        // the registration leaks.
        registerReceiver(downloadReceiver, new IntentFilter(ACTION_DOWNLOAD_FILE));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the receiver again through onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The file is named after the dispatch URL's "resource" parameter, which names the package. */
    private static String fileName(String url) {
        // Example: a URL ending in "?resource=book12" gives "book12.apk".
        return Uri.parse(url).getQueryParameter("resource") + ".apk";
    }

    private static class DownloadFileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra(EXTRA_DOWNLOAD_URL);
            // The storage root is read through AppContext on each broadcast, so after a storage
            // move, later downloads land in the new root.
            String path = AppContext.getStoragePath() + "/kkyingyu100k/download/" + fileName(url);
            new DownloadTask(url, path, new FileDownloadListener()).start();
        }
    }

    private static class FileDownloadListener implements DownloadListener {
        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onPause(DownloadTask task) {
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
        }

        @Override
        public void onCancel(DownloadTask task) {
        }

        @Override
        public void onDelete(DownloadTask task) {
        }

        @Override
        public void onResume(DownloadTask task) {
        }

        @Override
        public void onComplete(DownloadTask task, boolean success) {
            // Only completion is reported; the other callbacks are left empty.
            Log.i("WorkService", "download " + task.getUrl() + (success ? " saved to " + task.getFilePath() : " failed"));
        }
    }
}
