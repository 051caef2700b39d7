package com.kk.yingyu100k.utils.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * One page of the video list: GET {@link #LIST_URL} plus the grade suffix ("", "?grade=3" or
 * "?grade=6"), with the page as a further parameter. The cache key is the URL without the page,
 * which is where VedioListActivity reads the cached first page.
 */
public class VedioListRequest extends Request<VedioListRequest.VedioData> {

    public static final String LIST_URL = "http://videos.example/api/primaryVideo/list.do";

    private final Response.Listener<VedioData> listener;
    private final String cacheKey;
    private int pageIndex = 1;

    public VedioListRequest(Response.Listener<VedioData> listener, Response.ErrorListener errorListener,
            String gradeQuery) {
        super(Method.GET, LIST_URL + gradeQuery, errorListener);
        this.listener = listener;
        cacheKey = LIST_URL + gradeQuery;
    }

    public void setPageInfo(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        return url + (url.contains("?") ? "&" : "?") + "page=" + pageIndex;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    @Override
    protected Response<VedioData> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            VedioData data = new Gson().fromJson(json, VedioData.class);
            // Only the first page is kept, already expired, so every request still goes to the
            // server and later pages never replace it.
            Cache.Entry entry = null;
            if (pageIndex == 1) {
                entry = new Cache.Entry();
                entry.data = response.data;
                entry.responseHeaders = response.headers;
            }
            return Response.success(data, entry);
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(VedioData response) {
        listener.onResponse(response);
    }

    public static class VedioData {
        public VedioPage data;

        public static class VedioPage {
            public List<VedioInfo> list;
        }

        public static class VedioInfo {
            public int id;
            public String uri;
            public String title;
            public String name;
            public String cover;
            public int size;
            public int grade;
        }
    }
}
