/*
 * Stand-in for the Sina Weibo SDK's SSO handler (com.sina.weibo.sdk.auth.sso.SsoHandler). Plain stand-in:
 * no Weibo app or server; the sign-in page's answer is posted to the main looper and grants a token for the
 * device's Weibo account (uid "sina-" + the device's ANDROID_ID). Tests may set nextAnswer to "cancel" or
 * "fail".
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler {

    /** What the user does on the Weibo sign-in page: "grant", "cancel" or "fail". */
    public static String nextAnswer = "grant";

    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String answer = nextAnswer;
        final String uid = "sina-" + Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("cancel".equals(answer)) {
                    listener.onCancel();
                } else if ("fail".equals(answer)) {
                    listener.onWeiboException(new WeiboException("sign-in failed"));
                } else {
                    Bundle values = new Bundle();
                    values.putString("uid", uid);
                    values.putString("access_token", Long.toHexString(uid.hashCode() * 31L + System.nanoTime()));
                    values.putString("expires_in", "157679999");
                    listener.onComplete(values);
                }
            }
        });
    }

    /** The stand-in starts no Weibo screen, so no activity result is its own: nothing to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
