/*
 * Stand-in for the maker's ad SDK (com.kk.kkads), controller API: the base of the start (BannerAd) and
 * pause (PauseAd) ad controllers. A plain stand-in: its ads load and show nothing.
 */
package com.kk.kkads.ads.controller;

import android.app.Activity;
import android.view.ViewGroup;

public abstract class AbsAdController {

    /** Called when the ad asks the host to close. */
    public interface OnExitListener {
        void onExitApp();
    }

    protected final Activity activity;
    protected final ViewGroup container;
    protected OnExitListener onExitListener;
    protected String eventKey;
    protected boolean loaded;

    protected AbsAdController(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    public void setOnExitListener(OnExitListener listener) {
        onExitListener = listener;
    }

    public void setEventKey(String key) {
        eventKey = key;
    }

    /** The stand-in has no ad server: the ad counts as loaded and has nothing to show. */
    public void load() {
        loaded = true;
    }
}
