package com.kk.yingyu100k.utils.net;

/**
 * The video catalog's records. Only its video record is used: by the catalog detail list.
 */
public class VedioCatalogRequest {

    public static class VideoItem {
        public int id;
        public String name;
        public String uri;
        public String cover;
        public int size;
    }
}
