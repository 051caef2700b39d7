package com.kk.yingyu100k.utils.net.login;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * The GET that trades a third-party grant for the server's login; the reply is a JSON object.
 * Never answered from the cache.
 */
public class LoginThirdPartyRequest extends JsonObjectRequest {

    public LoginThirdPartyRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
        setShouldCache(false);
    }
}
