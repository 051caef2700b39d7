/*
 * Pauses the picture book's playback when a broadcast carries reason homekey or recentapps; any
 * other reason, or none, is ignored.
 */
package com.kk.yingyu100k.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The home key (or the recent-apps key) pauses the picture book. */
class CloseDialogReceiver extends BroadcastReceiver {
    final PictureBookActivity activity;

    CloseDialogReceiver(PictureBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // getStringExtra returns null for a missing extra, and the literal-first equals calls then
        // return false.
        String reason = intent.getStringExtra("reason");
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            activity.pausePlayback();
        }
    }
}
