/*
 * Stand-in for the maker's ad SDK (com.kk.kkads): the banner of the mine tab. A plain stand-in: load() answers
 * "loaded" to the listener on the main looper and nothing is shown in the container.
 */
package com.kk.kkads.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdBanner {
    public interface AdListener {
        void onAdEvent(String event);
    }

    private AdListener listener;

    public AdBanner(Activity activity, ViewGroup container, String name, String appId, String appKey,
            String placementId, int widthPx) {
    }

    public void setRefreshInterval(int seconds) {
    }

    public void setAutoRefresh(boolean autoRefresh) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setStatisticsKey(String key) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdEvent("loaded");
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }
}
