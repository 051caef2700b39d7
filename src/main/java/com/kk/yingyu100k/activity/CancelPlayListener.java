/*
 * When the play prompt dialog is cancelled, records the current time as the prompt time and marks
 * the prompt handled. It then tells the activity's prompt listener that the prompt is finished.
 */
package com.kk.yingyu100k.activity;

import android.content.DialogInterface;

import com.kk.yingyu100k.provider.SettingsStore;

/** 取消播放监听器 */
class CancelPlayListener implements DialogInterface.OnCancelListener {
	final PageActivity activity;

	CancelPlayListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SettingsStore.setPromptTime(activity, System.currentTimeMillis());
        activity.onPromptHandled();
        activity.promptListener.onPromptFinished();
	}
}
