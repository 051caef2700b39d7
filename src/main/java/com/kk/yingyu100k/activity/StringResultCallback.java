/*
 * Treats the background worker's result as a file path and plays it. A null or empty path is
 * skipped, so nothing plays.
 */
package com.kk.yingyu100k.activity;

import android.text.TextUtils;

import com.kk.yingyu100k.worker.BackgroundWorker;

/** 字符串结果回调 */
class StringResultCallback implements BackgroundWorker.ResultCallback {
	final PageActivity activity;

	StringResultCallback(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int requestType, Object data) {
		String path = (String) data;
        if (!TextUtils.isEmpty(path)) {
            activity.playAudio(path);
        }
	}
}
