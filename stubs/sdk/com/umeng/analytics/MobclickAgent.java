/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent; the statistics service is not
 * rebuilt here): every call is written to the log under the tag "MobclickAgent" and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static class UMAnalyticsConfig {
        final String appKey;
        final String channel;

        /**
         * The context is ignored in this stub.
         */
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.appKey = appKey;
            this.channel = channel;
        }
    }

    /**
     * No uncaught-exception handler is installed here, whatever the flag, unlike Umeng, which
     * catches and reports crashes when it is true.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        Log.i(TAG, "setCatchUncaughtExceptions " + enabled);
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        Log.i(TAG, "start " + config.appKey + " channel " + config.channel);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        Log.i(TAG, "openActivityDurationTrack " + enabled);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "onPause " + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        Log.i(TAG, "onPageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.i(TAG, "onPageEnd " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i(TAG, "onEvent " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        Log.i(TAG, "onEvent " + eventId + " " + params);
    }
}
