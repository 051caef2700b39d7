/*
 * Keeps one static flag that initDebugFlag sets from the application's debuggable bit. Until that
 * call the flag stays false, so showError only logs. The assert and log helpers write under one
 * tag. The ones that pass a new Throwable add the caller's stack trace to the log entry without
 * throwing it.
 */
package com.kk.yingyu100k.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug checks. isDebuggable() follows the app's debuggable flag. The assert/log/report methods
 * only log (and toast in debuggable builds); they never change the caller's flow.
 */
public class DebugUtils {
    private static final String TAG = "DebugUtils";

    private static boolean debuggable = false;

    /** Reads the app's FLAG_DEBUGGABLE and fills AppContext.context/appContext with the application. */
    public static void initDebugFlag(Application application) {
        // Both fields get the same application object, so code that reads either one sees the same
        // context.
        AppContext.context = application;
        AppContext.appContext = application;
        ApplicationInfo info = application.getApplicationInfo();
        // Tests the FLAG_DEBUGGABLE bit in the flags word; a null info counts as not debuggable.
        debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void assertNotDebuggable() {
        Log.e(TAG, "unexpected state", new Throwable());
    }

    public static void assertNotDebuggable(String message) {
        Log.e(TAG, message, new Throwable());
    }

    public static void assertNotDebuggable(int value) {
        Log.e(TAG, "unexpected value " + value, new Throwable());
    }

    /**
     * This overload neither checks nor throws; it formats the message and reports it through
     * showError.
     */
    public static void assertNotDebuggable(Context context, int resId, String detail) {
        showError(context, resId, detail);
    }

    public static void debugBreak() {
        Log.w(TAG, "debug break", new Throwable());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log() {
        Log.d(TAG, "here", new Throwable());
    }

    public static void logUnexpected(int value) {
        Log.w(TAG, "unexpected value " + value);
    }

    public static void logUnexpectedTask(int taskId) {
        Log.w(TAG, "unexpected task " + taskId);
    }

    public static void reportUnexpected(int value) {
        Log.e(TAG, "unexpected value " + value);
    }

    /** Logs the message (and toasts it in debuggable builds). */
    public static void showError(Context context, int resId, String detail) {
        // Example: a resource text "Load failed" with detail "42" gives "Load failed: 42".
        String text = context.getString(resId) + ": " + detail;
        Log.e(TAG, text);
        if (debuggable) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        }
    }
}
