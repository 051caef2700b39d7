/*
 * Stand-in for the Hiido statistics SDK's entry point, under the names the app calls
 * (com.yy.hiidostatis.a.b with its nested option class a_2 and report policy b_2); the statistics service is
 * not rebuilt here. Calls are written to the log under the tag "HiidoStat" and sent nowhere.
 */
package com.yy.hiidostatis.a;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.yy.hiidostatis.defs.e.ah;

public class b {
    private static final String TAG = "HiidoStat";
    private static b instance;

    /** Options handed to a(a_2) before start. */
    public static class a_2 {
        public boolean k;
    }

    /** When a paused page is reported. */
    public enum b_2 {
        REPORT_ON_FUTURE_RESUME
    }

    public static synchronized b a() {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** Sets the options. */
    public void a(a_2 options) {
        Log.i(TAG, "options " + options.k);
    }

    /** Starts the SDK for an app id and channel. */
    public void a(Context context, String appId, String appKey, String channel, o provider) {
        Log.i(TAG, "start " + appId + " channel " + channel);
    }

    /** The device id. */
    public String d(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A page resumed. */
    public void a(long uid, Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getName());
    }

    /** A page paused. */
    public void a(Activity activity, b_2 policy) {
        Log.i(TAG, "pause " + activity.getClass().getName() + " " + policy);
    }

    /** An event. */
    public void c(long uid, String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    /** An event with properties. */
    public void a(long uid, String eventId, String label, ah properties) {
        Log.i(TAG, "event " + eventId + " " + properties);
    }
}
