/*
 * Confirm-to-play handler. It records the prompt time, starts the audio download, marks the prompt
 * handled and dismisses the dialog.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.PromptDialog;

/** 确认播放点击监听器 */
class ConfirmPlayClickListener implements View.OnClickListener {
	final PageActivity activity;
	final String audio;
	final PromptDialog dialog;

	ConfirmPlayClickListener(PageActivity activity, String audio, PromptDialog dialog) {
		this.activity = activity;
		this.audio = audio;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
        SettingsStore.setPromptTime(activity, System.currentTimeMillis());
        activity.downloadAudio(audio);
        activity.onPromptHandled();
        dialog.dismiss();

        // Notified last, after dismissal, so the listener runs with the prompt already recorded
        // and handled.
        activity.promptListener.onPromptFinished();
	}
}
