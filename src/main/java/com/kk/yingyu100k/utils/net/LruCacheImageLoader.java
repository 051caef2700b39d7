package com.kk.yingyu100k.utils.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

/** The one image loader: Volley's ImageLoader on the shared queue, with bitmaps kept in an LRU memory cache. */
public class LruCacheImageLoader {
    private static LruCacheImageLoader instance;

    private final ImageLoader imageLoader;

    private LruCacheImageLoader(RequestQueue queue) {
        int maxBytes = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /** The loader, made on the first call's queue (the shared RequestQueueHolder queue). */
    public static synchronized LruCacheImageLoader getInstance(RequestQueue queue) {
        if (instance == null) {
            instance = new LruCacheImageLoader(queue);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
