package com.kk.yingyu100k.activity;

import android.view.View;

/** 页面操作点击监听器 */
class PageActionClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String resName;
	final String audio;

	PageActionClickListener(PageActivity activity, String resName, String audio) {
		this.activity = activity;
		this.resName = resName;
		this.audio = audio;
	}

	@Override
	public void onClick(View v) {
		// Opens the book package, then downloads the audio file, in that order.
		activity.openBook(resName);
		activity.downloadAudio(audio);
	}
}
