package com.kk.yingyu100k.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;

import com.kk.yingyu100k.download.PictureBookDownloader;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.worker.db.BookDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Facts about the app, its process and the device. */
public class AppInfoUtils {
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** True when this process is the app's main process (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return false;
    }

    /** True on Xiaomi's MIUI (its version property is set). */
    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return version != null && version.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** The channel from the manifest meta-data UMENG_CHANNEL, "" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object channel = metaData.get(CHANNEL_KEY);
                if (channel != null) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // no channel
        }
        return "";
    }

    /** The name of the mobile network operator, "" when unknown. */
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    /**
     * Whether a package may be downloaded now: it is not being deleted, and the storage in use keeps
     * 64 MiB free (the room a storage move keeps too).
     */
    public static boolean canDownload(Context context, String resName) {
        return resName != null && resName.length() > 0 && !PictureBookDownloader.isDeleting(resName)
                && StorageUtils.hasEnoughSpace(context, 64L * 1024 * 1024);
    }

    /** Bytes taken by a file, or by all files under a folder. */
    public static long getDirectorySize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirectorySize(child);
            }
        }
        return size;
    }

    /** Free bytes the app may use on the storage holding path. */
    public static long getAvailableSize(String path) {
        return new StatFs(path).getAvailableBytes();
    }

    /** Deletes a file, or a folder with all it holds; true when nothing is left. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Copies a folder with all it holds to dst (made when missing); false when any file fails. */
    public static boolean copyDirectory(String src, String dst) {
        File from = new File(src);
        File to = new File(dst);
        if (from.isFile()) {
            try {
                InputStream in = new FileInputStream(from);
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        File[] children = from.listFiles();
        if (children == null || !(to.isDirectory() || to.mkdirs())) {
            return false;
        }
        for (File child : children) {
            if (!copyDirectory(child.getPath(), new File(to, child.getName()).getPath())) {
                return false;
            }
        }
        return true;
    }

    /** Whether a user is logged in (UserManager keeps one). */
    public static boolean isLoggedIn() {
        return AppContext.getUserInfo() != null;
    }

    /** Opens the URL outside the app: the browser, store or download the system picks (ACTION_VIEW). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The level gate: true only when the current book's press needs a level the app has reached,
     * both as the book database holds them. False with no book or an unknown one.
     */
    public static boolean isLevelReached(Context context) {
        BookDatabase db = BookDatabase.getInstance("bookyingyu_primary");
        int pressLevel = db.queryPressLevel(SettingsStore.getBookId(context));
        return pressLevel >= 0 && pressLevel <= db.queryReachedLevel();
    }

    /** isLevelReached for the current book, on the application. */
    public static boolean isPressLevelReached() {
        return isLevelReached(AppContext.application);
    }

    private static final Handler TRACKING_HANDLER = new Handler(Looper.getMainLooper());
    private static Runnable restReminder;

    /**
     * Starts timing the app's stay in the foreground: after the given minutes without a stop, a rest
     * reminder is shown.
     */
    public static void startTracking(Context context, final int minutes) {
        stopTracking(context);
        final Context appContext = context.getApplicationContext();
        restReminder = new Runnable() {
            @Override
            public void run() {
                restReminder = null;
                Toast.makeText(appContext, appContext.getString(R.string.sys_prompt_content, minutes),
                        Toast.LENGTH_LONG).show();
            }
        };
        TRACKING_HANDLER.postDelayed(restReminder, minutes * 60 * 1000L);
    }

    /** Stops the timing; a reminder not yet shown is dropped. */
    public static void stopTracking(Context context) {
        if (restReminder != null) {
            TRACKING_HANDLER.removeCallbacks(restReminder);
            restReminder = null;
        }
    }

    /** An ad SDK event (e.g. "loaded") is counted as an analytics event. */
    public static void handleAdEvent(Activity activity, String event) {
        AnalyticsHelper.onEvent(activity, event);
    }
}
