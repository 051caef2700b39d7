/*
 * Pause-ad listener for the picture book screen. Closing the ad does nothing, and a click opens
 * the ad's URL through AppInfoUtils.
 */
package com.kk.yingyu100k.activity;

import com.kk.kkads.ads.platform.PauseAd;
import com.kk.yingyu100k.utils.AppInfoUtils;

/** 绘本广告错误监听器 */
class PictureBookAdErrorListener implements PauseAd.PauseAdListener {
	final PictureBookActivity activity;

	PictureBookAdErrorListener(PictureBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		// 空实现
	}

	@Override
	public void onAdClick(String url) {
		AppInfoUtils.openUrl(activity, url);
	}
}
