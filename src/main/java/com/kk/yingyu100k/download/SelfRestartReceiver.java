package com.kk.yingyu100k.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.yingyu100k.activity.MainActivity;

/**
 * Acts on com.kk.yingyu100k.action.broadcast_self_restart, sent after the packages moved to another
 * storage: the app's screens are closed and MainActivity opens afresh, so every screen reads the new
 * paths again.
 */
public class SelfRestartReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.kk.yingyu100k.action.broadcast_self_restart";
    private static Context registeredWith;

    /** Registers one receiver with the application's LocalBroadcastManager. */
    public static void register(Context appContext) {
        if (registeredWith != appContext) {
            registeredWith = appContext;
            LocalBroadcastManager.getInstance(appContext).registerReceiver(new SelfRestartReceiver(appContext),
                    new IntentFilter(ACTION));
        }
    }

    private final Context appContext;

    private SelfRestartReceiver(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent main = new Intent(appContext, MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        appContext.startActivity(main);
    }
}
