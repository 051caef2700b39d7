/*
 * Queues video downloads by URL and runs them one after another. start adds a URL to the waiting
 * list; startWaiting moves the oldest one into the running map and starts its DownloadTask;
 * TaskListener's pause and complete callbacks drop that task and call startWaiting again, which
 * keeps the queue moving. The waiting list and running map are static and shared by every
 * instance, and every read or change of them holds the class lock. DownloadProvider updates,
 * broadcasts and task calls happen outside that lock. Each state change goes out as a local
 * broadcast that carries the URL.
 */
package com.kk.yingyu100k.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.downloader.listener.DownloadListener;
import com.kk.downloader.task.DownloadTask;
import com.kk.yingyu100k.data.VideoPathHelper;
import com.kk.yingyu100k.provider.DownloadProvider;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The one video downloader. Started videos wait in a queue and download one at a time to
 * VideoPathHelper.getLocalPath(url); each step is sent as a local broadcast and kept in the
 * video's DownloadProvider record when it has one.
 */
public class VedioDownloader {

    public static final String ACTION_PROGRESS = "com.kk.yingyu100k.action.broadcast_download_vedio_progress";
    public static final String ACTION_PAUSE = "com.kk.yingyu100k.action.broadcast_download_vedio_pause";
    public static final String ACTION_START = "com.kk.yingyu100k.action.broadcast_download_vedio_start";
    public static final String ACTION_FINISHED = "com.kk.yingyu100k.action.broadcast_download_vedio_finished";
    public static final String ACTION_WATTING = "com.kk.yingyu100k.action.broadcast_download_vedio_watting";

    /**
     * The cap checked in startWaiting. With 1, a second started URL stays in waiting until the
     * first one pauses, completes or is deleted.
     */
    private static final int MAX_RUNNING = 1;

    /**
     * Maps each URL to its running task. TaskListener.stopped compares the stored task by
     * identity, so a callback from a task that delete already removed is ignored.
     */
    private static final Map<String, DownloadTask> running = new HashMap<String, DownloadTask>();
    private static final LinkedList<String> waiting = new LinkedList<String>();

    public static synchronized boolean isWaiting(String url) {
        return waiting.contains(url);
    }

    public static synchronized boolean isDownloading(String url) {
        return running.containsKey(url);
    }

    /** Downloading or waiting. */
    public static synchronized boolean isInQueue(String url) {
        return isDownloading(url) || isWaiting(url);
    }

    /** The download writes a part file and names it the video's file once it is whole. */
    public static boolean isDownloaded(String url) {
        return url != null && new File(VideoPathHelper.getLocalPath(url)).isFile();
    }

    /** Queues the video (the waiting broadcast) and starts it when no other download runs. */
    public void start(Context context, String url) {
        Context app = context.getApplicationContext();
        synchronized (VedioDownloader.class) {
            // The check and the add share one lock, so two start calls for the same URL cannot
            // both pass the check and queue it twice.
            if (isInQueue(url) || isDownloaded(url)) {
                return;
            }
            waiting.add(url);
        }
        DownloadProvider.updateState(app, url, false, true);
        send(app, new Intent(ACTION_WATTING).putExtra("url", url));
        startWaiting(app);
    }

    /** Takes a waiting video out of the queue, or stops a running one keeping what it fetched. */
    public void pause(Context context, String url) {
        Context app = context.getApplicationContext();
        DownloadTask task;
        synchronized (VedioDownloader.class) {
            // A waiting URL has no task yet, so it is paused right here with its record and
            // broadcast. A running one is only asked to pause; its onPause callback then does the
            // bookkeeping and starts the next URL.
            if (waiting.remove(url)) {
                task = null;
            } else {
                task = running.get(url);
                if (task == null) {
                    return;
                }
            }
        }
        if (task != null) {
            task.pause();
            return;
        }
        // download_size is read back from the record because a waiting video has no task to ask.
        // It holds what an earlier run stored there.
        DownloadProvider.updateState(app, url, true, false);
        send(app, new Intent(ACTION_PAUSE).putExtra("url", url)
                .putExtra("download_size", DownloadProvider.query(app, url).downloadedSize));
    }

    /** Stops the video's download if any and removes its file and record. */
    public void delete(Context context, String url) {
        Context app = context.getApplicationContext();
        DownloadTask task;
        synchronized (VedioDownloader.class) {
            waiting.remove(url);
            // The task leaves running before it is cancelled. Any later onPause or onComplete from
            // it then finds another task, or none, in stopped and returns early.
            task = running.remove(url);
        }
        if (task != null) {
            task.cancel();
        }
        String path = VideoPathHelper.getLocalPath(url);
        new File(path).delete();
        new File(path + ".part").delete();
        DownloadProvider.delete(app, url);
        // Deleting the running URL frees the single slot, so the next waiting URL starts.
        startWaiting(app);
    }

    private static void startWaiting(Context app) {
        DownloadTask task;
        synchronized (VedioDownloader.class) {
            // Returns when the slot is taken or nothing waits. The task is built and registered
            // inside the lock, but task.start is called only after the lock is released.
            if (running.size() >= MAX_RUNNING || waiting.isEmpty()) {
                return;
            }
            // poll takes the oldest URL, so videos start in the order start queued them.
            String url = waiting.poll();
            task = new DownloadTask(url, VideoPathHelper.getLocalPath(url), new TaskListener(app, url));
            running.put(url, task);
        }
        task.start();
    }

    private static void send(Context app, Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    private static class TaskListener implements DownloadListener {
        private final Context app;
        private final String url;

        TaskListener(Context app, String url) {
            this.app = app;
            this.url = url;
        }

        /** Drops the task from the running set (unless it was already removed) and starts the next. */
        private boolean stopped(DownloadTask task) {
            synchronized (VedioDownloader.class) {
                // This is true only for the task still registered for this URL. Removing it here
                // makes a second stop callback from the same task return false, so the next
                // download is started just once.
                if (running.get(url) != task) {
                    return false;
                }
                running.remove(url);
            }
            return true;
        }

        @Override
        public void onStart(DownloadTask task) {
            DownloadProvider.updateState(app, url, false, false);
            DownloadProvider.updateSize(app, url, (int) task.getDownloadedSize(), (int) task.getTotalSize());
            send(app, new Intent(ACTION_START).putExtra("url", url));
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            send(app, progressIntent(ACTION_PROGRESS, progress, false, false));
        }

        @Override
        public void onPause(DownloadTask task) {
            if (!stopped(task)) {
                return;
            }
            int size = (int) task.getDownloadedSize();
            DownloadProvider.updateSize(app, url, size, (int) task.getTotalSize());
            DownloadProvider.updateState(app, url, true, false);
            send(app, new Intent(ACTION_PAUSE).putExtra("url", url).putExtra("download_size", size));
            startWaiting(app);
        }

        @Override
        public void onComplete(DownloadTask task, boolean success) {
            if (!stopped(task)) {
                return;
            }
            int size = (int) task.getDownloadedSize();
            // On success the total is recorded as the downloaded size. On failure the task's
            // reported total is kept, so the record shows how far the download got.
            DownloadProvider.updateSize(app, url, size, success ? size : (int) task.getTotalSize());
            // A failed download stays as a paused one, to be continued.
            DownloadProvider.updateState(app, url, !success, false);
            // The percentage of the known total, or 0 when the total is not above 0. For example,
            // 30 of 120 bytes gives 30*100/120 = 25, which is sent on failure; success always
            // sends 100.
            int progress = task.getTotalSize() > 0 ? (int) (size * 100 / task.getTotalSize()) : 0;
            send(app, progressIntent(ACTION_FINISHED, success ? 100 : progress, success, !success));
            startWaiting(app);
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

        /**
         * Only onComplete sets finished and faield, and always to opposite values. Progress
         * broadcasts send both as false.
         */
        private Intent progressIntent(String action, int progress, boolean finished, boolean failed) {
            return new Intent(action).putExtra("progress", progress).putExtra("url", url)
                    .putExtra("finished", finished).putExtra("faield", failed);
        }
    }
}
