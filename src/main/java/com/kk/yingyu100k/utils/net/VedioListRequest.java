package com.kk.yingyu100k.utils.net;

import com.android.volley.Response;

import java.util.List;

/**
 * One page of the video list: GET {@link #LIST_URL} plus the grade suffix ("", "?grade=3" or
 * "?grade=6"); VedioListActivity reads the cached first page under that URL.
 */
public class VedioListRequest extends PagedListRequest<VedioListRequest.VedioData> {

    public static final String LIST_URL = "http://videos.example/api/primaryVideo/list.do";

    public VedioListRequest(Response.Listener<VedioData> listener, Response.ErrorListener errorListener,
            String gradeQuery) {
        super(LIST_URL + gradeQuery, VedioData.class, listener, errorListener);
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
