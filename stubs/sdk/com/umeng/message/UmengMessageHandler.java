/*
 * Stand-in for Umeng push's UmengMessageHandler: the SDK hands each arriving message to handleMessage, which
 * passes custom messages (display_type "custom") to dealWithCustomMessage; this stand-in shows no
 * notification messages of its own.
 */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void handleMessage(Context context, UMessage message) {
        if (UMessage.DISPLAY_TYPE_CUSTOM.equals(message.display_type)) {
            dealWithCustomMessage(context, message);
        }
    }

    public void dealWithCustomMessage(Context context, UMessage message) {
    }
}
