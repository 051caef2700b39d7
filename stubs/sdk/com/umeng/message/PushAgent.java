/*
 * Stand-in for Umeng push's PushAgent (the push service is not rebuilt here). It keeps what the app sets:
 * keys, channel, the message and click handlers and the notification sound/vibrate modes (1 = on, 2 = off),
 * and answers register with a device token of this install, delivered on the main looper as the SDK
 * delivers its callbacks. Messages reach the app the way the SDK hands them over: through
 * getMessageHandler().handleMessage and getNotificationClickHandler().handleMessage.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private String appKey;
    private String messageSecret;
    private String messageChannel;
    private String registrationId;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler clickHandler;
    private int notificationPlaySound;
    private int notificationPlayVibrate;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setAppkeyAndSecret(String appKey, String messageSecret) {
        this.appKey = appKey;
        this.messageSecret = messageSecret;
    }

    public void setMessageChannel(String channel) {
        this.messageChannel = channel;
    }

    public String getMessageChannel() {
        return messageChannel;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appKey == null || messageSecret == null) {
                    callback.onFailure("-1", "appkey or message secret not set");
                    return;
                }
                if (registrationId == null) {
                    registrationId = UUID.randomUUID().toString().replace("-", "");
                }
                callback.onSuccess(registrationId);
            }
        });
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    public void setNotificationPlaySound(int mode) {
        this.notificationPlaySound = mode;
    }

    public int getNotificationPlaySound() {
        return notificationPlaySound;
    }

    public void setNotificationPlayVibrate(int mode) {
        this.notificationPlayVibrate = mode;
    }

    public int getNotificationPlayVibrate() {
        return notificationPlayVibrate;
    }
}
