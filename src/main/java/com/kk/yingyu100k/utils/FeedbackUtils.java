package com.kk.yingyu100k.utils;

import android.app.Activity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

/**
 * The user feedback service: set up once the main screen opens, then opened on request.
 */
public class FeedbackUtils {
    private static final String FEEDBACK_APP_KEY = "YOUR_FEEDBACK_APP_KEY";
    private static final String FEEDBACK_APP_SECRET = "YOUR_FEEDBACK_APP_SECRET";

    public static void init(Activity activity) {
        FeedbackAPI.init(activity.getApplication(), FEEDBACK_APP_KEY, FEEDBACK_APP_SECRET);
    }

    public static void sendFeedback() {
        FeedbackAPI.openFeedbackActivity();
    }
}
