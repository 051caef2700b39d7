package com.kk.yingyu100k.push;

import android.content.Context;
import android.util.Log;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

/**
 * Umeng's handler for arriving messages: a custom message carries the app's own JSON, which
 * PushMessageHandler parses, filters and shows as a notification.
 */
public class UMengCustomMessageHandler extends UmengMessageHandler {
    @Override
    public void dealWithCustomMessage(Context context, UMessage message) {
        PushHelper.onEvent(context, "umeng_push_custom_arrive");
        Log.i("PushTag", "dealWithCustomMessage: " + message.msg_id + "  Content: " + message.custom);
        PushMessageHandler.handleUMengMessage(context, message.custom);
    }
}
