/*
 * Hooks the push SDK's receiver callbacks. Pass-through data goes to
 * PushMessageHandler.handleXiaomiMessage, which filters it and posts the app's own notification. A
 * tap on a notification that the SDK displayed goes to handlePassThroughMessage, which opens the
 * named activity directly without filtering. Notification arrivals are counted and logged, while
 * command and registration results are only logged.
 */
package com.kk.yingyu100k.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // Each override calls super first, before doing its own work.
        super.onReceivePassThroughMessage(context, message);
        PushHelper.onEvent(context, "xiaomi_push_pass_through_arrive");
        Log.i("PushTag", "onReceivePassThroughMessage: " + message.getMessageId() + "  Content: " + message.getContent());
        String content = message.getContent();
        // Empty content is ignored; anything else is passed on as JSON text for PushMessageHandler
        // to parse.
        if (!TextUtils.isEmpty(content)) {
            PushMessageHandler.handleXiaomiMessage(context, content);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        PushHelper.onEvent(context, "xiaomi_push_notification_open");
        Log.i("PushTag", "onNotificationMessageClicked: " + message.getMessageId() + "  Content: " + message.getContent());
        String content = message.getContent();
        // The tapped notification's content is read in the same JSON format, so its Activity key
        // picks the screen to open.
        if (!TextUtils.isEmpty(content)) {
            PushMessageHandler.handlePassThroughMessage(context, content);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        PushHelper.onEvent(context, "xiaomi_push_notification_time");
        Log.i("PushTag", "onNotificationMessageArrived: " + message.getMessageId());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        Log.i("PushTag", "onCommandResult: " + message.getCommand() + "  Result: " + message.getResultCode());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.i("PushTag", "onReceiveRegisterResult: " + message.getCommand() + "  Result: " + message.getResultCode());
    }
}
