package com.kk.yingyu100k.request;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.kk.yingyu100k.utils.UrlBuilder;

import java.io.File;

/**
 * The one process-wide Volley queue, with a disk cache (cache dir "volley") keyed by the URL each
 * request was made with, so screens can read a stored reply by its URL. The network stack sends
 * every request through UrlBuilder.build.
 */
public class RequestQueueHolder {
    private static RequestQueue requestQueue;

    /** Creates and starts the queue once, on the application context. */
    public static synchronized void init(Context context) {
        if (requestQueue == null) {
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return UrlBuilder.build(originalUrl);
                }
            });
            File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
            requestQueue = new RequestQueue(new UrlKeyedCache(cacheDir), new BasicNetwork(stack));
            requestQueue.start();
        }
    }

    public static synchronized RequestQueue getRequestQueue(Context context) {
        init(context);
        return requestQueue;
    }

    /**
     * Volley 1.0.19 keys a GET reply as "0:" + url (Request.getCacheKey); this cache stores and
     * finds it under the plain url, the key the screens read with getCache().get(url).
     */
    private static class UrlKeyedCache extends DiskBasedCache {
        UrlKeyedCache(File rootDirectory) {
            super(rootDirectory);
        }

        private static String urlKey(String key) {
            return key != null && key.startsWith("0:") ? key.substring(2) : key;
        }

        @Override
        public synchronized Cache.Entry get(String key) {
            return super.get(urlKey(key));
        }

        @Override
        public synchronized void put(String key, Cache.Entry entry) {
            super.put(urlKey(key), entry);
        }

        @Override
        public synchronized void invalidate(String key, boolean fullExpire) {
            super.invalidate(urlKey(key), fullExpire);
        }

        @Override
        public synchronized void remove(String key) {
            super.remove(urlKey(key));
        }
    }
}
