/*
 * Models the JSON reply of a word lookup and sends that lookup. WordRequest builds the GET URL
 * from the word, Gson maps the body onto PageLongClickedResp, Data and NetWordInfo by field name,
 * and the parsed object goes to the listener given at construction. Charset and JSON errors become
 * Volley ParseErrors, which go to the error listener instead.
 */
package com.kk.yingyu100k.utils.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Reply of the word lookup sent on a long press on a page: {"data":{"list":[NetWordInfo...]}}.
 */
public class PageLongClickedResp {
    /** Word lookup on the api host. */
    static final String WORD_QUERY_URL = "https://api.example/api/word/query.do?word=";

    public Data data;

    public static class Data {
        /**
         * Gson leaves this null when the reply has no "list" key.
         */
        public List<NetWordInfo> list;
    }

    /** One word as the server knows it. */
    public static class NetWordInfo {
        public String word;
        public String phoneticEn;
        public String phoneticAm;
        public List<String> means;
    }

    /** The lookup request: GET WORD_QUERY_URL + word, parsed with Gson into PageLongClickedResp. */
    public static class WordRequest extends Request<PageLongClickedResp> {
        private final Response.Listener listener;

        public WordRequest(String word, Response.Listener listener, Response.ErrorListener errorListener) {
            // The word is URL-encoded as UTF-8 before it is appended, so "ice cream" is sent as
            // word=ice+cream.
            super(Method.GET, WORD_QUERY_URL + encode(word), errorListener);
            this.listener = listener;
        }

        private static String encode(String word) {
            try {
                return URLEncoder.encode(word, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return word;
            }
        }

        @Override
        protected Response<PageLongClickedResp> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the charset from the Content-Type header, or with UTF-8
                // when the header names none.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                // The cache lifetime follows the server's cache headers through parseCacheHeaders.
                return Response.success(new Gson().fromJson(json, PageLongClickedResp.class),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            } catch (JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void deliverResponse(PageLongClickedResp response) {
            listener.onResponse(response);
        }
    }
}
