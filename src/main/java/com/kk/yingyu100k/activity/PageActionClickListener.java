package com.kk.yingyu100k.activity;

import android.view.View;

/** 页面操作点击监听器 */
class PageActionClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String first;
	final String second;

	PageActionClickListener(PageActivity activity, String first, String second) {
		this.activity = activity;
		this.first = first;
		this.second = second;
	}

	@Override
	public void onClick(View v) {
		// Opens the first item, then downloads the audio for the second, in that order.
		activity.openBook(first);
		activity.downloadAudio(second);
	}
}
