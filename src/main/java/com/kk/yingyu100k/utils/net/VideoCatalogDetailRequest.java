/*
 * Requests a catalog's video list by id and hands it to the listener. The body is decoded with the
 * response charset, Gson reads it into the nested Reply and Data holders, and the items are copied
 * into a new list. Decoding or JSON errors become ParseErrors, and caching follows the server's
 * headers.
 */
package com.kk.yingyu100k.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one catalog: GET {@link #DETAIL_URL}?id=catalogId, answered with
 * {"data":{"list":[VideoItem...]}}. A reply without a list gives an empty list.
 */
public class VideoCatalogDetailRequest extends Request<List<VedioCatalogRequest.VideoItem>> {

    public static final String DETAIL_URL = "http://videos.example/api/primaryVideo/catalogDetail.do";

    private final Response.Listener<List<VedioCatalogRequest.VideoItem>> listener;

    public VideoCatalogDetailRequest(int catalogId, Response.Listener<List<VedioCatalogRequest.VideoItem>> listener,
            Response.ErrorListener errorListener) {
        // The id is appended as a decimal query value, so catalog 12 asks for
        // catalogDetail.do?id=12.
        super(Method.GET, DETAIL_URL + "?id=" + catalogId, errorListener);
        this.listener = listener;
    }

    @Override
    protected Response<List<VedioCatalogRequest.VideoItem>> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Reply reply = new Gson().fromJson(json, Reply.class);
            // A new list is built so the listener always receives a non-null list, which is empty
            // when the reply, its data or its list is missing.
            List<VedioCatalogRequest.VideoItem> list = new ArrayList<VedioCatalogRequest.VideoItem>();
            if (reply != null && reply.data != null && reply.data.list != null) {
                list.addAll(reply.data.list);
            }
            return Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(List<VedioCatalogRequest.VideoItem> response) {
        listener.onResponse(response);
    }

    /**
     * The private shape of the reply, used only for parsing.
     */
    static class Reply {
        Data data;

        static class Data {
            List<VedioCatalogRequest.VideoItem> list;
        }
    }
}
