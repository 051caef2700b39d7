/*
 * Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth.Tencent): sign-in with QQ. Plain stand-in:
 * no QQ app or QQ server; the sign-in page's answer is posted to the main looper and grants a token for the
 * device's QQ account (openid "qq-" + the device's ANDROID_ID). Tests may set nextAnswer to "cancel" or
 * "fail" to play a user who backs out or a sign-in that breaks.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    /** What the user does on the QQ sign-in page: "grant", "cancel" or "fail". */
    public static String nextAnswer = "grant";

    private final Context context;
    private String accessToken;

    private Tencent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String answer = nextAnswer;
        final String openId = "qq-" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if ("cancel".equals(answer)) {
                    listener.onCancel();
                } else if ("fail".equals(answer)) {
                    listener.onError(new UiError(-1, "sign-in failed", null));
                } else {
                    accessToken = Long.toHexString(openId.hashCode() * 31L + System.nanoTime());
                    try {
                        listener.onComplete(new JSONObject().put("openid", openId)
                                .put("access_token", accessToken).put("expires_in", 7776000));
                    } catch (JSONException e) {
                        listener.onError(new UiError(-1, e.toString(), null));
                    }
                }
            }
        });
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
    }
}
