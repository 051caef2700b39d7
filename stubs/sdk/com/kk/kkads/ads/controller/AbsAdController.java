/*
 * Stand-in for the maker's ad SDK (com.kk.kkads), controller API: the base of the start (BannerAd) and
 * pause (PauseAd) ad controllers. A plain stand-in: its ads load and show nothing, and never ask the host
 * to close.
 */
package com.kk.kkads.ads.controller;

public abstract class AbsAdController {

    /** Called when the ad asks the host to close. */
    public interface OnExitListener {
        void onExitApp();
    }

    protected boolean loaded;

    public void setOnExitListener(OnExitListener listener) {
    }

    public void setEventKey(String key) {
    }

    /** The stand-in has no ad server: the ad counts as loaded and has nothing to show. */
    public void load() {
        loaded = true;
    }
}
