/*
 * Runs a QQ login through the Tencent SDK instance created for APP_ID and turns its callbacks into
 * the base class's success, cancel or failure notices. doLogout ends the SDK session with the
 * context kept from construction.
 */
package com.kk.yingyu100k.utils.net.login;

import android.app.Activity;
import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sign-in with QQ through the QQ Connect SDK; its answer carries "access_token" and "openid".
 */
public class QQLogin extends AbstractThirdPartyLogin {

    private static final String APP_ID = "QQ_APP_ID";

    private final Context context;
    private final Tencent tencent;

    public QQLogin(Context context) {
        this.context = context;
        tencent = Tencent.createInstance(APP_ID, context);
    }

    public void doLogin(Activity activity) {
        tencent.login(activity, "all", new IUiListener() {

            @Override
            public void onComplete(Object response) {
                // The SDK's answer is treated as a JSONObject, and optString gives an empty string
                // for a missing key instead of failing.
                JSONObject grant = (JSONObject) response;
                notifySuccess("qq", grant.optString("access_token"), grant.optString("openid"));
            }

            @Override
            public void onError(UiError error) {
                notifyFailed();
            }

            @Override
            public void onCancel() {
                notifyCancel("qq");
            }
        });
    }

    public void doLogout() {
        tencent.logout(context);
    }
}
