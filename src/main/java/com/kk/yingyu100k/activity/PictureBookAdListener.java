/*
 * Banner-ad listener for the picture book screen. Either load callback marks loading ready, shows
 * the pages, and hides the ad container and countdown. Progress feeds the remaining value to the
 * countdown, and clicks open the ad URL.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.kkads.ads.platform.BannerAd;
import com.kk.yingyu100k.utils.AppInfoUtils;

/** 绘本广告监听器 */
class PictureBookAdListener implements BannerAd.BannerAdListener {
	final PictureBookActivity activity;

	PictureBookAdListener(PictureBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdLoaded(int state) {
        // The state argument is unused, and this body matches the no-argument overload, so any
        // change must be made in both.
        activity.loadReady = true;
        activity.showPages();
        activity.adContainer.setVisibility(View.GONE);
        activity.countdownView.setVisibility(View.GONE);
	}

	@Override
	public void onAdLoaded() {
        activity.loadReady = true;
        activity.showPages();
        activity.adContainer.setVisibility(View.GONE);
        activity.countdownView.setVisibility(View.GONE);
	}

	@Override
	public void onAdProgress(int remaining) {
        activity.updateCountdown(remaining);
	}

	@Override
	public void onAdClick(String url) {
		AppInfoUtils.openUrl(activity, url);
	}
}
