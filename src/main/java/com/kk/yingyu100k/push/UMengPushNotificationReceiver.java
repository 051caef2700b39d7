/*
 * Receives the broadcasts behind notifications posted by PushMessageHandler.showUMengNotification.
 * A tap launches the activity whose class name travels in EXTRA_CLASS, while a dismissal is only
 * counted through PushHelper.onEvent.
 */
package com.kk.yingyu100k.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kk.yingyu100k.analytics.AnalyticsHelper;

public class UMengPushNotificationReceiver extends BroadcastReceiver {
    public static final String ACTION_OPEN = "com.kk.yingyu100k.push.action_umeng_notification_open";

    public static final String ACTION_CANCEL = "com.kk.yingyu100k.push.action_umeng_notification_cancel";

    public static final String EXTRA_CLASS = "param_class";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("PushTag", "Action: " + intent.getAction());
        // Recorded for every broadcast, open or cancel, before the action is checked.
        PushHelper.onEvent(context, "umeng_push_custom_time");
        if (action.equals(ACTION_OPEN)) {
            PushHelper.onEvent(context, "umeng_push_custom_open");
            String activity = intent.getStringExtra(EXTRA_CLASS);
            Bundle extras = intent.getExtras();
            Intent newIntent = new Intent();
            // The class is resolved in this app's package, and all received extras, EXTRA_CLASS
            // included, are passed on. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
            // context is not an Activity.
            newIntent.setClassName(context, activity);
            newIntent.putExtras(extras);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                // A missing activity is reported instead of crashing the receiver.
                context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
                StackTraceElement traceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_push");
            }
        } else if (action.equals(ACTION_CANCEL)) {
            PushHelper.onEvent(context, "umeng_push_custom_cancel");
        }
    }
}
