/*
 * Fetches the shielded press ids as a Volley GET. The body is decoded, read by Gson into
 * ShieldReply and checked for status 200, and the id list goes to the listener. Any failure
 * becomes a ParseError for the error listener.
 */
package com.kk.yingyu100k.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Asks which press ids are shielded for a channel. The reply is {"status":200,"data":[id, ...]};
 * any other status is an error.
 */
public class QueryPressShieldRequest extends Request<ArrayList<Integer>> {
    private final Response.Listener<ArrayList<Integer>> listener;

    public QueryPressShieldRequest(String url, Response.Listener<ArrayList<Integer>> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = listener;
    }

    /** The reply's shape. */
    static class ShieldReply {
        int status;
        ArrayList<Integer> data;
    }

    @Override
    protected Response<ArrayList<Integer>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ShieldReply reply = new Gson().fromJson(json, ShieldReply.class);
            // A null reply, as from an empty body, counts as an error just like any status other
            // than 200, and here no cause is attached.
            if (reply == null || reply.status != 200) {
                return Response.error(new ParseError());
            }
            // A 200 reply without data yields an empty list, so the listener never gets null.
            ArrayList<Integer> ids = reply.data != null ? reply.data : new ArrayList<Integer>();
            return Response.success(ids, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ArrayList<Integer> response) {
        listener.onResponse(response);
    }
}
