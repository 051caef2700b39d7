/*
 * Stand-in for Umeng's DPlus event tracking (com.umeng.analytics.dplus.UMADplus; not rebuilt here): every
 * event is written to the log under the tag "UMADplus" and sent nowhere.
 */
package com.umeng.analytics.dplus;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class UMADplus {
    public static void track(Context context, String eventName) {
        Log.i("UMADplus", "track " + eventName);
    }

    public static void track(Context context, String eventName, Map<String, Object> properties) {
        Log.i("UMADplus", "track " + eventName + " " + properties);
    }
}
