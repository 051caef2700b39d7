package com.kk.yingyu100k.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Umeng's handler for a tapped push notification: a custom action carries the app's JSON naming the
 * activity to open and its extras, like a clicked Xiaomi notification.
 */
public class PushClickHandler extends UmengNotificationClickHandler {
    @Override
    public void dealWithCustomAction(Context context, UMessage message) {
        PushHelper.onEvent(context, "umeng_push_notification_open");
        Log.i("PushTag", "dealWithCustomAction: " + message.msg_id + "  Content: " + message.custom);
        if (!TextUtils.isEmpty(message.custom)) {
            PushMessageHandler.handlePassThroughMessage(context, message.custom);
        }
    }
}
