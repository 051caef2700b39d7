/*
 * Cancelling this dialog stores the current time as the prompt time and marks the prompt handled.
 * Unlike the play variant, it does not notify the prompt listener.
 */
package com.kk.yingyu100k.activity;

import android.content.DialogInterface;

import com.kk.yingyu100k.provider.SettingsStore;

/** 对话框取消监听器 */
class CancelRecordListener implements DialogInterface.OnCancelListener {
	final PageActivity activity;

	CancelRecordListener(PageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		SettingsStore.setPromptTime(activity, System.currentTimeMillis());
		activity.onPromptHandled();
	}
}
