package com.kk.yingyu100k.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request URLs. build() is the one place that applies the setting yingyu100k.server: when it
 * is set, every URL goes to that scheme and host (and port), path and query kept.
 */
public class UrlBuilder {
    private static final String SERVER_PROPERTY = "yingyu100k.server";

    /** url with "name=value" appended to its query (value URL-encoded, null as ""). */
    public static String appendParam(String url, String name, String value) {
        String encoded;
        try {
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encoded = value;
        }
        return url + (url.indexOf('?') >= 0 ? "&" : "?") + name + "=" + encoded;
    }

    /** The URL to request: unchanged, or, with -Dyingyu100k.server set, on that server. */
    public static String build(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0 || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostEnd = url.length();
        for (int i = schemeEnd + 3; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                hostEnd = i;
                break;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(hostEnd);
    }
}
