package com.kk.yingyu100k.utils.net.login;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sign-in with Weixin through the WeChat OpenSDK: an auth request whose answer carries the grant's
 * code and the user's openId. One instance, because the answer comes back outside the login screen.
 */
public class WXInstance extends AbstractThirdPartyLogin implements IWXAPIEventHandler {

    private static final String APP_ID = "WX_APP_ID";

    private static WXInstance instance;

    private IWXAPI api;

    public static synchronized WXInstance getInstance() {
        if (instance == null) {
            instance = new WXInstance();
        }
        return instance;
    }

    public void doLogin(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            notifySuccess("weixin", ((SendAuth.Resp) resp).code, resp.openId);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyCancel("weixin");
        } else {
            notifyFailed();
        }
    }

    /** Ends the session: a late answer reaches no listener. */
    public void quit() {
        listener = null;
        api = null;
    }
}
