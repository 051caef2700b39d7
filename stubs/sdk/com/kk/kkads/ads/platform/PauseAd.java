/*
 * Stand-in for the maker's ad SDK (com.kk.kkads): the pause ad of the picture-book reader.
 * A plain stand-in: it loads nothing and shows nothing.
 */
package com.kk.kkads.ads.platform;

import android.app.Activity;
import android.view.ViewGroup;

public class PauseAd {

    public interface PauseAdListener {
        void onAdClosed();

        void onAdClick(String url);
    }

    public PauseAd(Activity activity, ViewGroup container, String appKey, String appId, String adKey,
            String placementId, String channel) {
    }

    public void setAdListener(PauseAdListener listener) {
    }

    public void setStatKey(String key) {
    }

    public void load() {
    }

    public void show() {
    }

    public void close() {
    }

    public void destroy() {
    }
}
