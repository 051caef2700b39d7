/*
 * Runs the wrapped click listener, then dismisses the dialog. Unlike the delegating variant, the
 * listener must be non-null, since a null one throws before dismissal.
 */
package com.kk.yingyu100k.activity;

import android.view.View;

import com.kk.yingyu100k.view.ConfirmDialog;

/** 包装点击监听器 - 先执行listener，再dismiss */
class WrappingClickListener implements View.OnClickListener {
	final PageActivity activity;
	final View.OnClickListener listener;
	final ConfirmDialog dialog;

	WrappingClickListener(PageActivity activity, View.OnClickListener listener, ConfirmDialog dialog) {
		this.activity = activity;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
		dialog.dismiss();
	}
}
