/*
 * Stand-in for the WeChat OpenSDK's API (com.tencent.mm.opensdk.openapi.IWXAPI). Plain stand-in: no WeChat
 * app; an auth request is answered on the main looper with a code for the device's WeChat account (openId
 * "weixin-" + the device's ANDROID_ID). The real WeChat app hands its answer to the app's WXEntryActivity,
 * which this app does not have, so the stand-in hands it to the handler given with the request.
 * Tests may set nextAnswer to "cancel" or "fail".
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class IWXAPI {

    /** What the user does in WeChat's sign-in page: "grant", "cancel" or "fail". */
    public static String nextAnswer = "grant";

    private final Context context;

    IWXAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public boolean sendReq(BaseReq req, final IWXAPIEventHandler handler) {
        final SendAuth.Resp resp = new SendAuth.Resp();
        resp.openId = "weixin-" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if ("cancel".equals(nextAnswer)) {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        } else if ("fail".equals(nextAnswer)) {
            resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = Long.toHexString(resp.openId.hashCode() * 31L + System.nanoTime());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onResp(resp);
            }
        });
        return true;
    }
}
