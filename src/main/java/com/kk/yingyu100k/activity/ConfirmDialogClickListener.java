/*
 * Confirm button handler. It starts the audio download for the path given at construction, records
 * the prompt time, marks the prompt handled and dismisses the dialog.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.PromptDialog;

/** 确认对话框点击监听器 */
class ConfirmDialogClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String audio;
	final PromptDialog dialog;

	ConfirmDialogClickListener(PageActivity activity, String audio, PromptDialog dialog) {
		this.activity = activity;
		this.audio = audio;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The download starts before the prompt is recorded. The prompt listener is not notified
		// afterwards.
		activity.downloadAudio(audio);
		SettingsStore.setPromptTime(activity, System.currentTimeMillis());
		activity.onPromptHandled();
		dialog.dismiss();
	}
}
