/*
 * Runs an optional wrapped click listener and then dismisses the dialog. A null listener makes the
 * button a plain dismiss.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/** 委托点击监听器 - 先执行listener（不为空时），再dismiss */
class DelegatingClickListener implements View.OnClickListener {
	final PageActivity activity;
	final View.OnClickListener listener;
	final ConfirmDialog dialog;

	DelegatingClickListener(PageActivity activity, View.OnClickListener listener, ConfirmDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
		// Dismissal runs whether or not listener is null, and always after the wrapped action.
		dialog.dismiss();
	}
}
