/*
 * Handles the outcome of Umeng push registration. On success it logs the device token and applies
 * the user's stored sound and vibrate preferences to the PushAgent. On failure it only logs the
 * code and info.
 */
package com.kk.yingyu100k;

import android.util.Log;

import com.kk.yingyu100k.provider.SettingsStore;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

class PushRegisterCallback implements IUmengRegisterCallback {

    final DictApplication application;
    final PushAgent agent;

    PushRegisterCallback(DictApplication application, PushAgent agent) {
        this.application = application;
        this.agent = agent;
    }

    /**
     * The preferences are read when this success callback fires, not when the callback object is
     * built.
     */
    @Override
    public void onSuccess(final String deviceToken) {
        Log.i("PushTag", "onSuccess UMengPushToken: " + deviceToken);
        
        // 1: 开启, 2: 关闭
        if (SettingsStore.isPushSoundEnabled(application.mApplication)) {
            agent.setNotificationPlaySound(1);
        } else {
            agent.setNotificationPlaySound(2);
        }

        if (SettingsStore.isPushVibrateEnabled(application.mApplication)) {
            agent.setNotificationPlayVibrate(1);
        } else {
            agent.setNotificationPlayVibrate(2);
        }
    }

    @Override
    public void onFailure(final String code, final String info) {
        Log.i("PushTag", "onFailure: " + code + ", " + info);
    }
}
