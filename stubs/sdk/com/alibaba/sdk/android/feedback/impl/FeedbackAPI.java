/*
 * Stand-in for Alibaba's user feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI; the feedback
 * service and its web page are not rebuilt here): init keeps the app's keys, openFeedbackActivity notes the
 * request in the log under the tag "FeedbackAPI".
 */
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {
    private static String appKey;

    public static void init(Application application, String key, String secret) {
        appKey = key;
    }

    public static void openFeedbackActivity() {
        Log.i("FeedbackAPI", "openFeedbackActivity " + appKey);
    }
}
