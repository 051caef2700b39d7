package com.kk.yingyu100k.utils.net.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common base of the QQ, Weibo and Weixin sign-in helpers: each asks its provider for a grant and
 * reports the answer to the listener as {thirdparty, accessToken, openId}, a cancel with its
 * provider id ("qq", "sina", "weixin"), or a failure.
 */
public abstract class AbstractThirdPartyLogin {

    public interface onThirdPartyLoginStateListener {
        void onSuccess(JSONObject authInfo);

        void onCancel(String thirdParty);

        void onFailed();
    }

    protected onThirdPartyLoginStateListener listener;

    public void setOnLoginStateListener(onThirdPartyLoginStateListener listener) {
        this.listener = listener;
    }

    protected void notifySuccess(String thirdParty, String accessToken, String openId) {
        if (listener == null) {
            return;
        }
        JSONObject authInfo = new JSONObject();
        try {
            authInfo.put("thirdparty", thirdParty);
            authInfo.put("accessToken", accessToken);
            authInfo.put("openId", openId);
        } catch (JSONException e) {
            listener.onFailed();
            return;
        }
        listener.onSuccess(authInfo);
    }

    protected void notifyCancel(String thirdParty) {
        if (listener != null) {
            listener.onCancel(thirdParty);
        }
    }

    protected void notifyFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }
}
