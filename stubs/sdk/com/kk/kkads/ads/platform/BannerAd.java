/*
 * Stand-in for the maker's ad SDK (com.kk.kkads): the start (countdown) ad of the picture-book reader.
 * A plain stand-in that shows nothing: load() reports the ad loaded at once (posted), so the reader opens.
 */
package com.kk.kkads.ads.platform;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class BannerAd {

    public interface BannerAdListener {
        void onAdLoaded(int state);

        void onAdLoaded();

        void onAdProgress(int remainingMs);

        void onAdClick(String url);
    }

    private BannerAdListener listener;

    public BannerAd(Activity activity, ViewGroup container, String appKey, String appId, String adKey,
            String placementId, String channel, int countdownMs) {
    }

    public void setAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setStatKey(String key) {
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void skip(String extra) {
    }
}
