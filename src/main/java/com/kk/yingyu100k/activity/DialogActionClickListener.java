/*
 * Reject button handler. It stores the current time as both the prompt time and the reject time,
 * marks the prompt handled and dismisses the dialog.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.provider.SettingsStore;
import com.kk.yingyu100k.view.PromptDialog;

/** 对话框操作点击监听器 */
class DialogActionClickListener implements View.OnClickListener {
	final PageActivity activity;
	final PromptDialog dialog;

	DialogActionClickListener(PageActivity activity, PromptDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		SettingsStore.setPromptTime(activity, System.currentTimeMillis());
		// Each setter reads the clock separately, so the two stored times can differ by a few
		// milliseconds.
		SettingsStore.setRejectTime(activity, System.currentTimeMillis());
		activity.onPromptHandled();
		dialog.dismiss();
	}
}
