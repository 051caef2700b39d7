package com.kk.yingyu100k.utils.net;

import com.android.volley.Response;

import java.util.List;

/**
 * One page of the picture-book list: GET {@link #LIST_URL} plus the grade suffix ("", "?grade=3"
 * or "?grade=6"); PictureListActivity reads the cached list under that URL.
 */
public class PictureListRequest extends PagedListRequest<PictureListRequest.PictureData> {

    public static final String LIST_URL = "https://pictures.example//api/pictureBook/list.do";

    public PictureListRequest(Response.Listener<PictureData> listener, Response.ErrorListener errorListener,
            String gradeQuery) {
        super(LIST_URL + gradeQuery, PictureData.class, listener, errorListener);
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
