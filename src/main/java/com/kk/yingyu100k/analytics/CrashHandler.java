package com.kk.yingyu100k.analytics;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Debug crash recorder: writes the uncaught throwable with its thread and time to crash.log in the
 * app's files dir and to the log, then hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";

    private final Application application;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Application application, Thread.UncaughtExceptionHandler previous) {
        this.application = application;
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Log.e(TAG, "uncaught in " + thread.getName(), throwable);
        PrintStream out = null;
        try {
            out = new PrintStream(new FileOutputStream(new File(application.getFilesDir(), "crash.log"), true));
            out.println(new Date() + " thread " + thread.getName());
            throwable.printStackTrace(out);
        } catch (IOException e) {
            Log.e(TAG, "crash.log not written", e);
        } finally {
            if (out != null) {
                out.close();
            }
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
