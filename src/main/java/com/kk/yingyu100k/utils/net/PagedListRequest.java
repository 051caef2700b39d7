package com.kk.yingyu100k.utils.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

/**
 * One page of a list the server pages: GET of the list URL (with its grade suffix), the page from
 * setPageInfo as a further parameter, the reply read by Gson. The cache key is the URL without the
 * page, which is where the list screens read the cached list; only the first page is stored there,
 * also when the server sends no cache headers.
 */
public abstract class PagedListRequest<T> extends Request<T> {

    private final Class<T> type;
    private final Response.Listener<T> listener;
    private int pageIndex = 1;

    protected PagedListRequest(String url, Class<T> type, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.type = type;
        this.listener = listener;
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
        return getOriginUrl();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T data = new Gson().fromJson(json, type);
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
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
