package com.kk.yingyu100k.utils;

import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

/** Keeps a window's screen on, for a given time at most. */
public class ScreenKeeper {
    private final Window window;
    private final Handler handler = new Handler();
    private final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };

    public ScreenKeeper(Window window) {
        this.window = window;
    }

    /** Keeps the screen on from now for delay ms. */
    public void setDelay(long delay) {
        handler.removeCallbacks(releaseTask);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.postDelayed(releaseTask, delay);
    }

    public void release() {
        handler.removeCallbacks(releaseTask);
        releaseTask.run();
    }
}
