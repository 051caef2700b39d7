package com.kk.yingyu100k.utils.net.login;

import android.app.Activity;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * Sign-in with Weibo through the Weibo SDK's SSO. The handler is static so that the login screen
 * can hand it its activity results.
 */
public class WeiboLogin extends AbstractThirdPartyLogin {

    public static SsoHandler mSsoHandler;

    public void doLogin(Activity activity) {
        mSsoHandler = new SsoHandler(activity);
        mSsoHandler.authorize(new WeiboAuthListener() {

            @Override
            public void onComplete(Bundle values) {
                notifySuccess("sina", values.getString("access_token"), values.getString("uid"));
            }

            @Override
            public void onCancel() {
                notifyCancel("sina");
            }

            @Override
            public void onWeiboException(WeiboException e) {
                notifyFailed();
            }
        });
    }
}
