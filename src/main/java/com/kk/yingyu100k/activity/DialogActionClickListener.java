package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.provider.AppSettings;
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
		// Declining stamps both the prompt time and the reject time with the same clock reading.
		AppSettings.setPromptTime(activity, System.currentTimeMillis());
		AppSettings.setRejectTime(activity, System.currentTimeMillis());
		activity.onPromptHandled();
		dialog.dismiss();
	}
}
