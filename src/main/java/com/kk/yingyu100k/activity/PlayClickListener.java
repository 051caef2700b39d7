/*
 * Records the reject time, marks the prompt handled, dismisses the dialog, then tells the prompt
 * listener it has finished. It neither downloads audio nor records a prompt time.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.PromptDialog;

/** 播放点击监听器 */
class PlayClickListener implements View.OnClickListener {
	final PageActivity activity;
	final PromptDialog dialog;

	PlayClickListener(PageActivity activity, PromptDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SettingsStore.setRejectTime(activity, System.currentTimeMillis());
		activity.onPromptHandled();
		dialog.dismiss();
		
		activity.promptListener.onPromptFinished();
	}
}
