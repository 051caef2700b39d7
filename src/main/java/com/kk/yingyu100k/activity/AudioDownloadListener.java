/*
 * Handles one audio download and acts only when it completes. On completion it re-enables paging
 * and hides the progress view. It then plays the file at the path given at construction on
 * success, or shows a failure toast. Every other download event is ignored.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.downloader.listener.DownloadListener;
import com.kk.downloader.task.DownloadTask;
import com.kk.yingyu100k.R;
import com.kk.yingyu100k.utils.DeviceUtils;

/**
 * 音频下载监听器
 */
class AudioDownloadListener implements DownloadListener {
	final PageActivity activity;
	final String path;

	AudioDownloadListener(PageActivity activity, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onStart(DownloadTask task) {
		// 空实现
	}

	@Override
	public void onPause(DownloadTask task) {
		// 空实现
	}

	@Override
	public void onProgress(DownloadTask task, int progress) {
		// 空实现
	}

	@Override
	public void onCancel(DownloadTask task) {
		// 空实现
	}

	@Override
	public void onDelete(DownloadTask task) {
		// 空实现
	}

	@Override
	public void onResume(DownloadTask task) {
		// 空实现
	}

	@Override
	public void onComplete(DownloadTask task, boolean success) {
		// 恢复滚动并隐藏加载框
		activity.pageViewPager.setScrollable(true);
		activity.downloadProgressView.setVisibility(View.GONE);
		
		// Paging and the progress view are restored before this branch, so both the success and
		// failure paths leave the page usable.
		if (success) {
			activity.playAudio(path);
		} else {
			// 显示下载失败提示
			DeviceUtils.showToast(activity.getApplicationContext(), 
								   R.string.audio_download_failed);
		}
	}
}
