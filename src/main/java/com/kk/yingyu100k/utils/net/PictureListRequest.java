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
 * One page of the picture-book list: GET {@link #LIST_URL} plus the grade suffix ("", "?grade=3"
 * or "?grade=6"), with the page from setPageInfo as a further parameter. The cache key is the URL
 * without the page, which is where PictureListActivity reads the cached list; only the first page
 * is stored there, also when the server sends no cache headers.
 */
public class PictureListRequest extends Request<PictureListRequest.PictureData> {

    public static final String LIST_URL = "https://pictures.example//api/pictureBook/list.do";

    private final Response.Listener<PictureData> listener;
    private final String cacheKey;
    private int pageIndex = 1;

    public PictureListRequest(Response.Listener<PictureData> listener, Response.ErrorListener errorListener,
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
    protected Response<PictureData> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            PictureData data = new Gson().fromJson(json, PictureData.class);
            // Stored already expired, so every request still asks the server; later pages are not
            // stored and never replace the first.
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
    protected void deliverResponse(PictureData response) {
        listener.onResponse(response);
    }

    /** {"data":{"list":[PictureInfo, ...]}} */
    public static class PictureData {
        public PictureList data;

        public static class PictureList {
            public List<PictureInfo> list;
        }

        public static class PictureInfo {
            public int id;
            /** resource name: the package to download */
            public String resource;
            /** English title */
            public String name;
            /** Chinese title */
            public String title;
            /** cover image URL */
            public String cover;
            /** package size in bytes */
            public int size;
            /** 1: the reader keeps the orientation, else portrait */
            public int displayType;
        }
    }
}
