/*
 * Turns JSON push payloads into either a locally built notification or a direct activity launch.
 * handleUMengMessage and handleXiaomiMessage follow one path. parseNotificationMessage fills
 * ResponseHolder out-parameters with the known fields and a Bundle of the rest. canShowMessage
 * then filters by message id, channel and app version code, and the matching show method wraps the
 * fields in broadcast PendingIntents for its own receiver before postNotification posts them under
 * one fixed id. handlePassThroughMessage skips both the filter and the notification and starts the
 * named activity at once, with the other keys as string extras.
 */
package com.kk.yingyu100k.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.kk.yingyu100k.R;
import com.kk.yingyu100k.analytics.AnalyticsHelper;
import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.utils.AppInfoUtils;
import com.kk.yingyu100k.utils.ResponseHolder;
import com.lib.common.utils.PackageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {
    /**
     * Every notification is posted under this one id, so a newer push replaces the one still
     * showing instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1000;

    private static final String KEY_MESSAGE_ID = "MessageId";

    private static final String KEY_ACTIVITY = "Activity";

    private static final String KEY_TITLE = "Title";

    private static final String KEY_CONTENT = "Content";

    private static final String KEY_CHANNEL = "Channel";

    private static final String KEY_V_EQUAL = "VEqual";

    private static final String KEY_V_MORE = "VMore";

    private static final String KEY_V_LESS = "VLess";

    /**
     * Takes the JSON text of a push. Nothing is shown unless parsing succeeds, the filter passes,
     * and the title, content and activity are all non-empty.
     */
    public static void handleUMengMessage(Context context, String message) {
        // we need to parse and show notification by ourself
        ResponseHolder<String> messageId = new ResponseHolder<String>(null);
        ResponseHolder<String> clsActivity = new ResponseHolder<String>(null);
        ResponseHolder<String> title = new ResponseHolder<String>(null);
        ResponseHolder<String> content = new ResponseHolder<String>(null);
        ResponseHolder<String> channel = new ResponseHolder<String>(null);
        ResponseHolder<String> vEqual = new ResponseHolder<String>(null);
        ResponseHolder<String> vMore = new ResponseHolder<String>(null);
        ResponseHolder<String> vLess = new ResponseHolder<String>(null);
        ResponseHolder<Bundle> extras = new ResponseHolder<Bundle>(new Bundle());
        if (parseNotificationMessage(message, messageId, clsActivity, title, content, channel, vEqual, vMore, vLess, extras) && canShowMessage(context, messageId.value, channel.value, vEqual.value, vMore.value, vLess.value)) {
            showUMengNotification(context, title.value, content.value, clsActivity.value, extras.value);
        }
    }

    /**
     * Same flow as handleUMengMessage; the only difference is that taps and dismissals are routed
     * to XiaomiPushNotificationReceiver.
     */
    public static void handleXiaomiMessage(Context context, String message) {
        // we need to parse and show notification by ourself
        ResponseHolder<String> messageId = new ResponseHolder<String>(null);
        ResponseHolder<String> clsActivity = new ResponseHolder<String>(null);
        ResponseHolder<String> title = new ResponseHolder<String>(null);
        ResponseHolder<String> content = new ResponseHolder<String>(null);
        ResponseHolder<String> channel = new ResponseHolder<String>(null);
        ResponseHolder<String> vEqual = new ResponseHolder<String>(null);
        ResponseHolder<String> vMore = new ResponseHolder<String>(null);
        ResponseHolder<String> vLess = new ResponseHolder<String>(null);
        ResponseHolder<Bundle> extras = new ResponseHolder<Bundle>(new Bundle());
        if (parseNotificationMessage(message, messageId, clsActivity, title, content, channel, vEqual, vMore, vLess, extras) && canShowMessage(context, messageId.value, channel.value, vEqual.value, vMore.value, vLess.value)) {
            showXiaomiNotification(context, title.value, content.value, clsActivity.value, extras.value);
        }
    }

    /**
     * No channel, version or message-id filter applies on this path. The activity class is
     * resolved inside this app's package, and FLAG_ACTIVITY_NEW_TASK is required because context
     * need not be an Activity.
     */
    public static void handlePassThroughMessage(Context context, String message) {
        // starts the requested activity with the remaining keys as extras
        ResponseHolder<String> clsActivity = new ResponseHolder<String>(null);
        ResponseHolder<Intent> extras = new ResponseHolder<Intent>(new Intent());
        if (parsePassThroughMessage(message, clsActivity, extras) && !TextUtils.isEmpty(clsActivity.value)) {
            // Copying the parsed Intent carries over all its string extras before the component is
            // set.
            Intent intent = new Intent(extras.value);
            intent.setComponent(new ComponentName(context.getPackageName(), clsActivity.value));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Returns true once every key has been read, even if none of the known keys appear; the show
     * methods check the required fields later.
     */
    private static boolean parseNotificationMessage(String message, ResponseHolder<String> messageId, ResponseHolder<String> clsActivity, ResponseHolder<String> title, ResponseHolder<String> content, ResponseHolder<String> channel, ResponseHolder<String> vEqual, ResponseHolder<String> vMore, ResponseHolder<String> vLess, ResponseHolder<Bundle> extras) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray jsonArray = jsonObject.names();
            for (int index = 0; index < jsonArray.length(); index++) {
                String key = jsonArray.getString(index);
                // getString turns non-string values such as numbers into text, so every field
                // arrives as a String.
                String value = jsonObject.getString(key);
                if (key.equalsIgnoreCase(KEY_MESSAGE_ID)) {
                    messageId.value = value;
                } else if (key.equalsIgnoreCase(KEY_ACTIVITY)) {
                    clsActivity.value = value;
                } else if (key.equalsIgnoreCase(KEY_TITLE)) {
                    title.value = value;
                } else if (key.equalsIgnoreCase(KEY_CONTENT)) {
                    content.value = value;
                } else if (key.equals(KEY_CHANNEL)) {
                    channel.value = value;
                } else if (key.equals(KEY_V_EQUAL)) {
                    vEqual.value = value;
                } else if (key.equals(KEY_V_MORE)) {
                    vMore.value = value;
                } else if (key.equals(KEY_V_LESS)) {
                    vLess.value = value;
                } else {
                    // Unrecognised keys become Bundle extras, which are later handed to the opened
                    // activity.
                    extras.value.putString(key, value);
                }
            }
            return true;
        } catch (JSONException e) {
            StackTraceElement traceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_push");
        }
        return false;
    }

    /**
     * Only the activity key is pulled out, ignoring case. Everything else, including any title or
     * version keys, is put on the Intent as a string extra.
     */
    private static boolean parsePassThroughMessage(String message, ResponseHolder<String> clsActivity, ResponseHolder<Intent> extras) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            JSONArray jsonArray = jsonObject.names();
            for (int index = 0; index < jsonArray.length(); index++) {
                String key = jsonArray.getString(index);
                String value = jsonObject.getString(key);
                if (key.equalsIgnoreCase(KEY_ACTIVITY)) {
                    clsActivity.value = value;
                } else {
                    extras.value.putExtra(key, value);
                }
            }
            return true;
        } catch (JSONException e) {
            StackTraceElement traceElement = new Throwable().getStackTrace()[0];
            AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                    "error_report_other", "error_report_other_push");
        }
        return false;
    }

    // filters by message id, channel list, exact version list and the VMore / VLess version bounds
    private static boolean canShowMessage(Context context, String messageId, String channel, String vEqual, String vMore, String vLess) {
        // Filters apply in order and the first failing one rejects the message; an absent or empty
        // field skips its filter.
        if (PushHelper.isMessageHandled(context, messageId)) {
            return false;
        }
        // Channel is a comma list whose entries are trimmed before comparing, so "a, b" admits an
        // app whose channel is b.
        if (!TextUtils.isEmpty(channel) && !containsValue(AppInfoUtils.getChannel(context), channel.split(","))) {
            return false;
        }
        // All version checks compare against this package's integer version code.
        int currentVersion = PackageUtils.getVersionCode(context, context.getPackageName());
        // VEqual lists allowed codes; containsVersion decides how a bad entry ends the scan.
        if (!TextUtils.isEmpty(vEqual) && !containsVersion(currentVersion, vEqual.split(","))) {
            return false;
        }
        // With VMore set, the message shows only when the current code is at most that number:
        // VMore 20 admits 20 and rejects 21. A value that is not an integer rejects the message.
        if (!TextUtils.isEmpty(vMore)) {
            try {
                int vmoreNum = Integer.parseInt(vMore.trim());
                if (vmoreNum < currentVersion) {
                    return false;
                }
            } catch (NumberFormatException e) {
                StackTraceElement traceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_push");
                return false;
            }
        }
        // With VLess set, the current code must be at least that number, so VMore 20 together with
        // VLess 10 admits codes 10 through 20.
        if (!TextUtils.isEmpty(vLess)) {
            try {
                int vlessNum = Integer.parseInt(vLess.trim());
                if (vlessNum > currentVersion) {
                    return false;
                }
            } catch (NumberFormatException e) {
                StackTraceElement traceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_push");
                return false;
            }
        }
        return true;
    }

    /**
     * Exact, case-sensitive match of value against each trimmed entry.
     */
    private static boolean containsValue(String value, String[] set) {
        for (String element : set) {
            if (value.equals(element.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scans entries in order, and the first entry that is not an integer is reported and stops the
     * scan. So "12,x,13" returns false at code 13 but true at code 12.
     */
    private static boolean containsVersion(int currentVersion, String[] set) {
        for (String element : set) {
            try {
                if (currentVersion == Integer.parseInt(element.trim())) {
                    return true;
                }
            } catch (NumberFormatException e) {
                StackTraceElement traceElement = new Throwable().getStackTrace()[0];
                AnalyticsHelper.reportError(traceElement.getFileName() + ":" + traceElement.getLineNumber(), e.toString(),
                        "error_report_other", "error_report_other_push");
                break;
            }
        }
        return false;
    }

    /**
     * Does nothing when the title, content or activity is empty. The open intent carries the
     * activity class in EXTRA_CLASS and then the parsed extras, which are added afterwards and so
     * win if a key clashes. Both PendingIntents use request code 0 and differ only by action, so
     * they stay distinct. FLAG_UPDATE_CURRENT puts the latest message's extras on the existing
     * open PendingIntent.
     */
    private static void showUMengNotification(Context context, String title, String content, String clsActivity, Bundle extra) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(clsActivity)) {
            Intent intent = new Intent(context, UMengPushNotificationReceiver.class);
            intent.setAction(UMengPushNotificationReceiver.ACTION_OPEN);
            intent.putExtra(UMengPushNotificationReceiver.EXTRA_CLASS, clsActivity);
            intent.putExtras(extra);
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            intent = new Intent(context, UMengPushNotificationReceiver.class);
            intent.setAction(UMengPushNotificationReceiver.ACTION_CANCEL);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(context, title, content, contentIntent, deleteIntent);
        }
    }

    /**
     * Same construction as showUMengNotification, aimed at XiaomiPushNotificationReceiver's
     * actions.
     */
    private static void showXiaomiNotification(Context context, String title, String content, String clsActivity, Bundle extra) {
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(clsActivity)) {
            Intent intent = new Intent(context, XiaomiPushNotificationReceiver.class);
            intent.setAction(XiaomiPushNotificationReceiver.ACTION_OPEN);
            intent.putExtra(XiaomiPushNotificationReceiver.EXTRA_CLASS, clsActivity);
            intent.putExtras(extra);
            PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            intent = new Intent(context, XiaomiPushNotificationReceiver.class);
            intent.setAction(XiaomiPushNotificationReceiver.ACTION_CANCEL);
            PendingIntent deleteIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(context, title, content, contentIntent, deleteIntent);
        }
    }

    /**
     * Lights are always on; sound and vibration are added only when the user settings enable them.
     * Auto-cancel removes the notification on tap, and the tap and dismiss PendingIntents go back
     * to the receiver that built them.
     */
    private static void postNotification(Context context, String title, String content, PendingIntent contentIntent, PendingIntent deleteIntent) {
        int defaults = Notification.DEFAULT_LIGHTS;
        if (SettingsStore.isPushSoundEnabled(context)) {
            defaults = defaults | Notification.DEFAULT_SOUND;
        }
        if (SettingsStore.isPushVibrateEnabled(context)) {
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(contentIntent);
        builder.setDeleteIntent(deleteIntent);
        builder.setDefaults(defaults);
        Notification notification = builder.getNotification();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
