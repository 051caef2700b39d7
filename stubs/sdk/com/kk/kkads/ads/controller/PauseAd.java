/*
 * Stand-in for the maker's ad SDK (com.kk.kkads): the pause ad controller shown over a paused video.
 * A plain stand-in: it shows nothing and only keeps whether it is "showing".
 */
package com.kk.kkads.ads.controller;

import android.app.Activity;
import android.view.ViewGroup;

public class PauseAd extends AbsAdController {
    private boolean showing;

    public PauseAd(Activity activity, ViewGroup container, String appKey, String appId, String adKey,
            String posId, String channel) {
    }

    public void show() {
        showing = loaded;
    }

    public void hide() {
        showing = false;
    }

    public void destroy() {
        showing = false;
        loaded = false;
    }

    public boolean isShowing() {
        return showing;
    }
}
