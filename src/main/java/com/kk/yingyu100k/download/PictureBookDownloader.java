package com.kk.yingyu100k.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.kk.downloader.listener.DownloadListener;
import com.kk.downloader.task.DownloadTask;
import com.kk.yingyu100k.AppConfig;
import com.kk.yingyu100k.provider.DownloadRecords;
import com.kk.yingyu100k.utils.AppContext;
import com.kk.yingyu100k.utils.AppInfoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads, pauses, continues, updates and deletes the app's packages: picture books (TYPE_PICTURE),
 * textbooks (TYPE_BOOK) and dictionaries (TYPE_DICT). One package downloads at a time, the others wait
 * in a queue. Every change is told with LocalBroadcastManager:
 * com.kk.yingyu100k.action.broadcast_download_{waiting,start,step,pauseing,paused,finished} with the extras
 * param_download_resname, param_download_step (percent) and param_download_result (boolean), and
 * com.kk.yingyu100k.action.broadcast_delete_{start,finished} with param_delete_param (the resource name) and
 * param_delete_result. All methods are called on the main thread.
 *
 * PACKAGE FORMAT (what the readers of a package rely on):
 * - URL: http://resupgrade.vendor.example/client/dispatch.do?app=kkyingyu100k&resource=RESNAME&channel=CHANNEL
 *   &versionCode=CODE (through UrlBuilder); the stand-in server answers with stubs/server/data/downloads/RESNAME.zip.
 * - The package is a zip. It is fetched to <storage>/kkyingyu100k/download/RESNAME.zip (".part" while incomplete,
 *   continued with Range) and unpacked into the folder getPackagePath(RESNAME) = <storage>/kkyingyu100k/RESNAME/,
 *   which appears whole once unpacking is done (isDownloaded); then the zip is removed.
 * - Files in that folder (UTF-8 text):
 *   dictionaries "dictionary" (English-Chinese), "dictionary_synonym", "dictionary_sentence": words.txt, one line
 *     per word: word TAB text (the meaning, the synonyms/antonyms, or bilingual example sentences; a line break
 *     inside the text is written as the two characters \n).
 *   textbooks (BookResource.resName): pages.json, a JSON array of pages in reading order:
 *     {"page": 1-based page (a chapter holds its firstPage..lastPage), "image": "page png in the folder",
 *     "items": [{"text", "translation", "audio": "mp3 in the folder", "left", "top", "right", "bottom": the
 *     area on the page, fractions 0..1}]}.
 *   picture books (PictureInfo.resource): sentences.json, a JSON array in reading order:
 *     {"page": 1-based page, "startTime": ms into the book's audio, "text", "translation"}, and the page images
 *     N.png (N = page). The book's audio is not in the package (DataRequester.download fetches it).
 */
public class PictureBookDownloader {
    public static final int TYPE_BOOK = 1;
    public static final int TYPE_PICTURE = 2;
    public static final int TYPE_DICT = 3;

    private static final String ACTION = "com.kk.yingyu100k.action.broadcast_";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Job current;
    private static final LinkedList<Job> waiting = new LinkedList<Job>();
    private static final List<String> deleting = new ArrayList<String>();
    private static final Set<String> opening = new HashSet<String>();

    private static class Job implements DownloadListener {
        final Context context;
        final int type;
        final String resName;
        final String url;
        DownloadTask task;
        boolean stopping;

        Job(Context context, int type, String resName, String url) {
            this.context = context.getApplicationContext();
            this.type = type;
            this.resName = resName;
            this.url = url;
        }

        @Override
        public void onStart(DownloadTask task) {
        }

        @Override
        public void onPause(DownloadTask task) {
            paused(this);
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            if (current == this) {
                Intent intent = intent("download_step", resName);
                intent.putExtra("param_download_step", progress);
                send(context, intent);
            }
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
            if (current != this) {
                return;
            }
            current = null;
            if (success) {
                unpack(context, type, resName);
            } else {
                setRecord(context, type, resName, 3, true);
                finished(context, resName, false);
            }
            startNext();
        }
    }

    /** <storage>/kkyingyu100k/ */
    public static String getRootPath() {
        return AppContext.getStoragePath() + "/kkyingyu100k/";
    }

    /** The folder a downloaded package is unpacked into. */
    public static String getPackagePath(String resName) {
        return getRootPath() + resName;
    }

    private static File packageFile(String resName) {
        return new File(getRootPath() + "download/" + resName + ".zip");
    }

    /** The package's part while it is incomplete. */
    public static File partFile(String resName) {
        return new File(packageFile(resName).getPath() + ".part");
    }

    /**
     * Queues a package. update: fetch it again although it is on disk (a newer package); url: where to fetch
     * it, empty for the dispatch URL of resName. A package already queued is left as it is; one still
     * pausing is queued again and starts once its pause is done.
     */
    public static void download(Context context, int type, String resName, boolean update, String url) {
        if (TextUtils.isEmpty(resName) || (isDownloading(resName) && !current.stopping) || isWaiting(resName)
                || deleting.contains(resName) || opening.contains(resName)
                || (!update && isDownloaded(type, resName))) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            url = "http://resupgrade.vendor.example/client/dispatch.do?app=kkyingyu100k&resource=" + resName
                    + "&channel=" + AppInfoUtils.getChannel(context) + "&versionCode=" + AppConfig.VERSION_CODE;
        }
        Job job = new Job(context, type, resName, url);
        setRecord(context, type, resName, -1, false);
        waiting.add(job);
        send(job.context, intent("download_waiting", resName));
        if (current == null) {
            startNext();
        }
    }

    private static void startNext() {
        if (current != null || waiting.isEmpty()) {
            return;
        }
        Job job = waiting.removeFirst();
        current = job;
        setRecord(job.context, job.type, job.resName, 2, false);
        send(job.context, intent("download_start", job.resName));
        job.task = new DownloadTask(job.url, packageFile(job.resName).getPath(), job);
        job.task.start();
    }

    /** Pauses the running download of resName, or takes it out of the queue. */
    public static void pause(String resName) {
        if (isDownloading(resName) && !current.stopping) {
            send(current.context, intent("download_pauseing", resName));
            current.stopping = true;
            current.task.pause();
        } else {
            for (Job job : waiting) {
                if (job.resName.equals(resName)) {
                    waiting.remove(job);
                    paused(job);
                    break;
                }
            }
        }
    }

    private static void paused(Job job) {
        if (current == job) {
            current = null;
        }
        setRecord(job.context, job.type, job.resName, 3, true);
        send(job.context, intent("download_paused", job.resName));
        startNext();
    }

    /** Stops any download of resName and removes its package, its part and (picture books) its record. */
    public static void delete(Context context, final int type, final String resName) {
        if (deleting.contains(resName)) {
            return;
        }
        final Context app = context.getApplicationContext();
        for (Job job : waiting) {
            if (job.resName.equals(resName)) {
                waiting.remove(job);
                break;
            }
        }
        if (isDownloading(resName)) {
            current.task.cancel();
            current = null;
            startNext();
        }
        deleting.add(resName);
        Intent start = new Intent(ACTION + "delete_start");
        start.putExtra("param_delete_param", resName);
        send(app, start);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(getPackagePath(resName));
                AppInfoUtils.deleteFile(dir);
                AppInfoUtils.deleteFile(packageFile(resName));
                partFile(resName).delete();
                final boolean result = !dir.exists();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        deleting.remove(resName);
                        if (type == TYPE_PICTURE && result) {
                            DownloadRecords.delete(app, resName);
                        }
                        Intent done = new Intent(ACTION + "delete_finished");
                        done.putExtra("param_delete_param", resName);
                        done.putExtra("param_delete_result", result);
                        send(app, done);
                    }
                });
            }
        }).start();
    }

    private static void unpack(final Context context, final int type, final String resName) {
        opening.add(resName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean result = unzip(packageFile(resName), new File(getPackagePath(resName)));
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        opening.remove(resName);
                        setRecord(context, type, resName, result ? 4 : 3, !result);
                        finished(context, resName, result);
                    }
                });
            }
        }).start();
    }

    /** Unpacks into a side folder, then swaps it in for the old package, so the folder appears whole. */
    private static boolean unzip(File zip, File target) {
        File sideDir = new File(target.getPath() + ".tmp");
        AppInfoUtils.deleteFile(sideDir);
        byte[] buffer = new byte[8192];
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                    File out = new File(sideDir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            AppInfoUtils.deleteFile(sideDir);
            return false;
        }
        AppInfoUtils.deleteFile(target);
        boolean ok = sideDir.renameTo(target);
        if (ok) {
            zip.delete();
        }
        return ok;
    }

    private static void finished(Context context, String resName, boolean result) {
        Intent intent = intent("download_finished", resName);
        intent.putExtra("param_download_result", result);
        send(context, intent);
    }

    private static void setRecord(Context context, int type, String resName, int status, boolean paused) {
        if (type == TYPE_PICTURE) {
            DownloadRecords.DownloadRecord record = DownloadRecords.query(context, resName);
            if (!TextUtils.isEmpty(record.resource)) {
                record.status = status;
                record.isPaused = paused;
                DownloadRecords.update(context, resName, record);
            }
        }
    }

    private static Intent intent(String action, String resName) {
        Intent intent = new Intent(ACTION + action);
        intent.putExtra("param_download_resname", resName);
        return intent;
    }

    private static void send(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isDownloading(String resName) {
        return current != null && current.resName.equals(resName);
    }

    public static boolean isWaiting(String resName) {
        for (Job job : waiting) {
            if (job.resName.equals(resName)) {
                return true;
            }
        }
        return false;
    }

    /** Being unpacked. */
    public static boolean isOpening(String resName) {
        return opening.contains(resName);
    }

    public static boolean isDeleting(String resName) {
        return deleting.contains(resName);
    }

    /** The package folder is on disk. */
    public static boolean isDownloaded(int type, String resName) {
        return new File(getPackagePath(resName)).isDirectory();
    }

    /** A whole package file lies on disk, not yet unpacked (unpacking was cut off). */
    public static boolean isReady(int type, String resName) {
        return packageFile(resName).isFile() && !isOpening(resName) && !isDownloading(resName);
    }

    /** Unpacks a package left ready on disk; true while that goes on. */
    public static boolean checkReady(Context context, int type, String resName) {
        if (isReady(type, resName)) {
            unpack(context.getApplicationContext(), type, resName);
            return true;
        }
        return false;
    }

    /** Stopped part-way: a part is on disk (or the record says paused) and it is not queued. */
    public static boolean isPaused(Context context, String resName) {
        if (isDownloading(resName) || isWaiting(resName)) {
            return false;
        }
        return partFile(resName).exists()
                || DownloadRecords.query(context, resName).isPaused;
    }

    public static List<String> getDownloadingList() {
        List<String> list = new ArrayList<String>();
        if (current != null) {
            list.add(current.resName);
        }
        for (Job job : waiting) {
            list.add(job.resName);
        }
        return list;
    }

    public static List<String> getDeletingList() {
        return new ArrayList<String>(deleting);
    }
}
