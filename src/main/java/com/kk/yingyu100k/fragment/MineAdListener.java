/*
 * Passes every event from the Mine screen's ad banner to AppInfoUtils, using that fragment's
 * activity as context.
 */
package com.kk.yingyu100k.fragment;

import com.kk.kkads.ads.banner.AdBanner;
import com.kk.yingyu100k.utils.AppInfoUtils;

class MineAdListener implements AdBanner.AdListener {
    final MineFragment fragment;

    MineAdListener(MineFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdEvent(String event) {
        AppInfoUtils.handleAdEvent(fragment.activity, event);
    }
}
