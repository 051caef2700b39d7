/*
 * Stand-in for the maker's downloader library (com.kk.downloader): a small working replacement.
 * The listener of a DownloadTask; every call arrives on the main thread.
 */
package com.kk.downloader.listener;

import com.kk.downloader.task.DownloadTask;

public interface DownloadListener {
    /** The connection is open and bytes start to flow. */
    void onStart(DownloadTask task);

    /** The task stopped after pause(); the part already fetched stays on disk. */
    void onPause(DownloadTask task);

    /** Percent done, 0-100, sent each time it changes. */
    void onProgress(DownloadTask task, int progress);

    /** The task stopped after cancel(); the part fetched was removed. */
    void onCancel(DownloadTask task);

    /** The library's delete() removed the file; this replacement never calls it. */
    void onDelete(DownloadTask task);

    /** The library's resume() started the task again; this replacement never calls it (start() again continues). */
    void onResume(DownloadTask task);

    /** The task ended: the whole file is at getFilePath() (true), or it failed (false). */
    void onComplete(DownloadTask task, boolean success);
}
