package com.kk.yingyu100k.activity;

import com.kk.yingyu100k.worker.BackgroundWorker;

/** 绘本下载回调 */
class PictureBookDownloadCallback implements BackgroundWorker.ResultCallback {
	final PictureBookActivity activity;
	final String path;

	PictureBookDownloadCallback(PictureBookActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onResult(int requestType, Object result) {
        // result must be a non-null Boolean; false leaves the audio unplayed.
        if ((Boolean)result) {
            activity.playAudio(path);
        }
	}
}
