/*
 * Stand-in for the maker's downloader library (com.kk.downloader): a small working replacement.
 * A DownloadTask fetches one URL (through UrlBuilder.build) to a file on a worker thread. The bytes go to
 * "<file>.part" first; a task started again continues that part with an HTTP "Range: bytes=N-" request, and
 * the part becomes the file once it is whole. The listener's calls are posted to the main thread; this
 * replacement has no resume() or delete(), so onResume and onDelete are never called.
 */
package com.kk.downloader.task;

import android.os.Handler;
import android.os.Looper;

import com.kk.downloader.listener.DownloadListener;
import com.kk.yingyu100k.utils.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final String filePath;
    private final DownloadListener listener;
    private volatile boolean running;
    private volatile boolean stopRequested;
    private volatile boolean cancelRequested;
    private volatile long downloadedSize;
    private volatile long totalSize;

    public DownloadTask(String url, String filePath, DownloadListener listener) {
        this.url = url;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public boolean isRunning() {
        return running;
    }

    /** Starts (or continues) the download on a worker thread. */
    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        stopRequested = false;
        cancelRequested = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, "DownloadTask").start();
    }

    /** Stops the download and keeps the part fetched; onPause follows. */
    public void pause() {
        stopRequested = true;
    }

    /** Stops the download and removes the part; onCancel follows. */
    public void cancel() {
        if (running) {
            cancelRequested = true;
            stopRequested = true;
        } else {
            partFile().delete();
            notifyStopped(true);
        }
    }

    private File partFile() {
        return new File(filePath + ".part");
    }

    private void fetch() {
        boolean success = false;
        HttpURLConnection conn = null;
        try {
            File part = partFile();
            File parent = part.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long from = part.length();
            conn = (HttpURLConnection) new URL(UrlBuilder.build(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (from > 0) {
                conn.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                from = 0;
            }
            long length = conn.getContentLength();
            totalSize = length < 0 ? -1 : from + length;
            downloadedSize = from;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart(DownloadTask.this);
                }
            });
            int lastPercent = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part, append);
            try {
                byte[] buffer = new byte[8192];
                for (int n; !stopRequested && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    downloadedSize += n;
                    if (totalSize > 0) {
                        final int percent = (int) (downloadedSize * 100 / totalSize);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onProgress(DownloadTask.this, percent);
                                }
                            });
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (stopRequested) {
                running = false;
                if (cancelRequested) {
                    part.delete();
                }
                notifyStopped(cancelRequested);
                return;
            }
            File file = new File(filePath);
            file.delete();
            success = part.renameTo(file);
        } catch (IOException e) {
            success = false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        running = false;
        final boolean result = success;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(DownloadTask.this, result);
            }
        });
    }

    private void notifyStopped(final boolean cancelled) {
        post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    listener.onCancel(DownloadTask.this);
                } else {
                    listener.onPause(DownloadTask.this);
                }
            }
        });
    }

    private static void post(Runnable r) {
        MAIN.post(r);
    }
}
