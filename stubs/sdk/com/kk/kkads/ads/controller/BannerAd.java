/*
 * Stand-in for the maker's ad SDK (com.kk.kkads): the start (countdown) ad controller of the video player.
 * A plain stand-in: it shows nothing; a click on it does nothing.
 */
package com.kk.kkads.ads.controller;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAd extends AbsAdController {

    public BannerAd(Activity activity, ViewGroup container, String appKey, String appId, String adKey,
            String posId, String channel, int countdownMs) {
    }

    public void click(String extra) {
    }
}
